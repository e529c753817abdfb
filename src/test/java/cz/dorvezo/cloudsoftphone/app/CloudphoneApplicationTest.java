/*
 * Exercises the application's life cycle under Robolectric: the unprovisioned start, provisioning
 * with a downloaded theme, a requested reset, the forced reset when accounts are lost,
 * reprovisioning feedback, and the test-provisioning flag with fonts. Most tests call
 * TestApp.provision first, which also drains the main looper. The entry-point assertions use
 * enabled(), which reads the package manager's explicit component state, so they check what the
 * app itself switched on or off.
 */
package cz.dorvezo.cloudsoftphone.app;

import static cz.dorvezo.TestApp.app;
import static cz.dorvezo.TestApp.enabled;
import static cz.dorvezo.TestApp.idle;
import static cz.dorvezo.TestApp.provision;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telecom.TelecomManager;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import cz.dorvezo.app.Application;
import cz.dorvezo.cloudsoftphone.LoginActivityBase;
import cz.dorvezo.cloudsoftphone.content.CloudphoneContext;
import cz.dorvezo.forms.activity.ResetActivity;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.internal.ServiceManager;
import cz.dorvezo.libsoftphone.support.service.LocaleService;
import cz.dorvezo.ringtone.RingtoneHandler;
import cz.dorvezo.softphone.call.CallRedirectionServiceImp;
import cz.dorvezo.theme.Theme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CloudphoneApplicationTest {
    /**
     * Activity aliases whose enabled state shows which entry points the app exposes: dialing and
     * URL commands once provisioned, the content alias before that.
     */
    private static final String DIAL = "cz.dorvezo.softphone.DialAlias";
    private static final String URL_COMMAND = "cz.dorvezo.cloudsoftphone.UrlCommandAlias";
    private static final String CONTENT = "cz.dorvezo.cloudsoftphone.ContentAlias";

    @Test
    public void startUnprovisionedOpensOnlyTheContentEntryPoint() {
        // A fresh app is unprovisioned, with only the content alias enabled, the locale service
        // registered and the theme directory set to cloudtheme inside the data path.
        assertFalse(app().isProvisioned());
        assertTrue(enabled(CONTENT));
        assertFalse(enabled(DIAL) || enabled(URL_COMMAND));
        assertNotNull(ServiceManager.getService(LocaleService.class));
        assertEquals(new File(Application.Path.data(), "cloudtheme").getAbsolutePath(), Application.PROPERTIES.getProperty("theme_path"));
        assertFalse(CloudphoneContext.isInitialized());
        assertFalse(app().isTestProvisioning());
    }

    @Test
    public void provisioningStoresStartsAndExtractsTheTheme() throws Exception {
        // The theme zip is written before provisioning so that provisioning finds it and extracts
        // it. The entry sits in an images folder to show that extraction flattens paths.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(CloudphoneContext.getDownloadedThemeZip()))) {
            zip.putNextEntry(new ZipEntry("images/ic_login.png"));
            // A real PNG is used as content so that Drawable.createFromPath can decode it.
            zip.write(java.nio.file.Files.readAllBytes(new File("src/main/res/drawable/ic_logout.png").toPath()));
        }
        provision();
        assertTrue(app().isProvisioned());
        assertTrue(new File(app().getProvisioningFile().getParentFile(), "global.xml").exists());
        // The flattened ic_login.png lands in the theme directory and resolves through Theme as
        // "@ic_login".
        assertTrue(new File(Application.PROPERTIES.getProperty("theme_path"), "ic_login.png").exists());
        assertNotNull(Theme.getDrawable("@ic_login"));
        // Provisioning swaps the entry points: the dial and URL command aliases go on and the
        // content alias goes off.
        assertTrue(enabled(DIAL) && enabled(URL_COMMAND));
        assertFalse(enabled(CONTENT));
        // Both accounts from TestApp.PROVISIONING are registered, the first, a1, is the default,
        // and one self-managed telecom account exists.
        assertEquals(2, Instance.Registration.getAccountCount());
        assertEquals("a1", Instance.Registration.getDefaultAccountId());
        assertEquals(1, telecom().getSelfManagedPhoneAccounts().size());
    }

    @Test
    public void requestedResetUndoesProvisioning() {
        provision();
        // Without a prior request, resetIfRequested leaves the app provisioned.
        app().resetIfRequested();
        assertTrue(app().isProvisioned());

        // Seeds the ringtone preferences and turns on outgoing call handling so the reset can be
        // seen clearing both.
        app().getSharedPreferences(app().getPackageName() + "." + RingtoneHandler.PREFERENCES, 0).edit().putString("uri", "x").commit();
        CloudphoneContext.instance().outgoingCallHandling.set(true);
        // updatePreferences enables the redirection service only while outgoing call handling is
        // on and a GuiContext exists.
        CallRedirectionServiceImp.updatePreferences();
        assertTrue(enabled(CallRedirectionServiceImp.class.getName()));
        // The reset is requested, carried out when the app terminates, and the work it posts runs
        // on idle.
        app().requestReset();
        app().onTerminated();
        idle();
        assertFalse(app().isProvisioned());
        // After the reset, the ringtone preferences are empty, the self-managed accounts are gone,
        // the redirection service is disabled, the content alias is back on and the dial alias is
        // off.
        assertTrue(app().getSharedPreferences(app().getPackageName() + "." + RingtoneHandler.PREFERENCES, 0).getAll().isEmpty());
        assertTrue(telecom().getSelfManagedPhoneAccounts().isEmpty());
        assertFalse(enabled(CallRedirectionServiceImp.class.getName()));
        assertTrue(enabled(CONTENT));
        assertFalse(enabled(DIAL));
    }

    @Test
    public void resetWhenAccountsAreLost() {
        provision();
        LoginActivityBase activity = Robolectric.buildActivity(LoginActivityBase.class).setup().get();
        // With resetOnAccountsLost off, nothing is reset while accounts exist.
        assertFalse(app().doResetIfNeeded(activity));
        CloudphoneContext.instance().resetOnAccountsLost.set(true);
        // The flag is on but both accounts are still present, so there is still no reset.
        assertFalse(app().doResetIfNeeded(activity));
        Instance.Registration.deleteAllAccounts();
        // With the flag on and no accounts left, the reset is triggered and reported as true.
        assertTrue(app().doResetIfNeeded(activity));

        Intent started = shadowOf(activity).getNextStartedActivity();
        // The reset goes through ResetActivity with the force-reset action. That activity finishes
        // itself and leaves the app unprovisioned.
        assertEquals(ResetActivity.FORCE_RESET_APP_ACTION, started.getAction());
        ActivityController<ResetActivity> reset = Robolectric.buildActivity(ResetActivity.class, started).setup();
        assertTrue(reset.get().isFinishing());
        assertFalse(app().isProvisioned());
    }

    @Test
    public void reprovisionReportsWithToastOrSnackbar() {
        // Reprovisioning an unprovisioned app fails, and with no activity to host a snackbar the
        // failure is shown as a toast.
        app().reprovision();
        idle();
        assertEquals("Configuration update failed", ShadowToast.getTextOfLatestToast());

        provision();
        ShadowToast.reset();
        LoginActivityBase activity = Robolectric.buildActivity(LoginActivityBase.class).setup().get();
        // A CoordinatorLayout as content gives the snackbar a parent. A successful reprovision
        // then shows a snackbar and no toast.
        CoordinatorLayout coordinator = new CoordinatorLayout(activity);
        activity.setContentView(coordinator);
        app().reprovision();
        idle();
        assertEquals(0, ShadowToast.shownToastCount());
        // The message view is located by the material library's snackbar_text id.
        TextView text = coordinator.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Configuration updated", text.getText().toString());
    }

    @Test
    public void testProvisioningBuildAndFonts() {
        provision();
        assertFalse(app().isTestProvisioning());
        // Setting the provisioning code to "1234*" switches test provisioning on.
        CloudphoneContext.instance().provCode.set("1234*");
        assertTrue(app().isTestProvisioning());
        assertTrue(app().isTestBuild());
        // LIGHT has a font, and MEDIUM and REGULAR are distinct typeface objects.
        assertNotNull(app().getFont(Application.FontFace.LIGHT));
        assertTrue(app().getFont(Application.FontFace.MEDIUM) != app().getFont(Application.FontFace.REGULAR));
    }

    private static TelecomManager telecom() {
        // The telecom service in which the app's self-managed accounts can be listed.
        return (TelecomManager) app().getSystemService(android.content.Context.TELECOM_SERVICE);
    }
}
