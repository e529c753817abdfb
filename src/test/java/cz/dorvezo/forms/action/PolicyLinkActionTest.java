/*
 * Tests that the privacy-policy action opens its address in a browser through an ACTION_VIEW
 * intent, and reports with a toast when it cannot. The field activity is built first so that
 * started intents are recorded on its shadow, where the assertions read them.
 */
package cz.dorvezo.forms.action;

import static cz.dorvezo.TestApp.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import cz.dorvezo.ali.Json;
import cz.dorvezo.cloudsoftphone.LoginActivityBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PolicyLinkActionTest {
    private final LoginActivityBase activity = Robolectric.buildActivity(LoginActivityBase.class).setup().get();

    @Test
    public void privacyPolicyOpensInABrowser() {
        // A fake browser with a default-category https VIEW filter is registered so the package
        // manager can resolve the intent; without it the action takes the no-application path
        // tested below.
        ComponentName browser = new ComponentName("org.example.browser", "Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("https");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, filter);

        // An empty Json.Dict is enough: the address checked below is not taken from this
        // dictionary.
        new PrivacyPolicyAction(new Json.Dict()).perform();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://www.example.com/privacy"), opened.getData());
    }

    @Test
    public void unhandledOrMissingAddressIsReported() {
        // No browser is registered here, so nothing starts and the toast names the address that
        // could not be opened.
        new PrivacyPolicyAction(new Json.Dict()).perform();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No application can open https://www.example.com/privacy", ShadowToast.getTextOfLatestToast());

        // Subclass that calls openUrl with null to reach the branch for a missing address, which
        // gives a different toast and still starts nothing.
        new PolicyLinkAction(new Json.Dict()) {
            @Override
            public void perform() {
                openUrl(null);
            }
        }.perform();
        assertEquals("Privacy policy is not available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
