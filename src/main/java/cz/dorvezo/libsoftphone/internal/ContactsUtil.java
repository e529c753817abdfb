package cz.dorvezo.libsoftphone.internal;

import android.content.SharedPreferences;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.commons.prefs.SharedPreferencesUtil;
import cz.dorvezo.libsoftphone.contacts.ContactSource;
import cz.dorvezo.libsoftphone.contacts.LoginState;

/**
 * The login state of each contact source, kept in the preferences. Signing in to the source's
 * server is the engine's part.
 */
public final class ContactsUtil {
    private ContactsUtil() {}

    private static SharedPreferences preferences() {
        return SharedPreferencesUtil.container(AndroidUtil.getApplicationContext(), "contact_sources");
    }

    public static LoginState getLoginState(ContactSource source) {
        return LoginState.valueOf(preferences().getString(source.key, LoginState.LoggedOut.name()));
    }

    public static void logIn(ContactSource source) {
        preferences().edit().putString(source.key, LoginState.LoggedIn.name()).apply();
    }

    public static void logOut(ContactSource source) {
        preferences().edit().putString(source.key, LoginState.LoggedOut.name()).apply();
    }
}
