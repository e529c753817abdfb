/*
 * Shows toasts through the application context, so callers need no activity. One helper takes a
 * string resource shown long, the other literal text shown short.
 */
package cz.dorvezo.util;

import android.widget.Toast;

import cz.dorvezo.app.Application;

public final class ToastUtil {
    private ToastUtil() {}

    public static void longToast(int resId) {
        Toast.makeText(Application.instance(), resId, Toast.LENGTH_LONG).show();
    }

    public static void shortToast(String text) {
        Toast.makeText(Application.instance(), text, Toast.LENGTH_SHORT).show();
    }
}
