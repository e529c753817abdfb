/*
 * Base activity that records itself in the application as the last resumed activity and clears
 * that record when it is destroyed, so AndroidUtil.getContext can prefer it over the application.
 * It also passes permission results on to Permission after the framework has handled them.
 */
package cz.dorvezo.app;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cz.dorvezo.libsoftphone.permission.Permission;

public class Activity extends AppCompatActivity {

    /**
     * @return the last resumed activity that is not destroyed, or null
     */
    public static Activity getLast() {
        Application application = Application.instance();
        // The null check covers calls made before Application.onCreate has called
        // AndroidUtil.init, when instance() still returns null.
        return application == null ? null : application.mLastActivity;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Application.instance().mLastActivity = this;
    }

    @Override
    protected void onDestroy() {
        // Clears the record only if it still points at this activity, so destroying an older
        // activity after a newer one resumed keeps the newer one.
        if (Application.instance().mLastActivity == this) Application.instance().mLastActivity = null;
        super.onDestroy();
    }

    /**
     * @return the view set as content, or null
     */
    public View getContentView() {
        ViewGroup content = findViewById(android.R.id.content);
        return content == null || content.getChildCount() == 0 ? null : content.getChildAt(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Permission.onRequestPermissionsResult(this, permissions, grantResults);
    }
}
