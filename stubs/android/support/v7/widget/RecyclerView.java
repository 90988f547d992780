/**
 * Stand-in for the android.support.v7.widget list view: a LinearLayout (horizontal unless
 * android:orientation says otherwise) holding one child per adapter item, in order, with no
 * recycling and no scrolling of its own.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {
    private Adapter<?> adapter;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        // LinearLayout starts horizontal and applies android:orientation from attrs when given.
        super(context, attrs);
    }

    /** Drops the old items, attaches the adapter, then creates, binds and adds a child per position. */
    public void setAdapter(Adapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.detach();
        }
        // Items show with no layout manager. The library lays out nothing until one is set.
        removeAllViews();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.attach(this);
        }
    }

    public Adapter<?> getAdapter() {
        return adapter;
    }

    /** The adapter position of a child: its index among the children, or -1 if it is not one. */
    public int getChildAdapterPosition(View child) {
        return indexOfChild(child);
    }

    /** The holder at the position, or null when there is none. */
    public ViewHolder findViewHolderForAdapterPosition(int position) {
        return adapter == null ? null : adapter.holderAt(position);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<VH> holders = new ArrayList<>();
        private RecyclerView attachedView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }

        /** Re-binds every holder of the attached view, adding or dropping children if the count changed. */
        public void notifyDataSetChanged() {
            if (attachedView == null) {
                return;
            }
            int count = getItemCount();
            while (holders.size() > count) {
                attachedView.removeView(holders.remove(holders.size() - 1).itemView);
            }
            // This binds at once, while the library only requests a layout and binds during it.
            for (int position = 0; position < count; position++) {
                if (position < holders.size()) {
                    onBindViewHolder(holders.get(position), position);
                } else {
                    VH holder = onCreateViewHolder(attachedView, 0);
                    onBindViewHolder(holder, position);
                    holders.add(holder);
                    attachedView.addView(holder.itemView);
                }
            }
        }

        void attach(RecyclerView recyclerView) {
            if (attachedView != null && attachedView != recyclerView) {
                attachedView.setAdapter(null);
            }
            holders.clear();
            attachedView = recyclerView;
            onAttachedToRecyclerView(recyclerView);
            notifyDataSetChanged();
        }

        void detach() {
            holders.clear();
            attachedView = null;
        }

        VH holderAt(int position) {
            return position >= 0 && position < holders.size() ? holders.get(position) : null;
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }
}
