/*
 * Shows a grid of Feature items in a RecyclerView. Each cell is inflated from a layout chosen by
 * the caller and filled with the feature's drawable and a string looked up from its title key.
 * Each ViewHolder catches taps on its cell and passes the tapped position to an optional
 * ItemClickListener set after construction; getItem maps that position back to a Feature.
 * setGridData replaces the list contents in place and redraws the grid.
 */
package com.mibero.apps.discovery.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.model.Feature;

import java.util.List;

public class DashboardGridAdapter extends RecyclerView.Adapter<DashboardGridAdapter.ViewHolder> {

    private List<Feature> mGridData;
    private ItemClickListener mClickListener;
    private Context mContext;
    private int layoutResourceId;

    /**
     * The list is kept by reference, so it must be mutable for setGridData, and that method also
     * changes the caller's list.
     */
    public DashboardGridAdapter(Context mContext, int layoutResourceId, List<Feature> mGridData) {
        this.mContext = mContext;
        this.mGridData = mGridData;
        this.layoutResourceId = layoutResourceId;
    }

    public List<Feature> getGridData() {
        return mGridData;
    }

    public void setGridData(List<Feature> mGridData) {
        // The list is cleared before it is filled. Passing the same list returned by getGridData
        // therefore empties it first, and the grid ends up blank.
        this.mGridData.clear();
        this.mGridData.addAll(mGridData);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // LayoutInflater is getting the layout file
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        // layoutResourceId is the layout file to use
        View view = mInflater.inflate(layoutResourceId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // bind the feature at this position
        Feature feature = mGridData.get(position);
        // This is where we set the data
        holder.imageView.setImageDrawable(ContextCompat.getDrawable(mContext,feature.getImage()));
        holder.titleView.setText(mContext.getString(feature.getTitleKey()));

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so no binding happens; getItem and setGridData still
        // use the list directly.
        return mGridData != null ? mGridData.size() : 0;
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public Feature getItem(int position) {
        return mGridData.get(position);
    }

    // implemented by callers to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            // initiate your holder here
            imageView = (ImageView) itemView.findViewById(R.id.grid_image);
            titleView = (TextView) itemView.findViewById(R.id.grid_text);
            // The holder registers itself as the click listener once, when the cell is created,
            // rather than on each bind.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // if there is a subscriber to this event
            // it will be notified.
            if (mClickListener != null) {
                // getAdapterPosition gives the cell's current position, which is -1 (NO_POSITION)
                // while the item is being removed; the listener receives that value unchanged.
                mClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
