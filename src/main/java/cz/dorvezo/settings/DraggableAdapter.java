/*
 * Base for adapters whose rows are bound through BaseViewHolder. DraggableViewHolder looks up the
 * title, description and drag handle views of an item row once, when the holder is created.
 * Subclasses supply the data and binding.
 */
package cz.dorvezo.settings;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cz.dorvezo.gui.R;

/**
 * An adapter whose item rows have a title, a description and a drag handle.
 */
public abstract class DraggableAdapter extends RecyclerView.Adapter<DraggableAdapter.BaseViewHolder> {

    public interface ItemClickedListener {
        /**
         * The position is the row's adapter position.
         */
        void onItemClicked(int position);
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class DraggableViewHolder extends BaseViewHolder {
        public final TextView titleView;
        public final TextView descriptionView;
        public final View dragHandle;

        public DraggableViewHolder(@NonNull View itemView) {
            super(itemView);
            // findViewById returns null when the inflated layout lacks the id, so item layouts
            // need title, description and drag_handle views.
            titleView = itemView.findViewById(R.id.title);
            descriptionView = itemView.findViewById(R.id.description);
            dragHandle = itemView.findViewById(R.id.drag_handle);
        }
    }
}
