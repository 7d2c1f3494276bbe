/*
 * Carries one immutable string message, fixed at construction.
 */
package allradio.events;

public class PlayerEventServiceToPlayer {

    public final String message;

    public PlayerEventServiceToPlayer (String message) {
        this.message = message;
    }
}
