/*
 * Shows Videos items in a RecyclerView, each row with title, description, updater and a thumbnail.
 * Picasso loads the thumbnail from an image address built around the item's getUrl value. Row
 * clicks go through a single static itemClickInterface shared by every instance of the adapter,
 * which receives the adapter position and the clicked view.
 */
package com.mibero.apps.discovery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.model.Videos;

import java.util.List;

public class PublicVideoListAdapter extends RecyclerView.Adapter<PublicVideoListAdapter.DataObjectHolder>{

    private List<Videos> mVideosArrayList;

    public PublicVideoListAdapter(List<Videos> videosArrayList){
        mVideosArrayList = videosArrayList;
    }

    /**
     * Static, so the last listener set applies to all instances and lives as long as the class.
     * setOnItemClickListener has to be called before any row is clicked, since onClick calls it
     * directly.
     */
    private static itemClickInterface itemClickListener;

    public interface itemClickInterface {
        void onClick(int position, View v);
    }

    public static void setOnItemClickListener(itemClickInterface itemClickListener) {
        PublicVideoListAdapter.itemClickListener = itemClickListener;
    }

    public Videos getItem(int position) {
        return mVideosArrayList.get(position);
    }

    @Override
    public int getItemCount() {
        return mVideosArrayList.size();
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.trailer_item1, parent, false);

        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {

        holder.videoName.setText(mVideosArrayList.get(position).getTitle());
        holder.videoDescription.setText(mVideosArrayList.get(position).getDescription());
        holder.videoUpdatedBy.setText(mVideosArrayList.get(position).getUpdated_by());
        Context context = holder.videoImage.getContext();
        // getUrl supplies one path segment of the thumbnail address, not a full address.
        String url = "http://img.youtube.com/vi/"+mVideosArrayList.get(position).getUrl()+"/default.jpg";
        Picasso.with(context)
                .load(url)
                .into(holder.videoImage);

    }

    public static class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView videoName,videoDescription,videoUpdatedBy;
        ImageView videoImage;

        public DataObjectHolder(View itemView) {
            super(itemView);

            videoName = (TextView) itemView.findViewById(R.id.videoName);
            videoDescription = (TextView) itemView.findViewById(R.id.videoDesc);
            videoUpdatedBy = (TextView) itemView.findViewById(R.id.videoUpdatedBy);
            videoImage = (ImageView) itemView.findViewById(R.id.videoImage);

            // The holder itself handles clicks on the whole row view, not on a single child.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            // getAdapterPosition gives the row's current index, which can be
            // RecyclerView.NO_POSITION if the item was removed before the click is handled.
            itemClickListener.onClick(getAdapterPosition(),view);
        }

    }

    /**
     * Replaces the contents of the list passed to the constructor in place, so the caller's list
     * changes too, then redraws all rows.
     */
    public void setGridData(List<Videos> videosTypes) {
        mVideosArrayList.clear();
        mVideosArrayList.addAll(videosTypes);
        notifyDataSetChanged();
    }

    public List<Videos> getGridData(){ return mVideosArrayList; }

}
