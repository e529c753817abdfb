/*
 * Lazily holds a SharedPreferences instance and builds typed SharedPreference handles for its keys
 * through SharedPreferencesUtil.
 */
package cz.dorvezo.commons.prefs;

import android.content.SharedPreferences;

import cz.dorvezo.commons.ref.Lazy;

import java.util.Set;
import java.util.function.Supplier;

public class SharedPreferencesContainer extends Lazy<SharedPreferences> {
    private final Supplier<SharedPreferences> mSupplier;

    public SharedPreferencesContainer(final Supplier<SharedPreferences> supplier) {
        super(supplier);
        mSupplier = supplier;
    }

    /**
     * The overload is chosen by the static type of the default: key("n", 5) yields an Integer
     * preference and key("n", 5L) a Long one. Every overload passes the raw supplier rather than
     * this lazy holder, so each read, write or subscription calls the supplier again.
     */
    public SharedPreference<Boolean> key(String key, boolean defaultValue) {
        return SharedPreferencesUtil.of(mSupplier, key, defaultValue);
    }
    
    public SharedPreference<String> key(String key, String defaultValue) {
        return SharedPreferencesUtil.of(mSupplier, key, defaultValue);
    }

    public SharedPreference<Integer> key(String key, int defaultValue) {
        return SharedPreferencesUtil.of(mSupplier, key, defaultValue);
    }
    
    public SharedPreference<Long> key(String key, long defaultValue) {
        return SharedPreferencesUtil.of(mSupplier, key, defaultValue);
    }

    public SharedPreference<Float> key(String key, float defaultValue) {
        return SharedPreferencesUtil.of(mSupplier, key, defaultValue);
    }

    public SharedPreference<Set<String>> key(String key, Set<String> defaultValue) {
        return SharedPreferencesUtil.of(mSupplier, key, defaultValue);
    }
    
}
