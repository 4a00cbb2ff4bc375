/*
 * Keeps two lists: allItems holds every row, and visibleItems holds the rows the RecyclerView
 * shows. refresh() rebuilds visibleItems whenever setItems or toggle changes which headers are
 * open. HeaderViewHolder turns a tap into toggle() on the tapped row and sets its arrow from the
 * shared expanded list. Subclasses create and bind the row views by switching on getItemViewType,
 * which returns each row's ItemType unchanged.
 */
package com.cyderel.mobile.mobilesecurity.mdl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A flat list whose TYPE_HEADER rows open and close the rows below them. Rows of a type above
 * TYPE_HEADER are the children of the header before them and start hidden; the other rows are
 * always shown. MODE_ACCORDION keeps one header open at a time.
 */
public abstract class ExpandableRecyclerAdapter<T extends ExpandableRecyclerAdapter.ListItem> extends RecyclerView.Adapter<ExpandableRecyclerAdapter.ViewHolder> {

    public static final int TYPE_HEADER = 1000;
    public static final int MODE_NORMAL = 0;
    public static final int MODE_ACCORDION = 1;

    protected Context mContext;
    protected List<T> allItems = new ArrayList<>();
    protected List<T> visibleItems = new ArrayList<>();
    /**
     * Holds the headers that are open now, matched with equals, which for ListItem is identity
     * unless T overrides it.
     */
    private final List<T> expanded = new ArrayList<>();
    private int mode = MODE_NORMAL;

    public ExpandableRecyclerAdapter(Context context) {
        mContext = context;
    }

    public static class ListItem {
        public int ItemType;

        public ListItem(int itemType) {
            ItemType = itemType;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }

    /** A header row: a tap opens or closes its children, the arrow shows which. */
    public class HeaderViewHolder extends ViewHolder {
        public ImageView arrow;

        public HeaderViewHolder(View view, ImageView arrow) {
            super(view);
            this.arrow = arrow;
            view.setOnClickListener(v -> {
                // NO_POSITION comes back while the holder's position is not yet known after a
                // change, so such a tap is dropped.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    toggle(visibleItems.get(position));
                }
            });
        }

        public void bind(int position) {
            if (arrow != null) {
                arrow.setRotation(expanded.contains(visibleItems.get(position)) ? 90 : 0);
            }
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** A null list shows nothing. */
    public void setItems(List<T> items) {
        // The list is kept as given, not copied, and every header starts closed again.
        allItems = items == null ? new ArrayList<>() : items;
        expanded.clear();
        refresh();
    }

    public void toggle(T header) {
        if (header.ItemType != TYPE_HEADER) {
            return;
        }
        // remove() returns true when the header was open, so a second tap closes it. In accordion
        // mode, with A open, tapping B clears A and leaves only B open.
        if (expanded.remove(header)) {
            refresh();
            return;
        }
        if (mode == MODE_ACCORDION) {
            expanded.clear();
        }
        expanded.add(header);
        refresh();
    }

    private void refresh() {
        visibleItems = new ArrayList<>();
        boolean open = false;
        for (T item : allItems) {
            // Any row not above TYPE_HEADER sets open from its own state. Since expanded only ever
            // holds headers, a plain row closes the group, and children that follow it stay
            // hidden. Example: [H1, c, c, H2, c] with H2 open shows [H1, H2, c].
            if (item.ItemType <= TYPE_HEADER) {
                open = expanded.contains(item);
                visibleItems.add(item);
            } else if (open) {
                visibleItems.add(item);
            }
        }
        notifyDataSetChanged();
    }

    protected View inflate(int resourceID, ViewGroup viewGroup) {
        return LayoutInflater.from(mContext).inflate(resourceID, viewGroup, false);
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return visibleItems.get(position).ItemType;
    }
}
