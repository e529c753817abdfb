/*
 * Stand-in for the native engine's translation tables, which this build does not have. It answers
 * from the app's own string and plural resources in the requested locales.
 */
package cz.dorvezo.libsoftphone.translations;

import android.content.Context;
import android.content.res.Resources;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.libsoftphone.compat.ResourcesCompat;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class NativeTranslations {
    private NativeTranslations() {}

    /**
     * The locales the engine was last told of.
     */
    static volatile List<Locale> sLocales = null;

    private static Resources resources(List<Locale> locales) {
        final Context context = AndroidUtil.getApplicationContext();
        return ResourcesCompat.create(context.getResources()).changeLocale(context, locales).getResources();
    }

    private static int id(Resources resources, String name, String type) {
        return resources.getIdentifier(name, type, AndroidUtil.getApplicationId());
    }

    /**
     * @return the string of that name in the first locale that has it, or null
     */
    public static String get(List<Locale> locales, String name) {
        final Resources resources = resources(locales);
        final int id = id(resources, name, "string");
        return id == 0 ? null : resources.getString(id);
    }

    public static String getQuantity(List<Locale> locales, String name, int quantity) {
        final Resources resources = resources(locales);
        final int id = id(resources, name, "plurals");
        return id == 0 ? null : resources.getQuantityString(id, quantity);
    }

    /**
     * @return the locales the app's resources are in, or null when there are none
     */
    public static Set<Locale> getSupportedLocales() {
        final Set<Locale> locales = new HashSet<>();
        for (String tag : AndroidUtil.getResources().getAssets().getLocales()) {
            if (!tag.isEmpty()) locales.add(Locale.forLanguageTag(tag));
        }
        return locales.isEmpty() ? null : locales;
    }

    public static void localesChanged(List<Locale> locales) {
        sLocales = locales;
    }
}
