/*
 * Ties the cloud softphone's lifecycle to provisioning: the methods marked @JNI are reached from,
 * or implemented in, the native layer, and the rest apply provisioning results, reset state,
 * choose fonts and load the initial screen. The app counts as provisioned when a provisioning file
 * exists in the private data directory, and setAliases uses that same state to switch component
 * aliases on or off. onProvisioned and onReset run opposite paths. The first stores the
 * provisioning XML, installs the theme, enables aliases and starts the app; the second clears
 * ringtone, quick dial, call-redirection and phone-account state and disables aliases. A reset
 * requested through the native layer is applied at library load and again on termination.
 */
package cz.dorvezo.cloudsoftphone.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.snackbar.Snackbar;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.JNI;
import cz.dorvezo.ali.Pointer;
import cz.dorvezo.ali.Xml;
import cz.dorvezo.app.Activity;
import cz.dorvezo.app.Application;
import cz.dorvezo.cloudsoftphone.InitialScreen;
import cz.dorvezo.cloudsoftphone.LoginActivityBase;
import cz.dorvezo.cloudsoftphone.R;
import cz.dorvezo.cloudsoftphone.content.CloudphoneContext;
import cz.dorvezo.forms.activity.ResetActivity;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.ringtone.RingtoneHandler;
import cz.dorvezo.softphone.app.SoftphoneApplication;
import cz.dorvezo.softphone.call.CallRedirectionServiceImp;
import cz.dorvezo.softphone.quickdial.QuickDialUtil;
import cz.dorvezo.softphone.telecom.PhoneAccountUtil;
import cz.dorvezo.theme.Theme;
import cz.dorvezo.theme.ThemeUtil;
import cz.dorvezo.util.ToastUtil;
import cz.dorvezo.util.TroubleshootingSetting;
import cz.dorvezo.util.Util;
import cz.dorvezo.util.ViewUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

public class CloudphoneApplication extends SoftphoneApplication {

    protected static class ExtProvAgent extends Pointer {@JNI ExtProvAgent() {}}

    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    @JNI private ExtProvAgent mExtProvAgent;

    /**
     * This method returns a singleton for this application.
     */
    @JNI
    public static CloudphoneApplication instance() {
        // The cast throws ClassCastException unless the process's application context is this
        // class or a subclass of it.
        return (CloudphoneApplication)AndroidUtil.getApplicationContext();
    }

    /**
     * Holds the parsed InitialScreen once getInitialScreen has loaded it; a load that throws
     * leaves it null, so a later call tries again.
     */
    private final AtomicReference<Object> mInitialScreenCache = new AtomicReference<>();

    public void onProvisioned(final Xml provisioningXml, final Xml globalProvisioningXml) {
        // Both provisioning documents are stored first; the downloaded theme zip is then extracted
        // before Theme.reload so the reload picks up the new files.
        CloudphoneContext.setExternalProvisioning(provisioningXml);
        CloudphoneContext.setGlobalExternalProvisioning(globalProvisioningXml);
        ThemeUtil.extract(CloudphoneContext.getDownloadedThemeZip());
        Theme.instance().reload();
        // Aliases are enabled before start(), and the telephony and ICM state checks come only
        // after start().
        setAliases(true);
        start();
        CloudphoneContext.instance().ensureTelephonyComponentsInValidState();
        CloudphoneContext.instance().ensureICMInValidState();
    }

    public void onReset() {
        RingtoneHandler.getInstance().reset();
        QuickDialUtil.reset();
        // Outgoing call handling and call redirection are touched only on Android 10 (Q) and
        // later. The context reset is skipped when CloudphoneContext was never initialized, for
        // example on a reset before any provisioning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if(CloudphoneContext.isInitialized()) {
                CloudphoneContext.instance().resetOutgoingCallHandling();
            }
            CallRedirectionServiceImp.updatePreferences();
        }
        PhoneAccountUtil.unregisterAllPhoneAccounts();
        setAliases(false);
    }

    /**
     * Component aliases control which entry points into the code are valid.
     * By deactivating them, the application will be less accessible from an intent.
     *
     * @param provisioned The state of the application.
     *
     */
    private void setAliases(boolean provisioned) {
        // Dial and URL-command aliases follow the flag, while ContentAlias gets its inverse, so
        // the two groups are never enabled together. With provisioned=true the first two are on
        // and ContentAlias is off.
        Util.enableComponent("cz.dorvezo.softphone.DialAlias", provisioned);

        Util.enableComponent("cz.dorvezo.cloudsoftphone.UrlCommandAlias", provisioned);
        Util.enableComponent("cz.dorvezo.cloudsoftphone.ContentAlias", !provisioned);
    }

    /**
     * This method is called shortly after the library is loaded from our
     * {@link cz.dorvezo.app.Application}.
     */
    @Override
    protected void onLibraryLoaded() {
        super.onLibraryLoaded();
        // A pending reset runs before the aliases are set, so isProvisioned() reflects the state
        // after that reset. The same check is also queued on onTerminated.
        resetIfRequested();
        setAliases(isProvisioned());
        onTerminated.add(this::resetIfRequested);
    }

    @Override
    public void onStart() {
        // Written before super.onStart(), so the property already exists during base-class
        // startup; its value is the absolute path of cloudtheme under Path.data().
        PROPERTIES.setProperty(
            "theme_path",
            new File(Path.data(),
            "cloudtheme").getAbsolutePath());
        super.onStart();
    }

    public InitialScreen loadInitialScreen() {
        try {
            // Parses the bundled asset again on every call, and getInitialScreen caches the
            // result. A null parse becomes a RuntimeException, and an IOException is logged and
            // rethrown as IllegalStateException, so this never returns null.
            Xml xml = Xml.parse(getAssets().open("initialScreen.xml"));
            if(xml == null) {
                throw new RuntimeException("Failed to parse initial screen XML");
            }
            InitialScreen initialScreen = new InitialScreen(xml);
            // The native layer fills in the screen's strings before the object is returned or
            // cached.
            propagateInitialScreenStrings(initialScreen);
            return initialScreen;
        } catch(IOException ex) {
            LOG.error("Failed to load initial screen XML: %s", ex);
            throw new IllegalStateException(ex);
        }
    }

    public InitialScreen getInitialScreen() {
        // Double-checked read. The lock-free get serves the common case, and the second get under
        // the lock keeps two threads from both calling loadInitialScreen.
        Object initialScreen = mInitialScreenCache.get();
        if (initialScreen == null) {
            synchronized (mInitialScreenCache) {
                initialScreen = mInitialScreenCache.get();
                if (initialScreen == null) {
                    initialScreen = loadInitialScreen();
                    mInitialScreenCache.set(initialScreen);
                }
            }
        }
        // Returns null only if the cache holds the AtomicReference itself as a marker; otherwise
        // it returns the cached InitialScreen.
        return initialScreen == mInitialScreenCache ? null : (InitialScreen) initialScreen;
    }

    @Override
    public TroubleshootingSetting getTroubleshootingSetting() {
        // Triggers the initial-screen load on first use, so it can throw whatever
        // loadInitialScreen throws.
        return getInitialScreen().troubleshooting.toTroubleshootingSetting();
    }

    /**
     * Called from the native layer when re-provisioning is done.
     * @param success true if reprovisioning was successful
     */
    @JNI
    public void onReprovisioningResult(boolean success) {
        LOG.debug("reprovisioning done");
        Theme.instance().reload();
        // A Snackbar is used only when the current context is an Activity whose content view is,
        // or sits directly inside, a CoordinatorLayout. Every other case shows a long toast with
        // the same success or failure string.
        Context context = AndroidUtil.getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            View contentView = activity.getContentView();
            if (contentView != null && (contentView instanceof CoordinatorLayout || contentView.getParent() instanceof CoordinatorLayout)) {
                Snackbar snackbar = Snackbar.make(contentView,
                        success ? R.string.reprovisioning_success : R.string.reprovisioning_fail, Snackbar.LENGTH_LONG);
                ViewUtil.applyFontToSnackbar(snackbar);
                snackbar.show();
            } else {
                ToastUtil.longToast(success ? R.string.reprovisioning_success : R.string.reprovisioning_fail);
            }
        } else {
            ToastUtil.longToast(success ? R.string.reprovisioning_success : R.string.reprovisioning_fail);
        }
    }

    @JNI
    public native void reprovision();

    public File getProvisioningFile() {
        // The file lives in the app-private "data" directory, and its existence is what
        // isProvisioned checks.
        return new File(getDir("data", MODE_PRIVATE), "provisioning.xml");
    }

    @Override
    public boolean isProvisioned() {
        Activity activity = Activity.getLast();
        // While the last activity is a login screen that is still downloading provisioning, the
        // app counts as unprovisioned even if an older provisioning.xml exists.
        if (activity instanceof LoginActivityBase && ((LoginActivityBase)activity).isDownloadingProvisioning()) {
            LOG.debug("We are currently downloading provisioning.");
            return false;
        } else {
            return getProvisioningFile().exists();
        }
    }

    @Override
    public boolean isTestProvisioning() {
        // Test provisioning means the stored provisioning code ends with an asterisk, e.g.
        // "1234*". A null Instance.preferences short-circuits to false before the code is read.
        return Instance.preferences != null && CloudphoneContext.instance().provCode.get().endsWith("*");
    }

    @Override
    public boolean isTestBuild() {
        // Any build whose release value fails CloudphoneContext's match counts as a test build.
        return !CloudphoneContext.releaseSecretMatches(AndroidUtil.getReleaseSecret());
    }

    @Override
    public boolean isProviderListAvailable() {
        return false;
    }

    @JNI
    public native void requestReset();

    @JNI
    public native void resetIfRequested();

    @Override
    @JNI
    public native void createContext(Xml externalProvisioning);

    @JNI
    public native void propagateInitialScreenStrings(InitialScreen initialScreen);

    @Override
    public void onTerminated() {
        resetIfRequested();
    }

    @Override
    public Typeface getFont(FontFace face) {
        final String id;
        // LIGHT maps to font_light, MEDIUM to font_bold, and every other face to font_regular.
        switch (face) {
            case LIGHT:
                id = "font_light";
                break;
            case MEDIUM:
                id = "font_bold";
                break;
            default:
                id = "font_regular";
                break;
        }
        // getIdentifier returns 0 when no font resource has that name, and the base class's font
        // is then used instead.
        final int fontId = getResources().getIdentifier(id, "font", getPackageName());

        if (fontId > 0) {
            return ResourcesCompat.getFont(this, fontId);
        } else {
            return super.getFont(face);
        }
    }

    @Override
    public boolean doResetIfNeeded(Context context) {
        // Forces a reset only when the reset-on-accounts-lost flag is set and no registration
        // accounts remain. Returning true tells the caller that the reset activity was launched.
        if (CloudphoneContext.instance().resetOnAccountsLost.get() &&
            Instance.Registration.getAccountCount() <= 0) {
            context.startActivity(new Intent(context, ResetActivity.class).setAction(ResetActivity.FORCE_RESET_APP_ACTION));
            return true;
        }
        return false;
    }
}
