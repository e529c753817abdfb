/*
 * Places a call through the device's cellular telephony.
 */
package cz.dorvezo.util;

import android.content.Intent;
import android.net.Uri;

import cz.dorvezo.ali.AndroidUtil;

public final class GsmCallUtil {
    private GsmCallUtil() {}

    /**
     * Calls the number through the phone's own telephony.
     */
    public static void dialGsm(String number) {
        // ACTION_CALL dials at once, bypassing the dialer screen, and needs CALL_PHONE. NEW_TASK
        // allows starting it from a non-activity context.
        AndroidUtil.getContext().startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
