// Stand-in for the Google Cast framework: a Cast device session. None is ever made here, since
// SessionManager.getCurrentCastSession() is always null.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession extends Session {
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();

    CastSession() {
    }

    /** The device's input state: -1, unknown. */
    public int getActiveInputState() {
        return -1;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }
}
