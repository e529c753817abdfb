package cz.dorvezo.settings;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told when the drag handle of a row is pressed, so that the row can be dragged.
 */
public interface OnDragStartListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
