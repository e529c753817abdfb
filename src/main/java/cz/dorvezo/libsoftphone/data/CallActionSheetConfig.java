package cz.dorvezo.libsoftphone.data;

import java.util.List;

/**
 * What the dial action sheet offers: the dial actions for calling the destination from the account.
 */
public class CallActionSheetConfig {
    public final String accountId;
    public final String destination;
    public final List<DialActionSet.DialAction> dialActions;

    public CallActionSheetConfig(String accountId, String destination, List<DialActionSet.DialAction> dialActions) {
        this.accountId = accountId;
        this.destination = destination;
        this.dialActions = dialActions;
    }
}
