/*
 * Callbacks that BaseServiceBinder invokes on play, pause and buffering events.
 */
package allradio.nativestreamer;

public interface PlayPauseListener {
    public void onPlay();
    public void onPause();
    public void onBuffer();

}
