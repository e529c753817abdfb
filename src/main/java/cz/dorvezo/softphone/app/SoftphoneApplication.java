package cz.dorvezo.softphone.app;

import android.content.Context;

import cz.dorvezo.ali.Xml;
import cz.dorvezo.app.Application;
import cz.dorvezo.content.GuiContext;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.softphone.content.SoftphoneCallHandler;
import cz.dorvezo.theme.Theme;
import cz.dorvezo.util.TroubleshootingSetting;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * A softphone: it starts the SDK with its stored provisioning and hands the engine's callbacks to
 * its {@link SoftphoneCallHandler}.
 */
public abstract class SoftphoneApplication extends Application {

    public abstract boolean isProvisioned();

    public abstract boolean isTestProvisioning();

    public abstract boolean isTestBuild();

    public abstract boolean isProviderListAvailable();

    public abstract File getProvisioningFile();

    /**
     * Sets up the SDK's context and accounts from the provisioning.
     */
    public abstract void createContext(Xml externalProvisioning);

    public abstract TroubleshootingSetting getTroubleshootingSetting();

    /**
     * @return true when a reset of the app was started
     */
    public abstract boolean doResetIfNeeded(Context context);

    @Override
    protected void onLibraryLoaded() {
        super.onLibraryLoaded();
        GuiContext.registerAppInterface(new SoftphoneCallHandler());
        onTerminated.add(GuiContext::release);
    }

    @Override
    public void onStart() {
        super.onStart();
        Theme.instance().reload();
        final boolean provisioned = isProvisioned();
        LOG.info("Provisioned: %s", provisioned);
        if (provisioned) start();
    }

    @Override
    public void start() {
        try {
            createContext(Xml.parse(new FileInputStream(getProvisioningFile())));
        } catch (IOException e) {
            throw new IllegalStateException("No provisioning to start with", e);
        }
        LOG.info("SDK started with %d accounts", Instance.Registration.getAccountCount());
    }
}
