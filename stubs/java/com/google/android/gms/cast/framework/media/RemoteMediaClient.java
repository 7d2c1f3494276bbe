// Stand-in for the Google Cast framework: the player on a Cast device. No device is here, so
// load and stop do nothing.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;

public class RemoteMediaClient {
    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
    }

    public void stop() {
    }
}
