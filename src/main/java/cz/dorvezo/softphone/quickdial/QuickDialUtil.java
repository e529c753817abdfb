package cz.dorvezo.softphone.quickdial;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.commons.prefs.SharedPreferencesUtil;

/**
 * The quick-dial entries, kept in their own preferences.
 */
public final class QuickDialUtil {
    private QuickDialUtil() {}

    public static final String PREFERENCES = "quick_dial";

    /**
     * Removes every quick-dial entry.
     */
    public static void reset() {
        SharedPreferencesUtil.container(AndroidUtil.getApplicationContext(), PREFERENCES).edit().clear().apply();
    }
}
