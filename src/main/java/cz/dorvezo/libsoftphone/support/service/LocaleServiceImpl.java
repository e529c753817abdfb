/*
 * Keeps native translations in step with the active locales. System locales come from a live feed
 * that re-reads the resources' current locales on each locale-change broadcast, and an
 * application-chosen list can be pushed in through appLocaleChanged. onServiceCreated must run
 * before getCurrentLocales, which returns null until then. Both sources meet in one observed
 * stream whose non-null values are passed to NativeTranslations.
 */
package cz.dorvezo.libsoftphone.support.service;

import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import cz.dorvezo.commons.livedata.FluentLiveData;
import cz.dorvezo.libsoftphone.compat.ResourcesCompat;
import cz.dorvezo.libsoftphone.internal.ServiceManager;
import cz.dorvezo.libsoftphone.support.LiveBroadcastReceiver;
import cz.dorvezo.libsoftphone.translations.NativeTranslations;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class LocaleServiceImpl extends ServiceManager.RuntimeService implements LocaleService, Observer<List<Locale>> {

    /**
     * Application-chosen locale list; it starts with no value and is only set through
     * appLocaleChanged.
     */
    private final MutableLiveData<List<Locale>> mAppLocale = new MutableLiveData<>();
    private LiveData<List<Locale>> mSystemLocale;

    @Override
    public void onServiceCreated() {
        mSystemLocale = LiveBroadcastReceiver
                .withLoader(this, new IntentFilter(Intent.ACTION_LOCALE_CHANGED), intent -> ResourcesCompat.create(getResources()).getCurrentLocales());

        // Objects::isNull is the fill condition for the app locale stream. The result is observed
        // with this service as both lifecycle owner and observer.
        FluentLiveData.of(mAppLocale)
                .fill(mSystemLocale, Objects::isNull)
                .get()
                .observe(this, this);
    }

    @Override
    public void onChanged(List<Locale> locales) {
        // Null values are dropped, so native code never gets a null list.
        if (locales == null) return;

        NativeTranslations.localesChanged(locales);
    }

    @Override
    public LiveData<List<Locale>> getCurrentLocales() {
        // Only the system feed is returned here, never the application override.
        return mSystemLocale;
    }

    @Override
    public void appLocaleChanged(List<Locale> locales) {
        mAppLocale.setValue(locales);
    }
}
