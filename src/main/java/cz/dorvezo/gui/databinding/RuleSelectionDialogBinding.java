/*
 * Inflates the rule_selection_dialog layout and holds its root LinearLayout, the title text view
 * and the rule item list, each looked up once by id.
 */
package cz.dorvezo.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cz.dorvezo.gui.R;

/**
 * View binding of layout rule_selection_dialog, in the shape view binding generates.
 */
public final class RuleSelectionDialogBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView title;
    @NonNull
    public final RecyclerView ruleItemList;

    private RuleSelectionDialogBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.title = rootView.findViewById(R.id.title);
        this.ruleItemList = rootView.findViewById(R.id.rule_item_list);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RuleSelectionDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToParent false so that inflate returns the layout's own root and not
        // the parent. The cast to LinearLayout below depends on that root.
        View root = inflater.inflate(R.layout.rule_selection_dialog, parent, false);
        if (attachToParent) parent.addView(root);
        return new RuleSelectionDialogBinding((LinearLayout) root);
    }
}
