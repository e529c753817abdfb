package cz.dorvezo.libsoftphone.event;

/**
 * Something that happened on an account.
 */
public class Event {
    public final String accountId;

    public Event(String accountId) {
        this.accountId = accountId;
    }
}
