package cz.dorvezo.libsoftphone.event;

import cz.dorvezo.libsoftphone.data.DialActionSet;

/**
 * A call from an account to a destination number; the dial action is set once the call is placed.
 */
public class CallEvent extends Event {
    public final String destination;
    public final DialActionSet.DialAction dialAction;

    public CallEvent(String accountId, String destination) {
        this(accountId, destination, null);
    }

    public CallEvent(String accountId, String destination, DialActionSet.DialAction dialAction) {
        super(accountId);
        this.destination = destination;
        this.dialAction = dialAction;
    }
}
