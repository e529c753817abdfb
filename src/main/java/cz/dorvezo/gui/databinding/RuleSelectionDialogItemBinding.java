/*
 * Wraps the inflated rule_selection_dialog_item row, whose root view is itself the title TextView,
 * so inflate creates the view and hands it to the private constructor.
 */
package cz.dorvezo.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.dorvezo.gui.R;

/**
 * View binding of layout rule_selection_dialog_item, in the shape view binding generates.
 */
public final class RuleSelectionDialogItemBinding {
    @NonNull
    private final TextView rootView;
    @NonNull
    public final TextView ruleTitle;

    private RuleSelectionDialogItemBinding(@NonNull TextView rootView) {
        this.rootView = rootView;
        // The layout's root is the title text view, so both fields hold the same view.
        this.ruleTitle = rootView;
    }

    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static RuleSelectionDialogItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated unattached and added afterwards, so the root returned is the row
        // itself. When attachToParent is true, parent must be non-null.
        View root = inflater.inflate(R.layout.rule_selection_dialog_item, parent, false);
        if (attachToParent) parent.addView(root);
        // The cast requires the layout's root to be a TextView; any other root throws
        // ClassCastException.
        return new RuleSelectionDialogItemBinding((TextView) root);
    }
}
