/*
 * Helpers the Robolectric tests share: the running application, XML parsing from strings,
 * provisioning with two fixed accounts, draining the main looper and reading a component's enabled
 * state.
 */
package cz.dorvezo;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;

import cz.dorvezo.ali.Xml;
import cz.dorvezo.cloudsoftphone.app.CloudphoneApplication;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Shared set-up: the app as the host started it, provisioned as a provisioning server would.
 */
public final class TestApp {
    private TestApp() {}

    /**
     * Two accounts: a1 "Work" over SIP and a2 "Office" over GSM. The tests expect an account count
     * of 2 and a1 as the default account.
     */
    public static final String PROVISIONING = "<provisioning>"
            + "<account><id>a1</id><title>Work</title><type>sip</type></account>"
            + "<account><id>a2</id><title>Office</title><type>gsm</type></account>"
            + "</provisioning>";

    public static Xml xml(String text) {
        return Xml.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static CloudphoneApplication app() {
        return CloudphoneApplication.instance();
    }

    public static CloudphoneApplication provision() {
        // Work that provisioning posts to the main looper runs only when the looper idles, so the
        // looper is drained before the app is returned.
        app().onProvisioned(xml(PROVISIONING), xml("<global/>"));
        idle();
        return app();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean enabled(String component) {
        // Only an explicitly enabled component counts; one left in its default state reads as not
        // enabled.
        return app().getPackageManager().getComponentEnabledSetting(new ComponentName(app(), component))
                == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }
}
