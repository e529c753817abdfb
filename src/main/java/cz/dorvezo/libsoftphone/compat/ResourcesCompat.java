/*
 * Reads and replaces the locale list of a Resources configuration. getCurrentLocales copies the
 * configured LocaleList into a plain list, and changeLocale builds a context whose configuration
 * carries a new list.
 */
package cz.dorvezo.libsoftphone.compat;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Locale handling of {@link Resources}.
 */
public class ResourcesCompat {
    private final Resources mResources;

    private ResourcesCompat(Resources resources) {
        mResources = resources;
    }

    public static ResourcesCompat create(Resources resources) {
        return new ResourcesCompat(resources);
    }

    public List<Locale> getCurrentLocales() {
        LocaleList list = mResources.getConfiguration().getLocales();
        List<Locale> locales = new ArrayList<>(list.size());
        // Keeps the LocaleList order, so the first element is the locale with the highest
        // priority.
        for (int i = 0; i < list.size(); i++) locales.add(list.get(i));
        return locales;
    }

    /**
     * @return a context whose resources are in the given locales
     */
    public Context changeLocale(Context context, List<Locale> locales) {
        // Copies the configuration, so the wrapped Resources object's own configuration is left
        // unchanged. Only the locales differ in the new context.
        Configuration configuration = new Configuration(mResources.getConfiguration());
        configuration.setLocales(new LocaleList(locales.toArray(new Locale[0])));
        return context.createConfigurationContext(configuration);
    }
}
