/*
 * Shows a dialog listing the dial actions of the application's current action sheet config. When
 * one is picked, it passes the config's destination and account, with that action, to the GUI
 * context's call handler. The activity finishes when the dialog is dismissed, or at once when no
 * config is stored.
 */
package cz.dorvezo.content;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import cz.dorvezo.app.Activity;
import cz.dorvezo.app.Application;
import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.account.AccountXml;
import cz.dorvezo.libsoftphone.data.CallActionSheetConfig;
import cz.dorvezo.libsoftphone.data.DialActionSet;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.util.ViewUtil;

/**
 * Offers the dial actions of the stored {@link CallActionSheetConfig} ("Dial", "Call through
 * with …") and places the call that is picked.
 */
public class CallActionSheetConfigDialogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final CallActionSheetConfig config = Application.instance().getCurrentActionSheetConfig();
        if (config == null) {
            finish();
            return;
        }
        final AccountXml account = Instance.Registration.getAccount(config.accountId);
        // Falls back to the raw account id as the title when the registration has no such account.
        final String accountTitle = account == null ? config.accountId : account.getXml().getChildValue("title");
        final CharSequence[] labels = config.dialActions.stream()
                .map(action -> action == DialActionSet.DialAction.Dial
                        ? getString(R.string.dial) : getString(R.string.call_through_with, accountTitle))
                .toArray(CharSequence[]::new);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setItems(labels, (shown, which) -> GuiContext.instance().getCallHandler().call(
                        new CallEvent(config.accountId, config.destination), config.accountId, config.dialActions.get(which)))
                .create();
        dialog.setOnDismissListener(shown -> finish());
        ViewUtil.setDialogShowListener(dialog);
        dialog.show();
    }
}
