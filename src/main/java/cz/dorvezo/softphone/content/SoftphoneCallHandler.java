/*
 * Plugs the app's behavior into the engine's call callbacks. It remembers the call last shown so
 * getControlledCall can return it, and sends both message-composing callbacks to the system SMS
 * composer. It reports the outcome of a send through showAlert and names the activities the base
 * class opens for calls and for the dial action sheet.
 */
package cz.dorvezo.softphone.content;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cz.dorvezo.app.Application;
import cz.dorvezo.content.CallActionSheetConfigDialogActivity;
import cz.dorvezo.content.CallHandlerAppInterface;
import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.MessageEvent;
import cz.dorvezo.softphone.call.CallActivity;

/**
 * The app's handler of the engine's callbacks.
 */
public class SoftphoneCallHandler extends CallHandlerAppInterface {
    /**
     * Written by showCallWithId and read by getControlledCall; volatile makes the latest write
     * visible to a reader on another thread. It stays null until the first call is shown.
     */
    private volatile CallEvent mControlledCall;

    @Override
    public void showCallWithId(CallEvent callEvent) {
        // Stored before the base class shows the call, so a getControlledCall made while the call
        // is being shown already returns it.
        mControlledCall = callEvent;
        super.showCallWithId(callEvent);
    }

    @Override
    public CallEvent getControlledCall() {
        return mControlledCall;
    }

    @Override
    public void composeMessageTo(CallEvent callEvent) {
        // A new message has no body, so the composer opens empty, addressed to the call's
        // destination.
        startComposer(callEvent.destination, null);
    }

    @Override
    public boolean composeMessage(MessageEvent original) {
        startComposer(original.destination, original.body);
        return true;
    }

    /**
     * Hands the message to the system's SMS composer.
     */
    private void startComposer(String destination, String body) {
        // The smsto URI carries the destination, e.g. "smsto:555". NEW_TASK is required because
        // the application context, not an activity, starts the composer.
        final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", destination, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The sms_body extra pre-fills the text, e.g. "Hi" when MessageEvent("a1", "555", "Hi") is
        // being answered.
        if (body != null) intent.putExtra("sms_body", body);
        Application.instance().startActivity(intent);
    }

    @Override
    public void messageSendingComplete(String messageId, boolean succeeded) {
        // A failed send shows "Message not sent".
        showAlert(succeeded ? R.string.message_sent : R.string.message_not_sent);
    }

    @Override
    protected Class<? extends CallActionSheetConfigDialogActivity> getCallActionSheetConfigDialogActivity() {
        return CallActionSheetConfigDialogActivity.class;
    }

    @Override
    protected Class<? extends Activity> getCallActivity() {
        return CallActivity.class;
    }
}
