/*
 * Unpacks a theme zip into the directory Theme reads from, so a later Theme.reload picks the
 * images up. Each file entry is written under its bare file name and replaces any file with that
 * name.
 */
package cz.dorvezo.theme;

import cz.dorvezo.ali.Log;
import cz.dorvezo.app.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ThemeUtil {
    private static final Log LOG = new Log(ThemeUtil.class);

    private ThemeUtil() {}

    /**
     * Unzips a downloaded theme into PROPERTIES' theme_path; the files land flat in it. Without a
     * zip there is nothing to do.
     */
    public static void extract(File zip) {
        final String path = Application.PROPERTIES.getProperty("theme_path");
        // Returns without doing anything when there is no zip file or no configured theme
        // directory.
        if (zip == null || !zip.isFile() || path == null) return;
        final File directory = new File(path);
        directory.mkdirs();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (entry.isDirectory()) continue;
                // Only the last path segment of the entry is kept: "images/ic_login.png" lands as
                // ic_login.png directly in the theme directory. Files.copy reads just the current
                // entry from the zip stream.
                Files.copy(in, new File(directory, new File(entry.getName()).getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            // Errors are logged, not thrown, and files written before the failure stay in place.
            LOG.error("Cannot extract theme %s: %s", zip, e);
        }
    }
}
