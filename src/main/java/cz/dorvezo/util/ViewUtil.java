/*
 * Applies the app's font faces to views that libraries build. A snackbar's message gets the
 * regular face at once, and an alert dialog's buttons get the medium face once the dialog is
 * shown.
 */
package cz.dorvezo.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

import cz.dorvezo.app.Application;

/**
 * Applies the app's fonts to views made by libraries.
 */
public final class ViewUtil {
    private ViewUtil() {}

    public static void applyFontToSnackbar(Snackbar snackbar) {
        // Reaches the message view by the material library's own id, because Snackbar offers no
        // typeface setter.
        TextView text = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        text.setTypeface(Application.instance().getFont(Application.FontFace.REGULAR));
    }

    /**
     * Gives the dialog's buttons the app's font when it is shown.
     */
    public static void setDialogShowListener(Dialog dialog) {
        // Buttons exist only after the dialog is shown, so the font is set in the show listener.
        // This replaces any show listener set earlier.
        dialog.setOnShowListener(shown -> {
            // Dialogs that are not appcompat AlertDialogs keep their fonts.
            if (!(shown instanceof AlertDialog)) return;
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                Button button = ((AlertDialog) shown).getButton(which);
                // A button this dialog does not have comes back null and is skipped.
                if (button != null) button.setTypeface(Application.instance().getFont(Application.FontFace.MEDIUM));
            }
        });
    }
}
