/*
 * RecyclerView adapter that shows a row of colored circles and tracks one selected position.
 * Binding paints each circle and highlights it when its position equals selectedPosition. A tap
 * clears the old highlight through the holder at that position, stores the new position, notifies
 * the selection listener, highlights the tapped circle and then notifies the click listener.
 * selectColor changes the selection from code, notifying only the selection listener and redrawing
 * nothing.
 */
package app.beauty;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elvalia.beautylib.ColorCircle;

@SuppressLint("InflateParams")
public class ColorSwatchAdapter extends RecyclerView.Adapter<ColorSwatchAdapter.ColorViewHolder>
        implements View.OnClickListener {

    public int[] colors;
    public int selectedPosition;
    public OnColorSelectedListener listener;
    public View selectedView;
    public OnColorClickListener clickListener;
    public RecyclerView recyclerView;

    public interface OnColorClickListener {
        void onColorClicked(int position);
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int position);
    }
    /**
     * selectedPosition keeps its default of 0, so the first circle binds highlighted. listener
     * stays null until setOnColorSelectedListener is called, and a tap or selectColor before that
     * throws.
     */
    public ColorSwatchAdapter(int[] colors, OnColorClickListener clickListener,
                              int selectedIndex, boolean shouldShowPremium) {
        this.colors = colors;
        this.clickListener = clickListener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_color_swatch, null);
        ColorViewHolder vh = new ColorViewHolder(v);


        // One adapter instance receives clicks for every item, and onClick recovers the position
        // from the view.
        v.setOnClickListener(this);
        return vh;
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {

        int color = colors[position];
        // Relies on the holder having created fillPaint if the layout did not.
        holder.circle.fillPaint.setColor(color);
        holder.circle.invalidate();
        if (selectedPosition == position) {
            holder.circle.highlighted = true;
        }else{
            holder.circle.highlighted = false;
        }
        // highlighted is assigned on both branches because holders are recycled; a reused circle
        // would otherwise keep an old highlight.
        holder.circle.invalidate();
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    // Provide a reference to the views for each data item
    public static class ColorViewHolder extends RecyclerView.ViewHolder {
        public ColorCircle circle;

        public ColorViewHolder(View v) {
            super(v);
            circle = v.findViewById(R.id.beauty_color_circle);
            // Creating the paint here lets onBindViewHolder call setColor with no null check.
            if (circle.fillPaint == null) {
                circle.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }

        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // onClick needs this reference to map a tapped view to its position and to find the
        // previous holder.
        this.recyclerView = recyclerView;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public void selectColor(int position) {
        this.selectedPosition = position;
        // Only the index and the listener change; no circle is redrawn, so the visible highlight
        // moves only on the next bind or tap.
        this.listener.onColorSelected(selectedPosition);
    }

    @Override
    public void onClick(View v) {
        // getChildAdapterPosition returns -1 (NO_POSITION) for a view being removed, and that
        // value would then reach selectedPosition and both listeners.
        int itemPosition = recyclerView.getChildAdapterPosition(v);

        // This is null when the previously selected item is off screen. Its highlight is then
        // cleared when it is bound again, because selectedPosition no longer matches.
        RecyclerView.ViewHolder oldHolder = recyclerView.findViewHolderForAdapterPosition(selectedPosition);

        if (oldHolder != null) {
            RelativeLayout layout = (RelativeLayout)oldHolder.itemView;
            if (layout != null ) {
                // Assumes the ColorCircle is the first child of the item's RelativeLayout root, as
                // in the inflated layout.
                ColorCircle circle = (ColorCircle)layout.getChildAt(0);
                circle.highlighted = false;
                layout.getChildAt(0).invalidate();
            }
        }

        if (selectedView != null) {
            Log.d("Adapter", "selectedListItem " + itemPosition);
        }


            Log.d("Adapter", "selectedListItem " + itemPosition);
            this.selectedPosition = itemPosition;
            // The selection listener runs before the tapped circle is highlighted and before the
            // click listener, so it sees the new position first.
            this.listener.onColorSelected(selectedPosition);
            RelativeLayout layout = (RelativeLayout)v;
            ColorCircle circle = (ColorCircle)layout.getChildAt(0);
            circle.highlighted = true;
            layout.getChildAt(0).invalidate();
            selectedView = v;


        Log.d("Adapter", "onClick " + itemPosition);
        clickListener.onColorClicked(itemPosition);//pass the position to the interface which handles the click


    }
}
