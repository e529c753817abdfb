package cz.dorvezo.ali;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import cz.dorvezo.app.Activity;
import cz.dorvezo.libsoftphone.permission.Permission;

public final class AndroidUtil {
    private AndroidUtil() {}

    /**
     * Handler of the main looper.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());

    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }

    public static Application getApplicationContext() {
        return sApplication;
    }

    /**
     * @return the resumed activity, or the application when no activity is resumed
     */
    public static Context getContext() {
        Activity activity = Activity.getLast();
        return activity != null ? activity : sApplication;
    }

    public static Resources getResources() {
        return sApplication.getResources();
    }

    public static boolean checkPermission(Permission permission) {
        return permission.isGranted();
    }

    /**
     * The release secret is given to release builds by their build; this build holds none.
     */
    public static String getReleaseSecret() {
        return null;
    }

    public static String getApplicationId() {
        return sApplication.getPackageName();
    }
}
