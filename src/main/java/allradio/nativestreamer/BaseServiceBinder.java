/*
 * Binder base that keeps PlayPauseListener objects and lets subclasses tell each of them about
 * play, pause and buffering, in the order they were added. All methods are synchronized on the
 * binder, so adding and firing never overlap, and listeners run on the thread that calls the fire
 * method.
 */
package allradio.nativestreamer;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

abstract public class BaseServiceBinder extends Binder {


    private List<PlayPauseListener> _listeners_for_mediaplayer = new ArrayList<PlayPauseListener>();

    private Handler handler=new android.os.Handler(Looper.getMainLooper());

    /**
     * There is no duplicate check, so a listener added twice is called twice per event.
     */
    synchronized public void addOnPlayListener(PlayPauseListener l) {
        _listeners_for_mediaplayer.add(l);
    }
    synchronized protected void fireOnPlay() {
        if (!_listeners_for_mediaplayer.isEmpty()) {

            for (PlayPauseListener listener : _listeners_for_mediaplayer) {
                listener.onPlay();
            }
        }
    }
    synchronized protected void fireOnPause() {
        if (!_listeners_for_mediaplayer.isEmpty()) {
            for (PlayPauseListener listener : _listeners_for_mediaplayer) {
                listener.onPause();
            }
        }
    }
    synchronized protected void fireOnBuffer() {
        if (!_listeners_for_mediaplayer.isEmpty()) {
            for (PlayPauseListener listener : _listeners_for_mediaplayer) {
                listener.onBuffer();
            }
        }
    }
}
