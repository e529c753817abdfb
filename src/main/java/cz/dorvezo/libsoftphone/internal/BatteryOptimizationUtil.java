/*
 * Asks PowerManager whether this package is exempt from battery optimisation, using the
 * application context.
 */
package cz.dorvezo.libsoftphone.internal;

import android.content.Context;
import android.os.PowerManager;

import cz.dorvezo.ali.AndroidUtil;

public final class BatteryOptimizationUtil {
    private BatteryOptimizationUtil() {}

    /**
     * @return whether the system leaves this app out of battery optimisation
     */
    public static boolean isIgnoring() {
        Context context = AndroidUtil.getApplicationContext();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The check uses the app's own package name, so the answer covers this app only.
        return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }
}
