/*
 * Builds a recycler list from a flat entry list: an optional header row, one row per item, and an
 * optional footer row. setItems rebuilds the entries, and getItemViewType reads each entry's type.
 * onCreateViewHolder inflates a plain text row for the header and footer, or a draggable row for
 * items, and onBindViewHolder fills the row from its entry. Item rows pass clicks to the
 * ItemClickedListener and drag-handle presses to the OnDragStartListener.
 */
package cz.dorvezo.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cz.dorvezo.gui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list with a header title, item rows (view type 2) and a footer.
 */
public class ItemAdapter extends DraggableAdapter {
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_ITEM = 2;
    public static final int TYPE_FOOTER = 3;

    public interface ItemData {
        String getValue();

        String getTitle();

        String getDescription();
    }

    public static class Entry {
        public final int type;
        /**
         * data is set only for item rows; text holds the header or footer string and is null for
         * items.
         */
        public final ItemData data;
        public final String text;

        Entry(int type, ItemData data, String text) {
            this.type = type;
            this.data = data;
            this.text = text;
        }
    }

    /**
     * One entry per row: the header, the items, the footer.
     */
    protected final List<Entry> mItems = new ArrayList<>();

    private final Context mContext;
    private final OnDragStartListener mDragStartListener;
    private final String mTitle;
    private final String mFooter;
    private final ItemClickedListener mListener;

    public ItemAdapter(Context context, OnDragStartListener dragStartListener, String title, String footer, ItemClickedListener listener) {
        mContext = context;
        mDragStartListener = dragStartListener;
        mTitle = title;
        mFooter = footer;
        mListener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItems(List<? extends ItemData> items) {
        mItems.clear();
        // A null title or footer leaves that row out. For example, a title, three items and no
        // footer give four entries, with the items at positions 1 to 3.
        if (mTitle != null) mItems.add(new Entry(TYPE_HEADER, null, mTitle));
        for (ItemData item : items) mItems.add(new Entry(TYPE_ITEM, item, null));
        if (mFooter != null) mItems.add(new Entry(TYPE_FOOTER, null, mFooter));
        // The whole list is redrawn because all entries are replaced at once.
        notifyDataSetChanged();
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).type;
    }

    @SuppressLint("ClickableViewAccessibility")
    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        // The header and footer share one text layout, whose root must be a TextView for the cast
        // in onBindViewHolder.
        if (viewType != TYPE_ITEM)
            return new BaseViewHolder(inflater.inflate(R.layout.item_adapter_text, parent, false));

        final DraggableViewHolder holder = createItemViewHolder(inflater.inflate(R.layout.item_adapter_item, parent, false));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, so it follows moves. It counts the header row,
            // so with a title, item i is at position i+1. It is NO_POSITION (-1) when the holder
            // is no longer in the adapter.
            if (mListener != null) mListener.onItemClicked(holder.getAdapterPosition());
        });
        holder.dragHandle.setOnTouchListener((v, event) -> {
            // Only the initial touch starts a drag. Returning false leaves the event to other
            // handlers.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mDragStartListener != null)
                mDragStartListener.onStartDrag(holder);
            return false;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        final Entry entry = mItems.get(position);
        if (entry.type == TYPE_ITEM) {
            // Item rows come from createItemViewHolder, so this holder is a DraggableViewHolder.
            final DraggableViewHolder item = (DraggableViewHolder) holder;
            item.titleView.setText(entry.data.getTitle());
            item.descriptionView.setText(entry.data.getDescription());
        } else {
            ((TextView) holder.itemView).setText(entry.text);
        }
    }

    /**
     * Subclasses can return their own holder type. The item layout must still provide the drag
     * handle, because onCreateViewHolder attaches a touch listener to it.
     */
    protected DraggableViewHolder createItemViewHolder(View itemView) {
        return new DraggableViewHolder(itemView);
    }
}
