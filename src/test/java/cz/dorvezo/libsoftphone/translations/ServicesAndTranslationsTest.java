/*
 * Tests ServiceManager registration and lifecycle, the locale service feeding NativeTranslations,
 * string lookups in StringsHolder and per-language plural selection. Recorder logs each lifecycle
 * callback so their order can be checked against the androidx Lifecycle state. The locale test
 * changes the Robolectric qualifiers and broadcasts a locale change, then checks the list held by
 * NativeTranslations.sLocales. The plural test reaches a private static method through reflection.
 */
package cz.dorvezo.libsoftphone.translations;

import static cz.dorvezo.TestApp.app;
import static cz.dorvezo.TestApp.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Intent;

import androidx.lifecycle.Lifecycle;

import cz.dorvezo.commons.Disposable;
import cz.dorvezo.libsoftphone.internal.ServiceManager;
import cz.dorvezo.libsoftphone.support.service.LocaleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ServicesAndTranslationsTest {

    /**
     * Runtime service that appends a word for each lifecycle callback, in the order the manager
     * makes the calls.
     */
    public static class Recorder extends ServiceManager.RuntimeService {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onServiceCreated() {
            calls.add("created");
        }

        @Override
        public void onServiceStarted() {
            calls.add("started");
        }

        @Override
        public void onApplicationStarted() {
            calls.add("application started");
        }

        @Override
        public void onServiceStopped() {
            calls.add("stopped");
        }
    }

    @Test
    public void serviceManagerRunsServicesThroughTheirLifecycle() {
        ServiceManager manager = new ServiceManager();
        Recorder recorder = new Recorder();
        // get throws for a class never registered, and register throws on a duplicate class or
        // when a Recorder is put under LocaleService.
        assertThrows(RuntimeException.class, () -> manager.get(Recorder.class));
        manager.register(Recorder.class, recorder);
        assertThrows(RuntimeException.class, () -> manager.register(Recorder.class, new Recorder()));
        assertThrows(RuntimeException.class, () -> manager.register(LocaleService.class, new Recorder()));
        // Concluding registration moves services to STARTED and closes registration; this private
        // manager has no LocaleService, so get for it throws.
        manager.concludeRegistrationAndStart(app());
        assertEquals(Lifecycle.State.STARTED, recorder.getLifecycle().getCurrentState());
        assertThrows(RuntimeException.class, () -> manager.register(Recorder.class, new Recorder()));
        assertThrows(RuntimeException.class, () -> manager.get(LocaleService.class));
        manager.onApplicationStarted();
        assertEquals(Lifecycle.State.RESUMED, recorder.getLifecycle().getCurrentState());
        // The service answers with the application's package name, so it is bound to the context
        // given at start.
        assertEquals(app().getPackageName(), manager.get(Recorder.class).getPackageName());
        manager.release();
        assertEquals(Lifecycle.State.DESTROYED, recorder.getLifecycle().getCurrentState());
        assertEquals(List.of("created", "started", "application started", "stopped"), recorder.calls);

        Recorder global = new Recorder();
        // The initializer runs on each registerGlobalServices call until its Disposable is
        // disposed; the terminate calls clear globals so it runs on a fresh set.
        Disposable initializer = ServiceManager.addGlobalServiceInitializer(m -> m.register(Recorder.class, global));
        ServiceManager.terminateGlobalServices();
        ServiceManager.registerGlobalServices(app());
        ServiceManager.applicationStarted(app());
        assertEquals(global, ServiceManager.getService(Recorder.class));
        initializer.dispose();
        ServiceManager.terminateGlobalServices();
        ServiceManager.registerGlobalServices(app());
        assertThrows(RuntimeException.class, () -> ServiceManager.getService(Recorder.class));
        // After the initializer is removed, Recorder is gone from the globals but LocaleService is
        // still registered.
        assertNotNull(ServiceManager.getService(LocaleService.class));
    }

    @Test
    public void localeServiceFollowsSystemAndAppLocales() {
        LocaleService service = ServiceManager.getService(LocaleService.class);
        assertEquals(List.of(Locale.US), service.getCurrentLocales().getValue());
        assertEquals(List.of(Locale.US), NativeTranslations.sLocales);

        RuntimeEnvironment.setQualifiers("fr-rFR");
        // Changing the qualifiers alone is not seen; the locale-changed broadcast, processed on
        // idle, makes the service read the new system locale and pass it on to NativeTranslations.
        app().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        idle();
        assertEquals(List.of(Locale.FRANCE), service.getCurrentLocales().getValue());
        assertEquals(List.of(Locale.FRANCE), NativeTranslations.sLocales);

        // An app locale overrides the system one for translations, and null reverts to the current
        // system list, here France.
        service.appLocaleChanged(List.of(Locale.GERMANY));
        assertEquals(List.of(Locale.GERMANY), NativeTranslations.sLocales);
        service.appLocaleChanged(null);
        assertEquals(List.of(Locale.FRANCE), NativeTranslations.sLocales);
    }

    @Test
    public void stringsHolderAnswersBuiltInsAndTranslations() {
        StringsHolder holder = new StringsHolder();
        List<Locale> english = List.of(Locale.US);
        // application_id is answered even though it is not looked up by language, and holder.reset
        // below leaves it answering the same; unknown names give null rather than throwing.
        assertEquals("cz.dorvezo.cloudsoftphone", holder.getText(english, "application_id"));
        assertNotNull(holder.getText(english, "bg_permission_option_label"));
        assertEquals("Cloud Softphone", holder.getText(english, "app_name"));
        assertNull(holder.getText(english, "no_such_string"));
        assertNull(holder.getQuantityText(english, "no_such_plurals", 2));
        holder.reset();
        assertEquals("cz.dorvezo.cloudsoftphone", holder.getText(english, "application_id"));
        assertFalse(holder.getSupportedLocales().isEmpty());
    }

    @Test
    public void pluralsResolveByLanguage() throws Exception {
        // resolvePluralForCount is private and static, so it is invoked with a null receiver after
        // setAccessible.
        Method resolve = ManagedPluralProvider.class.getDeclaredMethod("resolvePluralForCount", String.class, int.class);
        resolve.setAccessible(true);
        assertEquals(1, resolve.invoke(null, "en", 1));
        assertEquals(5, resolve.invoke(null, "en", 5));
        assertEquals(3, resolve.invoke(null, "cs", 3));
        assertEquals(0, resolve.invoke(null, "ar", 0));
        // An empty or unknown language tag with count 1 gives 5, the value English gives for a
        // count of 5, not the 1 English gives for 1.
        assertEquals(5, resolve.invoke(null, "", 1));
        assertEquals(5, resolve.invoke(null, "qq-ZZ", 1));
    }
}
