package cz.dorvezo.libsoftphone.support.service;

import androidx.lifecycle.LiveData;

import cz.dorvezo.libsoftphone.internal.ServiceManager;

import java.util.List;
import java.util.Locale;

/**
 * Service that reports the current system locales and receives application locale overrides.
 */
public interface LocaleService extends ServiceManager.Service {
    /**
     * Return currently best matching system locales.
     */
    LiveData<List<Locale>> getCurrentLocales();

    /**
     * Propagate update of application locale.
     */
    void appLocaleChanged(List<Locale> locales);
}
