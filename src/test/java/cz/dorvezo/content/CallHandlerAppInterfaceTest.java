/*
 * Drives the app interface's callbacks as the engine would and checks what the user sees. That
 * covers toasts for alerts, the forced-dialing dialog and its countdown, clipboard and URL
 * handling, the drop-accounts confirmation, the dial action sheet, the SMS composer, and
 * CALL_PHONE permission handling for GSM calls. Dialog callbacks need a live activity, so those
 * tests provision and build LoginActivityBase first; without one, alertForcedDialing shows
 * nothing.
 */
package cz.dorvezo.content;

import static cz.dorvezo.TestApp.app;
import static cz.dorvezo.TestApp.idle;
import static cz.dorvezo.TestApp.provision;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cz.dorvezo.cloudsoftphone.LoginActivityBase;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.CallActionSheetConfig;
import cz.dorvezo.libsoftphone.data.DialActionSet;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.MessageEvent;
import cz.dorvezo.softphone.call.CallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CallHandlerAppInterfaceTest {
    /**
     * The handler under test, obtained the same way the engine gets it.
     */
    private final CallHandlerAppInterface handler = GuiContext.getAppInterface();
    /**
     * Dial actions by account type: gsm accounts use CallThrough and any other type uses Dial.
     */
    private final DialActionSet dialActions = new DialActionSet(Map.of("gsm", DialActionSet.DialAction.CallThrough), DialActionSet.DialAction.Dial);

    private static void assertToast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private LoginActivityBase provisionedActivity() {
        provision();
        return Robolectric.buildActivity(LoginActivityBase.class).setup().get();
    }

    @Test
    public void alertsAreToasted() {
        handler.showMaxCallAlert(3);
        assertToast("At most 3 calls can run at once");
        handler.showCallThroughAlert();
        assertToast("Call through must be started from an allowed account");
        handler.showWiFiAlert(null);
        assertToast("Switch to Wi-Fi");
        handler.setNetworkMeterAlertVisible(true);
        assertToast("Evaluating network call quality…");
        handler.setNetworkMeterAlertVisible(false);
        // Hiding the network meter alert shows no toast, so the count stays at the four shown so
        // far.
        assertEquals(4, ShadowToast.shownToastCount());
        // A successful web callback toasts a fixed text, while a failed one toasts the reason
        // passed in.
        handler.alertWebCallbackComplete("", true, "Busy");
        assertToast("Web callback complete");
        handler.alertWebCallbackComplete("", false, "Busy");
        assertToast("Busy");
        handler.showCustomAlert("Hello");
        assertToast("Hello");
    }

    @Test
    public void forcedDialingOffersBothAccountsAndFallsBackToTheDefault() {
        provisionedActivity();
        // Forced dialing from a2 proposes the default account, a1 "Work", with a three-second
        // countdown, and offers "Office" on the positive button.
        handler.alertForcedDialing("a2", new CallEvent("a2", "123"), dialActions);
        AlertDialog dialog = latestDialog();
        assertEquals("Calling through Work in 3 seconds", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Office", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the click and four seconds of looper time, the controlled call is on a2 with
        // CallThrough, the action dialActions gives the gsm type.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        CallEvent call = handler.getControlledCall();
        assertEquals("a2", call.accountId);
        assertEquals(DialActionSet.DialAction.CallThrough, call.dialAction);

        handler.alertForcedDialing("a2", new CallEvent("a2", "456"), dialActions);
        // Left alone, the countdown runs out: the call goes to the default a1 with Dial, and the
        // dialog is no longer showing.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("a1", handler.getControlledCall().accountId);
        assertEquals(DialActionSet.DialAction.Dial, handler.getControlledCall().dialAction);
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void forcedDialingOutsideAnActivityDoesNothing() {
        provision();
        handler.alertForcedDialing("a2", new CallEvent("a2", "123"), dialActions);
        // No activity was built, so no dialog was created.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void copyNumberAndOpenUrl() {
        // copyNumber puts the plain number on the clipboard and reports success.
        assertTrue(handler.copyNumber("+420123"));
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("+420123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        LoginActivityBase activity = Robolectric.buildActivity(LoginActivityBase.class).setup().get();
        // openUrl starts a VIEW intent for the exact URL from the current activity.
        assertTrue(handler.openUrl("https://example.com/a"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/a", view.getDataString());
    }

    @Test
    public void dropAccountsOnlyWhenConfirmed() {
        provisionedActivity();
        handler.showDropAccountConfirmationAlert();
        // The negative button keeps both accounts; the positive button deletes them once the main
        // looper runs.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2, Instance.Registration.getAccountCount());
        handler.showDropAccountConfirmationAlert();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, Instance.Registration.getAccountCount());
    }

    @Test
    public void actionSheetCallsAndMessages() {
        provision();
        // Presenting the action sheet starts CallActionSheetConfigDialogActivity from the
        // application, and building it from that intent shows a list dialog.
        handler.presentDialActionSheet(new CallActionSheetConfig("a1", "777",
                List.of(DialActionSet.DialAction.Dial, DialActionSet.DialAction.CallThrough)));
        Intent sheet = shadowOf(app()).getNextStartedActivity();
        CallActionSheetConfigDialogActivity activity = Robolectric.buildActivity(CallActionSheetConfigDialogActivity.class, sheet).setup().get();
        AlertDialog dialog = latestDialog();
        // Item 1 is the CallThrough action, labelled with the title of account a1, "Work".
        assertEquals("Call through with Work", dialog.getListView().getAdapter().getItem(1).toString());
        // Choosing it finishes the sheet, places a CallThrough call to 777 and starts
        // CallActivity.
        dialog.getListView().performItemClick(null, 1, 1);
        idle();
        assertTrue(activity.isFinishing());
        assertEquals("777", handler.getControlledCall().destination);
        assertEquals(DialActionSet.DialAction.CallThrough, handler.getControlledCall().dialAction);
        assertEquals(CallActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // composeMessage opens the SMS composer addressed to smsto:555 with the body in sms_body.
        handler.composeMessage(new MessageEvent("a1", "555", "Hi"));
        Intent sms = shadowOf(app()).getNextStartedActivity();
        assertEquals("smsto:555", sms.getDataString());
        assertEquals("Hi", sms.getStringExtra("sms_body"));
        handler.messageSendingComplete("m1", false);
        assertToast("Message not sent");
    }

    @Test
    public void gsmCallsAskForThePhonePermission() {
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // GSM calls count as possible on a CDMA phone type but not on a SIP phone type.
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        assertTrue(handler.canPlaceGsmCalls());
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_SIP);
        assertFalse(handler.canPlaceGsmCalls());

        LoginActivityBase activity = provisionedActivity();
        // Without CALL_PHONE, dialGsm returns false and asks the current activity for the
        // permission.
        assertFalse(handler.dialGsm("123", null));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        // When the request is denied and no rationale is to be shown, the resulting dialog has its
        // neutral button visible.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());

        // When a rationale is to be shown, a denial gives a dialog whose neutral button is hidden.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        handler.dialGsm("123", null);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.GONE, latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());

        handler.dialGsm("123", null);
        // Once the permission is granted, the pending call goes out as ACTION_CALL to tel:123, and
        // a later dialGsm returns true straight away.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:123", call.getDataString());
        assertTrue(handler.dialGsm("456", null));
    }
}
