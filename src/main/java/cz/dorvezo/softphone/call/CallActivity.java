/*
 * Shows the app interface's controlled call as plain text in a single TextView.
 */
package cz.dorvezo.softphone.call;

import android.os.Bundle;
import android.widget.TextView;

import cz.dorvezo.app.Activity;
import cz.dorvezo.content.GuiContext;
import cz.dorvezo.libsoftphone.event.CallEvent;

/**
 * Shows the controlled call: its destination, account and dial action.
 */
public class CallActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView view = new TextView(this);
        final CallEvent call = GuiContext.getAppInterface().getControlledCall();
        // With no controlled call, the view stays empty. For a call not yet placed, the dial
        // action is null and shows as "null".
        if (call != null) view.setText(call.destination + "\n" + call.accountId + " (" + call.dialAction + ")");
        setContentView(view);
    }
}
