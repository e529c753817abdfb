/*
 * Small helpers around the package manager, the system settings screen and URI parsing, each
 * working from an app-wide context.
 */
package cz.dorvezo.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;

public final class Util {
    private static final Log LOG = new Log(Util.class);

    private Util() {}

    /**
     * Enables or disables a component of the app, such as an activity alias.
     */
    public static void enableComponent(String className, boolean enabled) {
        final Context context = AndroidUtil.getApplicationContext();
        // The component name joins this package with the given class name. DONT_KILL_APP keeps the
        // running process alive while the state changes, and the setting persists until it is
        // changed again.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context.getPackageName(), className),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        LOG.info("%s %s", className, enabled ? "enabled" : "disabled");
    }

    /**
     * Opens the system settings page of the app; fits a dialog button's click listener.
     */
    public static void showAppSettings(DialogInterface dialog, int which) {
        final Context context = AndroidUtil.getContext();
        // The package URI selects this app's details page, and NEW_TASK is needed when the context
        // is not an activity. The dialog arguments are ignored.
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static String getDomainFromUri(String uri) {
        return Uri.parse(uri).getHost();
    }
}
