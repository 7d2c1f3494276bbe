// Stand-in for the Google Cast framework: a connection to a Cast device (none exists here).
package com.google.android.gms.cast.framework;

public abstract class Session {
    public boolean isConnected() {
        return false;
    }
}
