package cz.dorvezo.libsoftphone.event;

/**
 * A text message from an account to a destination.
 */
public class MessageEvent extends Event {
    public final String destination;
    public final String body;

    public MessageEvent(String accountId, String destination, String body) {
        super(accountId);
        this.destination = destination;
        this.body = body;
    }
}
