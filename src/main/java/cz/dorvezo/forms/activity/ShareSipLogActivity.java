/*
 * Reads the SIP log from the content URI in the intent and posts it as plain text to the upload
 * address on a background thread. Back on the UI thread it shows a toast for success or failure
 * and finishes. If either extra is missing, it shows a toast and finishes at once.
 */
package cz.dorvezo.forms.activity;

import android.net.Uri;
import android.os.Bundle;

import cz.dorvezo.ali.Log;
import cz.dorvezo.app.Activity;
import cz.dorvezo.cloudsoftphone.R;
import cz.dorvezo.util.ToastUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the SIP log (extra sip_log_uri) by HTTP POST to sip_log_upload_uri, tells the user how it
 * went and finishes.
 */
public class ShareSipLogActivity extends Activity {
    private static final Log LOG = new Log(ShareSipLogActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String logUri = getIntent().getStringExtra("sip_log_uri");
        final String uploadUri = getIntent().getStringExtra("sip_log_upload_uri");
        if (uploadUri == null || logUri == null) {
            ToastUtil.longToast(R.string.sip_log_no_upload_address);
            finish();
            return;
        }
        // The upload runs off the main thread because Android does not allow network I/O on the
        // main thread.
        new Thread(() -> {
            final boolean sent = upload(Uri.parse(logUri), uploadUri);
            runOnUiThread(() -> {
                ToastUtil.longToast(sent ? R.string.sip_log_sent : R.string.sip_log_send_failed);
                finish();
            });
        }, "sip-log-upload").start();
    }

    private boolean upload(Uri log, String uploadUri) {
        try (InputStream in = getContentResolver().openInputStream(log)) {
            final HttpURLConnection connection = (HttpURLConnection) new URL(uploadUri).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain");
            try (OutputStream out = connection.getOutputStream()) {
                final byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read reports no more bytes.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            final int status = connection.getResponseCode();
            connection.disconnect();
            // Any 2xx status counts as sent: 204 passes, while 302 or 500 fails. Exceptions,
            // including one from opening the log, also count as failure.
            return status >= 200 && status < 300;
        } catch (Exception e) {
            LOG.error("Cannot send log to %s: %s", uploadUri, e);
            return false;
        }
    }
}
