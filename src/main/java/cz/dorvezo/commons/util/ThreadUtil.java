/*
 * Throws IllegalStateException when called on a thread whose looper is not the main looper,
 * including a thread with no looper.
 */
package cz.dorvezo.commons.util;

import android.os.Looper;

public final class ThreadUtil {
    private ThreadUtil() {}

    public static void assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper())
            throw new IllegalStateException("Not on the main thread");
    }
}
