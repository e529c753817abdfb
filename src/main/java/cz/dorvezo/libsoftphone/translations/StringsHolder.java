package cz.dorvezo.libsoftphone.translations;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.commons.collections.LazyMap;
import cz.dorvezo.libsoftphone.compat.ResourcesCompat;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

/**
 * Caches native translation lookups by name and locale list. Each name keeps only the most recent
 * locale list (LRU of size 1), so switching locales reloads the value from native code.
 */
public class StringsHolder {
    /**
     * Key: name of strings object;
     * Value: Map of strings objects under given name per supported locale (key).
     * <p>
     * Both keys and values are lazily loaded. The same pattern is used for all strings and plurals holder maps.
     */
    private final Map<String, Map<List<Locale>, String>> mSingulars = LazyMap.empty(s -> LazyMap.leastRecentlyUsed(1, locales -> NativeTranslations.get(locales, s)));

    /**
     * Key: name of plurals objects;
     * Value: Map of plurals objects with given name per supported locale (key);
     * Inner map:
     * Key: supported locale;
     * Value: Plurals objects under given name per locale (key);
     * Inner plurals map:
     * Key: quantity.
     */
    private final Map<String, Map<List<Locale>, Map<Integer, String>>> mPlurals = LazyMap.empty(s ->
            LazyMap.leastRecentlyUsed(1, locales ->
                    LazyMap.leastRecentlyUsed(10, quantity ->
                            NativeTranslations.getQuantity(locales, s, quantity))));

    {
        // Registers the built-in singulars before any lookup can reach native translations.
        initialize();
    }

    public Set<Locale> getSupportedLocales() {
        final Set<Locale> locales = NativeTranslations.getSupportedLocales();

        // Falls back to the device default locale when native code reports no supported locales.
        return locales == null ? Collections.singleton(Locale.getDefault()) : locales;
    }

    /**
     * Clearing the caches also drops the built-in singulars, so they are registered again.
     */
    public void reset() {
        mSingulars.clear();
        mPlurals.clear();
        initialize();
    }

    @Nullable
    public String getText(@NonNull List<Locale> locale, @NonNull String name) {
        Objects.requireNonNull(locale, "locale is null");
        Objects.requireNonNull(name, "name is null");

        final Map<List<Locale>, String> singular = mSingulars.get(name);
        if (singular == null) return null;

        return singular.get(locale);
    }

    @Nullable
    public String getQuantityText(@NonNull List<Locale> locale, @NonNull String name, int quantity) {
        Objects.requireNonNull(locale, "locale is null");
        Objects.requireNonNull(name, "name is null");

        final Map<List<Locale>, Map<Integer, String>> plurals = mPlurals.get(name);
        if (plurals == null) return null;

        final Map<Integer, String> plural = plurals.get(locale);
        if (plural == null) return null;

        // Each locale list keeps up to 10 quantities; the quantity is passed to native code
        // unchanged.
        return plural.get(quantity);
    }

    /**
     * Replaces the lazily loaded entry for name, so lookups of it use function instead of
     * NativeTranslations.
     */
    private void addDefaultSingular(String name, Function<List<Locale>, String> function) {
        mSingulars.put(name, LazyMap.leastRecentlyUsed(1, function));
    }

    private void initialize() {
        addDefaultSingular("application_id", locales -> AndroidUtil.getApplicationId());
        // getBackgroundPermissionOptionLabel exists only from API 30 (R); below that the name is
        // looked up in native translations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // localized label of the "allow all the time" background permission option
            addDefaultSingular("bg_permission_option_label", locales -> {
                Context context = AndroidUtil.getContext();
                // Resolves the label in the requested locales rather than in the current
                // configuration.
                return ResourcesCompat.create(context.getResources())
                        .changeLocale(context, locales)
                        .getPackageManager()
                        .getBackgroundPermissionOptionLabel()
                        .toString();
            });
        }
    }
}
