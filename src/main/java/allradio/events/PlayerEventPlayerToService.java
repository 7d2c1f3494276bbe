/*
 * Holds one immutable string message, set once at construction.
 */
package allradio.events;

public class PlayerEventPlayerToService {

    public final String message;

    public PlayerEventPlayerToService (String message) {
        this.message = message;
    }
}
