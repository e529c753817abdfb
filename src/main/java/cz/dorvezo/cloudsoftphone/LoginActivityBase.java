package cz.dorvezo.cloudsoftphone;

import cz.dorvezo.app.Activity;

/**
 * The login screen; while it downloads provisioning the app does not count as provisioned.
 */
public class LoginActivityBase extends Activity {
    private volatile boolean mDownloadingProvisioning = false;

    public boolean isDownloadingProvisioning() {
        return mDownloadingProvisioning;
    }

    protected void setDownloadingProvisioning(boolean downloading) {
        mDownloadingProvisioning = downloading;
    }
}
