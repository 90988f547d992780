/*
 * RecyclerView adapter for a row of image thumbnails with one selected item, shown by switching
 * between two background resources. When thresholdEnabled is set, items above thresholdPosition
 * get a premium badge. A tap resets the old item's background, stores the new position, notifies
 * the selection listener, marks the tapped view and then notifies the click listener.
 * selectPosition does the same from code without calling the click listener.
 */
package app.beauty;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

@SuppressLint("InflateParams")
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder>
        implements View.OnClickListener {

    public int[] resources;
    public int selectedPosition;
    public OnSelectionListener listener;
    public View selectedView;
    public OnItemClickListener clickListener;

    public RecyclerView recyclerView;
    public int normalBackground, selectedBackground;
    public int thresholdPosition = 100;
    public boolean thresholdEnabled = false;

    public interface OnItemClickListener {
        void onItemClicked(int position);
    }
    public interface OnSelectionListener {
        void onSelectionChanged(int position);
    }
    /**
     * selectedPosition starts at 0, so the first item binds as selected. listener is null until
     * setOnSelectionListener is called, and a tap or selectPosition before that throws.
     */
    public ItemAdapter(int[] resources, OnItemClickListener clickListener,
                       int normalBackground, int selectedBackground, int thresholdPosition, boolean thresholdEnabled) {
        this.resources = resources;
        this.clickListener = clickListener;
        this.normalBackground = normalBackground;
        this.selectedBackground = selectedBackground;
        this.thresholdPosition = thresholdPosition;
        this.thresholdEnabled = thresholdEnabled;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_editor_beauty_thumb, null);
        ItemViewHolder vh = new ItemViewHolder(v);


        // One adapter instance handles clicks for every item, and onClick recovers the position
        // from the view.
        v.setOnClickListener(this);
        return vh;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {

        boolean addPremium = false;
        // Strictly greater: with thresholdPosition 3, positions 4 and up get the badge and
        // position 3 does not.
        if (thresholdEnabled && position > thresholdPosition) {
            addPremium = true;
        }
        int res = resources[position];
        holder.image.setImageResource(res);
        // The badge is cleared on other positions, so a recycled holder does not keep it on a lower
        // position.
        if (addPremium) {
            holder.badge.setImageResource(R.drawable.premium_mark);
        } else {
            holder.badge.setImageDrawable(null);
        }
        // The background is set on both branches, so a recycled holder never keeps the selected
        // look.
        if (selectedPosition == position) {
            holder.itemView.setBackgroundResource(selectedBackground);
        }else{
            holder.itemView.setBackgroundResource(normalBackground);
        }
    }



    @Override
    public int getItemCount() {
        return resources.length;
    }

    // Provide a reference to the views for each data item
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView image, badge;

        public ItemViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.editor_beauty_thumb_image);
            badge = v.findViewById(R.id.editor_beauty_thumb_badge);

        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Kept for onClick and selectPosition, which both look up holders through it, so neither
        // works before the adapter is attached.
        this.recyclerView = recyclerView;
    }

    public void setOnSelectionListener(OnSelectionListener listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Notifies the listener even when the position has not changed.
        this.listener.onSelectionChanged(selectedPosition);
    }

    @Override
    public void onClick(View v) {
        int itemPosition = recyclerView.getChildAdapterPosition(v);

        // This is null when the old item is off screen. That item gets the normal background when
        // it is bound again, because selectedPosition no longer matches.
        RecyclerView.ViewHolder oldHolder = recyclerView.findViewHolderForAdapterPosition(selectedPosition);

        if (oldHolder != null) {
            View view  = oldHolder.itemView;
            if (view != null) {
                view.setBackgroundResource(normalBackground);
            }
        }

            this.selectedPosition = itemPosition;
            this.listener.onSelectionChanged(selectedPosition);
            v.setBackgroundResource(selectedBackground);
            selectedView = v;
            // The click listener runs after the selection listener, so it sees the updated
            // selectedPosition.
            clickListener.onItemClicked(itemPosition);

    }

    public void selectPosition(int position) {
        if (selectedView != null) {
            // Resets whichever view the last tap or call marked, before the new one is looked up.
            selectedView.setBackgroundResource(normalBackground);
        }
        // The holder is looked up by adapter position, so a scrolled list highlights the right item;
        // it is null when that item is off screen.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        selectedView = holder == null ? null : holder.itemView;
        if (selectedView != null) {
            selectedView.setBackgroundResource(selectedBackground);
        }
        // Runs last, so the listener is notified only after the backgrounds are updated.
        setSelectedPosition(position);
    }


}
