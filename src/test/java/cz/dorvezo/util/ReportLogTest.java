/*
 * Tests ReportLog, which turns a TroubleshootingSetting into a share intent, and
 * ShareSipLogActivity, which acts on that intent. With a POST target the activity uploads the log
 * file and finishes with a toast. With no setting the intent has no upload address and the
 * activity finishes at once, telling the user. The upload test runs a local HTTP server and polls
 * the main looper until the activity finishes.
 */
package cz.dorvezo.util;

import static cz.dorvezo.TestApp.app;
import static cz.dorvezo.TestApp.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import cz.dorvezo.cloudsoftphone.LoginActivityBase;
import cz.dorvezo.cloudsoftphone.R;
import cz.dorvezo.forms.activity.ShareSipLogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReportLogTest {
    private final LoginActivityBase activity = Robolectric.buildActivity(LoginActivityBase.class).setup().get();

    @Test
    public void logIsPostedToTheTroubleshootingTarget() throws Exception {
        TroubleshootingSetting shipped = app().getTroubleshootingSetting();
        // The initial screen is kept and returned as the same object on each call.
        assertSame(app().getInitialScreen(), app().getInitialScreen());
        assertEquals(TroubleshootingSetting.ActionMode.Post, shipped.getDefaultAction().getMode());
        assertEquals("email", shipped.getOtherAllowedActions().get(0).getSelector());
        // The upload address reported is the target of the shipped default POST action.
        assertEquals(shipped.getDefaultAction().getTarget(), new ReportLog(activity, shipped).getLogUploadUri());

        // Port 0 lets the system pick a free port; the server's real port is read back to build
        // the target.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        CompletableFuture<String> received = new CompletableFuture<>();
        server.createContext("/log", exchange -> {
            // The future completes with the method and the whole body, which the test compares
            // against the file content.
            received.complete(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes()));
            // A length of -1 sends a response with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            String target = "http://127.0.0.1:" + server.getAddress().getPort() + "/log";
            TroubleshootingSetting local = new TroubleshootingSetting(
                    new TroubleshootingSetting.Action(TroubleshootingSetting.ActionMode.Post, target), List.of());
            File log = new File(app().getFilesDir(), "sip.log");
            Files.writeString(log.toPath(), "REGISTER sip:example.com");
            Intent intent = new ReportLog(activity, local).getIntent(Uri.fromFile(log));
            // A POST action puts action_state 2 and the target into the intent.
            assertEquals(2, intent.getIntExtra("action_state", 0));
            assertEquals(target, intent.getStringExtra("sip_log_upload_uri"));

            ShareSipLogActivity share = Robolectric.buildActivity(ShareSipLogActivity.class, intent).setup().get();
            assertEquals("POST REGISTER sip:example.com", received.get(10, TimeUnit.SECONDS));
            // The upload finishes on another thread and posts back to the main thread, so the loop
            // sleeps and idles up to 500 times, about five seconds, until the activity finishes.
            for (int i = 0; i < 500 && !share.isFinishing(); i++) {
                Thread.sleep(10);
                idle();
            }
            assertTrue(share.isFinishing());
            assertEquals("Log sent", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void withoutTargetTheUserIsToldThereIsNoAddress() {
        // A null setting gives an intent without an upload address, labeled for support with the
        // app icon.
        ReportLog report = new ReportLog(activity, null);
        Intent intent = report.getIntent(Uri.parse("file:///log"));
        assertFalse(intent.hasExtra("sip_log_upload_uri"));
        LabeledIntent labeled = report.getLabeledIntent(Uri.parse("file:///log"));
        assertEquals("Send to support", labeled.getNonLocalizedLabel().toString());
        assertEquals(R.drawable.ic_app, labeled.getIconResource());

        ShareSipLogActivity share = Robolectric.buildActivity(ShareSipLogActivity.class, intent).setup().get();
        assertTrue(share.isFinishing());
        assertEquals("No address to send the log to", ShadowToast.getTextOfLatestToast());
    }
}
