package cz.dorvezo.ringtone;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.commons.prefs.SharedPreferencesUtil;

/**
 * The ringtone choice, kept in its own preferences.
 */
public class RingtoneHandler {
    public static final String PREFERENCES = "ringtone";

    private static final RingtoneHandler sInstance = new RingtoneHandler();

    public static RingtoneHandler getInstance() {
        return sInstance;
    }

    /**
     * Forgets the ringtone choice, so the default ringtone rings.
     */
    public void reset() {
        SharedPreferencesUtil.container(AndroidUtil.getApplicationContext(), PREFERENCES).edit().clear().apply();
    }
}
