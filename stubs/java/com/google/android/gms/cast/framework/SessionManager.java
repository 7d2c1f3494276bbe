// Stand-in for the Google Cast framework: with no Cast device there is never a current session;
// listeners are kept, until removed, but never called.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private final List<SessionManagerListener<?>> listeners = new ArrayList<>();

    SessionManager() {
    }

    public CastSession getCurrentCastSession() {
        return null;
    }

    public void endCurrentSession(boolean stopCasting) {
    }

    public void addSessionManagerListener(SessionManagerListener<? extends Session> listener) {
        listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener<? extends Session> listener) {
        listeners.remove(listener);
    }
}
