/*
 * Maps image names to files in the theme directory and resolves drawable references against them,
 * falling back to the app's own drawable resources. reload rebuilds the map from the theme_path
 * property. getDrawable reads the map through the synchronized getImage, so a lookup never sees a
 * half-rebuilt map. Until reload runs the map is empty and every lookup goes to resources.
 */
package cz.dorvezo.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.app.Application;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The images of the theme at PROPERTIES' theme_path, by name without extension.
 */
public class Theme {
    private static final Log LOG = new Log(Theme.class);
    private static final Theme sInstance = new Theme();

    private final Map<String, File> mImages = new HashMap<>();

    public static Theme instance() {
        return sInstance;
    }

    public synchronized void reload() {
        mImages.clear();
        final String path = Application.PROPERTIES.getProperty("theme_path");
        // A missing property or a path that is not a readable directory yields null, which leaves
        // the map empty.
        final File[] files = path == null ? null : new File(path).listFiles();
        if (files != null) {
            // The regex strips only the last extension: "ic_login.png" becomes "ic_login" and
            // "a.b.png" becomes "a.b". When two files share a base name, the one later in the
            // listing replaces the earlier one.
            for (File file : files) mImages.put(file.getName().replaceFirst("\\.[^.]*$", ""), file);
        }
        LOG.info("Theme loaded from %s: %d images", path, mImages.size());
    }

    private synchronized File getImage(String name) {
        return mImages.get(name);
    }

    /**
     * @param reference "@name"
     * @return the theme's image of that name, else the drawable resource of that name, else null
     */
    public static Drawable getDrawable(String reference) {
        // The leading @ is optional, so "@ic_login" and "ic_login" resolve alike.
        final String name = reference.startsWith("@") ? reference.substring(1) : reference;
        final File image = instance().getImage(name);
        // A theme image takes precedence over a bundled drawable of the same name.
        if (image != null) return Drawable.createFromPath(image.getPath());
        final Context context = AndroidUtil.getApplicationContext();
        // getIdentifier returns 0 when no drawable has that name, and that case returns null.
        final int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }
}
