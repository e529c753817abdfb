package cz.dorvezo.cloudsoftphone.content;

import android.os.Build;

import cz.dorvezo.ali.JNI;
import cz.dorvezo.ali.Log;
import cz.dorvezo.ali.Xml;
import cz.dorvezo.app.Application;
import cz.dorvezo.cloudsoftphone.app.CloudphoneApplication;
import cz.dorvezo.commons.prefs.SharedPreference;
import cz.dorvezo.content.GuiContext;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.softphone.call.CallRedirectionServiceImp;
import cz.dorvezo.softphone.telecom.PhoneAccountUtil;

import java.io.File;
import java.io.IOException;

/**
 * The cloud softphone's context: the stored provisioning and what it sets up.
 */
public class CloudphoneContext extends GuiContext {
    private static final Log LOG = new Log(CloudphoneContext.class);

    /**
     * The release secret is not shipped with this build, so no secret matches it.
     */
    private static final String RELEASE_SECRET = null;

    public final SharedPreference<String> provCode = Instance.preferences.key("provCode", "");
    public final SharedPreference<Boolean> resetOnAccountsLost = Instance.preferences.key("resetOnAccountsLost", false);

    /**
     * Called by the engine's createContext: starts the SDK with the provisioning's accounts.
     */
    @JNI
    public static void create(Xml provisioning) {
        Instance.start(provisioning);
        setInstance(new CloudphoneContext());
    }

    public static CloudphoneContext instance() {
        return (CloudphoneContext) GuiContext.instance();
    }

    public static boolean isInitialized() {
        return GuiContext.instance() != null;
    }

    public static void setExternalProvisioning(Xml provisioning) {
        store(provisioning, CloudphoneApplication.instance().getProvisioningFile());
    }

    public static void setGlobalExternalProvisioning(Xml provisioning) {
        store(provisioning, new File(CloudphoneApplication.instance().getProvisioningFile().getParentFile(), "global.xml"));
    }

    private static void store(Xml provisioning, File file) {
        try {
            if (provisioning != null) provisioning.save(file);
            else file.delete();
        } catch (IOException e) {
            LOG.error("Cannot store provisioning %s: %s", file, e);
        }
    }

    public static File getDownloadedThemeZip() {
        return new File(Application.Path.data(), "theme.zip");
    }

    public static boolean releaseSecretMatches(String secret) {
        return secret != null && secret.equals(RELEASE_SECRET);
    }

    /**
     * Registers the app's phone account and sets the call redirection as the preferences say.
     */
    public void ensureTelephonyComponentsInValidState() {
        PhoneAccountUtil.registerPhoneAccount();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) CallRedirectionServiceImp.updatePreferences();
    }

    /**
     * Keeps the incoming call mode one of the known modes.
     */
    public void ensureICMInValidState() {
        SharedPreference<String> mode = Instance.preferences.key("incomingCallMode", "push");
        if (!"push".equals(mode.get()) && !"background".equals(mode.get())) mode.set("push");
        mode.dispose();
    }

    public void resetOutgoingCallHandling() {
        outgoingCallHandling.set(false);
    }
}
