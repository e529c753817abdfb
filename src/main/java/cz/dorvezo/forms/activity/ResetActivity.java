/*
 * Finishes at once; before that, it requests and carries out an app reset, but only when started
 * with the force reset action.
 */
package cz.dorvezo.forms.activity;

import android.os.Bundle;

import cz.dorvezo.app.Activity;
import cz.dorvezo.cloudsoftphone.app.CloudphoneApplication;

/**
 * Started with {@link #FORCE_RESET_APP_ACTION}, resets the app and finishes.
 */
public class ResetActivity extends Activity {
    public static final String FORCE_RESET_APP_ACTION = "cz.dorvezo.action.FORCE_RESET_APP";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FORCE_RESET_APP_ACTION.equals(getIntent().getAction())) {
            // The reset is requested first so that resetIfRequested, called next, acts on it.
            CloudphoneApplication.instance().requestReset();
            CloudphoneApplication.instance().resetIfRequested();
        }
        finish();
    }
}
