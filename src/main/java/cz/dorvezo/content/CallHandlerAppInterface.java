package cz.dorvezo.content;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.JNI;
import cz.dorvezo.ali.Log;
import cz.dorvezo.ali.Xml;
import cz.dorvezo.app.Application;
import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.account.AccountXml;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.data.CallActionSheetConfig;
import cz.dorvezo.libsoftphone.data.DialActionSet;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.Event;
import cz.dorvezo.libsoftphone.event.MessageEvent;
import cz.dorvezo.libsoftphone.permission.Permission;
import cz.dorvezo.util.AccountUtil;
import cz.dorvezo.util.GsmCallUtil;
import cz.dorvezo.util.Permissions;
import cz.dorvezo.util.Util;
import cz.dorvezo.util.ViewUtil;

/**
 * Interface application must implement and register with the GUI library.
 */
public abstract class CallHandlerAppInterface {
    private static final Log LOG = new Log(CallHandlerAppInterface.class);

    protected void showAlert(String message) {
        // Uses the application context, so the toast does not depend on a live Activity.
        Toast.makeText(Application.instance(), message, Toast.LENGTH_LONG).show();
    }

    protected void showAlert(int resId) {
        showAlert(Application.instance().getResources().getText(resId).toString());
    }

    /**
     * Toast an alert message explaining that maximum number of concurrent calls exceeded.
     *
     * @param max Maximum number of concurrent calls.
     */
    @JNI
    public void showMaxCallAlert(int max) {
        Context context = AndroidUtil.getContext();
        Toast.makeText(context,
                context.getString(R.string.max_call_limit, max),
                Toast.LENGTH_LONG).show();
    }

    // Alerts

    /**
     * Toast an alert message explaining a call through call should be initiated from whitelisted account.
     */
    @JNI
    public void showCallThroughAlert() {
        showAlert(R.string.alert_call_through);
    }

    /**
     * Toast an alert message signalling success initiating web callback by GUI library.
     */
    @JNI
    public void showWebCallbackAlert() {
        showAlert(R.string.alert_web_callback);
    }

    /**
     * Toast an alert message signalling location fetching is in progress.
     */
    @JNI
    public void showLocationFetchingAlert() {
        showAlert(R.string.alert_location_fetching);
    }

    /**
     * Toast an alert message explaining the location has not been found.
     */
    @JNI
    public void updateLocationFetchingAlertForNoLocationFound() {
        showAlert(R.string.alert_location_fetching_failed);
    }

    /**
     * Does nothing by default.
     */
    @JNI
    public void dismissLocationFetchingAlert() {
    }

    /**
     * Shows an alert message explaining that there is no internet connection.
     */
    @JNI
    public void showNoNetworkAlert() {
        showAlert(R.string.alert_no_network);
    }

    /**
     * Shows an alert message explaining that microphone is not available.
     */
    @JNI
    public void showMicrophoneAlert() {
        showAlert(R.string.alert_microphone);
    }

    /**
     * Shows an alert that user should switch to Wi-Fi.
     *
     * @param event Event the alert relates to.
     */
    @JNI
    public void showWiFiAlert(Event event) {
        // event is not used.
        showAlert(R.string.alert_wifi);
    }

    /**
     * Show an alert message explaining that no account is currently registered.
     */
    @JNI
    public void showRegistrationAlert() {
        showAlert(R.string.alert_registration);
    }

    @JNI
    public void setNetworkMeterAlertVisible(boolean visible) {
        // Only showing is handled; false does nothing.
        if (visible)
            showAlert(R.string.evaluating_network_call_quality);
    }

    @JNI
    public void showCustomAlert(String text) {
        showAlert(text);
    }

    @JNI
    public void alertForcedDialing(
            final String forcingAccountId, final CallEvent originalCallEvent, final DialActionSet dialActionSet
    ) {
        Context context = AndroidUtil.getContext();

        // Outside an Activity context no dialog is shown and no call is placed.
        if (context instanceof Activity) {
            Xml forcingAccount = Instance.Registration.getAccount(forcingAccountId).getXml();
            String defaultAccountId = Instance.Registration.getDefaultAccountId();
            Xml defaultAccount = Instance.Registration.getDefaultAccount().getXml();

            String forcingAccountTitle = forcingAccount.getChildValue("title");
            String defaultAccountTitle = defaultAccount.getChildValue("title");

            // The same value sets the countdown length and the seconds shown at first: 3 gives
            // 3000 ms and "3".
            final long CTA_SECONDS = 3;
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.dial_out_override)
                    .setMessage(context.getString(R.string.dial_out_override_msg, defaultAccountTitle, String.valueOf(CTA_SECONDS)))
                    .setPositiveButton(
                            forcingAccountTitle,
                            (clickedDialog, which) -> {
                                initiateCallViaCallHandler(originalCallEvent, forcingAccountId, dialActionSet);
                                clickedDialog.dismiss();
                            }
                    )
                    .setNegativeButton(defaultAccountTitle, (clickedDialog, which) -> {
                        initiateCallViaCallHandler(originalCallEvent, defaultAccountId, dialActionSet);
                        clickedDialog.dismiss();
                    })
                    .create();

            // Falls back to the default account when the countdown runs out
            final CountDownTimer timer = new CountDownTimer(1000 * CTA_SECONDS, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // millisUntilFinished / 1000 is integer division, so 2999 ms shows as 2.
                    dialog.setMessage(
                            context.getString(R.string.dial_out_override_msg, defaultAccountTitle, String.valueOf(millisUntilFinished / 1000)));
                }

                @Override
                public void onFinish() {
                    // Calls through the default account. cancel() then dismisses the dialog, which
                    // also fires the dismiss listener.
                    initiateCallViaCallHandler(originalCallEvent, defaultAccountId, dialActionSet);
                    dialog.cancel();
                }
            }.start();

            // Any dismissal, including a button press, stops the timer, so the fallback call is
            // not placed after the user has chosen.
            dialog.setOnDismissListener(dismissedDialog -> timer.cancel());

            ViewUtil.setDialogShowListener(dialog);

            dialog.show();
        }
    }

    private void initiateCallViaCallHandler(final CallEvent originalCallEvent, final String accountId, final DialActionSet dialActionSet) {
        AccountXml account = Instance.Registration.getAccount(accountId);
        // The dial action is picked by the type of the chosen account, not the account of the
        // original event.
        GuiContext.instance().getCallHandler().call(originalCallEvent, accountId, dialActionSet.dialActionForAccountType(account.getTypeId()));
    }

    // Others

    /**
     * @param account     ID name of the account or empty string.
     * @param succeeded   True if web callback initiated successfully.
     * @param description Description of the error.
     */
    @JNI
    public void alertWebCallbackComplete(String account, boolean succeeded, String description) {
        // On failure the description is shown unchanged.
        showAlert(succeeded ?
                AndroidUtil.getResources().getString(R.string.alert_web_callback_complete) :
                description);
    }

    /**
     * @param account     ID name of the account or empty string.
     * @param succeeded   True if call through initiated.
     * @param description Description of the error.
     */
    @JNI
    public void alertCallThroughComplete(String account, boolean succeeded, String description, String callerId) {
        // Shows the same message whatever succeeded says; the other arguments are not used.
        showAlert(R.string.alert_call_through_complete);
    }

    /**
     * Method may be called when call is idle or from within {@link #composeMessageTo}.
     * @return Call object of controlled call if {@link #showCallWithId} was called, null otherwise.
     */
    @JNI
    public abstract CallEvent getControlledCall();

    /**
     * Sets the clipboard.
     *
     * @param s New content of the clipboard.
     * @return true when succeed
     */
    @JNI
    public boolean copyNumber(String s) {
        Context context = AndroidUtil.getContext();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has no label; true is returned once the clipboard is set.
        ClipData clip = ClipData.newPlainText(null, s);
        clipboard.setPrimaryClip(clip);
        return true;
    }

    /**
     * Opens url by starting a view activity for it.
     *
     * @param url Url to open.
     * @return always true.
     */
    @JNI
    public boolean openUrl(String url) {
        Context context = AndroidUtil.getContext();
        Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // If no activity handles the URL, startActivity throws, so true is returned only after a
        // start.
        context.startActivity(browseIntent);
        return true;
    }

    /**
     * Shows an alert requesting confirmation for dropping all accounts and deletes all accounts if confirmed.
     */
    @JNI
    public void showDropAccountConfirmationAlert() {
        final Context context = AndroidUtil.getContext();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.delete_accounts_dialog_message);
        builder.setPositiveButton(R.string.proceed, (dialog, which) -> {
            // Accounts are deleted only on the positive button; the negative button only closes
            // the dialog.
            AccountUtil.deleteAllAccounts();
            dialog.dismiss();
        });
        builder.setNegativeButton(R.string.dismiss, (dialog, which) -> dialog.dismiss());
        AlertDialog dialog = builder.create();

        ViewUtil.setDialogShowListener(dialog);

        dialog.show();
    }

    /**
     * Does nothing by default.
     */
    @JNI
    public void clearWebCache() {
    }

    /**
     * Handle a coupon. Does nothing by default.
     *
     * @param coupon   is his name of coupon he client code has to know.
     * @param argument is a custom set of arguments to interpret by client code.
     */
    @JNI
    public void handleCoupon(String coupon, String argument) {

    }

    /**
     * Initiate a call with the specified account and number. Does nothing by default.
     *
     * @param callEvent account and number to call
     * @param desiredMedia           defines which media tracks should be initially enabled
     */
    @JNI
    public void initiateCall(
            final CallEvent callEvent, final Call.DesiredMedia desiredMedia
    ) {

    }

    // Conferences

    @JNI
    public boolean isInTogetherConference() {
        return false;
    }

    /**
     * Compose a new message (SMS) to selected destination.
     * <p>
     * The destination does not need to be on contact list or in message log.
     *
     * @param callEvent        account and number to message
     */
    @JNI
    public abstract void composeMessageTo(final CallEvent callEvent);

    /**
     * Compose an existing message (SMS) from another.
     *
     * @param original message event to compose from
     * @return True if we started composing the message and the application can handle it.
     */
    @JNI
    public abstract boolean composeMessage(final MessageEvent original);

    @JNI
    public abstract void messageSendingComplete(String messageId, boolean succeeded);

    /**
     * Launch activity that presents action sheet config dialog which let user to pick
     * between "Dial" and "Call Through with" actions.
     *
     * @param config Action sheet settings including accountId and destination.
     */
    @JNI
    public void presentDialActionSheet(final CallActionSheetConfig config) {
        // The config is kept on the Application, not passed in the Intent.
        Application.instance().setCurrentActionSheetConfig(config);
        // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the Application context,
        // not an Activity.
        Application.instance().startActivity(new Intent(Application.instance(), getCallActionSheetConfigDialogActivity())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    protected abstract Class<? extends CallActionSheetConfigDialogActivity> getCallActionSheetConfigDialogActivity();

    /**
     * Launch activity that presents call view for a call with specified callEvent.
     *
     * @param callEvent Specifies details of the call to be controlled.
     */
    @JNI
    public void showCallWithId(CallEvent callEvent) {
        final Application app = Application.instance();
        // callEvent is not put into the Intent; the flag is needed for the same reason as above.
        app.startActivity(new Intent(app, getCallActivity()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    protected abstract Class<? extends Activity> getCallActivity();

    /**
     * Determines whether the GSM can be dialed from this phone.
     *
     * @return Whether the GSM can be dialed from this phone.
     */
    @JNI
    public boolean canPlaceGsmCalls() {
        TelephonyManager telMgr = (TelephonyManager) Application.instance().getSystemService(Context.TELEPHONY_SERVICE);
        // Both GSM and CDMA phones count; PHONE_TYPE_NONE and PHONE_TYPE_SIP give false.
        return telMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM || telMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA;
    }

    /**
     * Initiates a GSM call using the phone's telephony network (and abandoning current call).
     *
     * @param gsmNumber NANP or E.164 formatted number the call should be dialed to.
     * @param displayCallerId Display caller id to use
     * @return Whether the call has been initiated, or queued for user approval.
     */
    @JNI
    public final boolean dialGsm(String gsmNumber, String displayCallerId) {
        // displayCallerId is not used. Since this method is final, subclasses change behaviour
        // through doDialGsm.
        return doDialGsm(gsmNumber);
    }

    protected boolean doDialGsm(String gsmNumber) {
        // Without the permission no call is placed now: false is returned at once, and the request
        // callback dials later.
        if (!AndroidUtil.checkPermission(Permissions.PHONE)) {
            Permission permission = Permissions.PHONE;
            permission.request((p, status) -> {

                if (permission.isGranted()) {

                    // Re-enters doDialGsm, which checks the permission again before dialing.
                    doDialGsm(gsmNumber);

                } else {
                    final Context context = AndroidUtil.getContext();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder
                            .setTitle(R.string.gsm_permission_denied_title)
                            .setMessage(R.string.gsm_permission_denied_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.dismiss, null);

                    // Only a permanent denial offers a shortcut to app settings, since the system
                    // no longer prompts.
                    if (status == Permission.Status.DeniedPermanently) {
                        builder.setNeutralButton(R.string.gsm_permission_denied_settings, Util::showAppSettings);
                    }

                    AlertDialog dialog = builder.create();
                    ViewUtil.setDialogShowListener(dialog);
                    dialog.show();
                }
            });
            return false;

        } else {
            GsmCallUtil.dialGsm(gsmNumber);
            return true;
        }
    }

    /**
     * Returns whether a dial action is presented.
     *
     * @return false by default.
     */
    @JNI
    public boolean isDialActionPresented() {
        return false;
    }
}
