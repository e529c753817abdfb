/*
 * Registers and removes the app's self-managed phone account with the system telecom service.
 * registerPhoneAccount builds a handle tied to CallActivity with the id "default", labelled with
 * the app's name. unregisterAllPhoneAccounts walks the self-managed accounts the service reports
 * and drops those whose component belongs to this package.
 */
package cz.dorvezo.softphone.telecom;

import android.content.ComponentName;
import android.content.Context;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.cloudsoftphone.R;
import cz.dorvezo.softphone.call.CallActivity;

/**
 * The app's self-managed phone account in {@link TelecomManager}.
 */
public final class PhoneAccountUtil {
    private PhoneAccountUtil() {}

    private static TelecomManager telecom(Context context) {
        return (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
    }

    public static void registerPhoneAccount() {
        final Context context = AndroidUtil.getApplicationContext();
        // The fixed id "default" means a repeated registration addresses the same handle.
        final PhoneAccountHandle handle = new PhoneAccountHandle(new ComponentName(context, CallActivity.class), "default");
        // CAPABILITY_SELF_MANAGED keeps calls on this account in the app's own UI rather than the
        // system dialer.
        telecom(context).registerPhoneAccount(PhoneAccount.builder(handle, context.getString(R.string.app_name))
                .setCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED)
                .build());
    }

    public static void unregisterAllPhoneAccounts() {
        final Context context = AndroidUtil.getApplicationContext();
        final TelecomManager telecom = telecom(context);
        for (PhoneAccountHandle handle : telecom.getSelfManagedPhoneAccounts()) {
            // Only handles from this package are unregistered, so accounts of other apps in the
            // list are left alone.
            if (context.getPackageName().equals(handle.getComponentName().getPackageName()))
                telecom.unregisterPhoneAccount(handle);
        }
    }
}
