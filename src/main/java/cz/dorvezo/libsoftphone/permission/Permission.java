package cz.dorvezo.libsoftphone.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cz.dorvezo.ali.AndroidUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A runtime permission of the system.
 */
public class Permission {
    public enum Status {
        Granted,
        Denied,
        /** Denied, and the system no longer asks. */
        DeniedPermanently
    }

    public interface Callback {
        void onResult(Permission permission, Status status);
    }

    private static final int REQUEST_CODE = 0x5e;

    /** Permissions being asked for, by name. */
    private static final Map<String, Permission> sRequests = new HashMap<>();

    private final String mName;
    private final List<Callback> mCallbacks = new ArrayList<>();

    public Permission(String name) {
        mName = name;
    }

    public boolean isGranted() {
        return ContextCompat.checkSelfPermission(AndroidUtil.getApplicationContext(), mName)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks the user through the resumed activity; the callback gets the answer. Without an
     * activity to ask through, the answer is Denied.
     */
    public void request(Callback callback) {
        if (isGranted()) {
            callback.onResult(this, Status.Granted);
            return;
        }
        Context context = AndroidUtil.getContext();
        if (!(context instanceof android.app.Activity)) {
            callback.onResult(this, Status.Denied);
            return;
        }
        mCallbacks.add(callback);
        sRequests.put(mName, this);
        ActivityCompat.requestPermissions((android.app.Activity) context, new String[]{mName}, REQUEST_CODE);
    }

    /**
     * Hands the system's answers to the callbacks of the permissions asked for.
     */
    public static void onRequestPermissionsResult(android.app.Activity activity, String[] names, int[] results) {
        for (int i = 0; i < names.length && i < results.length; i++) {
            Permission permission = sRequests.remove(names[i]);
            if (permission == null) continue;
            Status status = results[i] == PackageManager.PERMISSION_GRANTED ? Status.Granted
                    : ActivityCompat.shouldShowRequestPermissionRationale(activity, names[i]) ? Status.Denied
                    : Status.DeniedPermanently;
            List<Callback> callbacks = new ArrayList<>(permission.mCallbacks);
            permission.mCallbacks.clear();
            for (Callback callback : callbacks) callback.onResult(permission, status);
        }
    }
}
