/*
 * Shows a list of video records in a RecyclerView, one row each. Every row holds a title, a
 * description, the name of whoever updated it, and a thumbnail that Picasso loads from a URL built
 * around the record's stored id. Row clicks go to one static listener that all adapter instances
 * share, and it receives the adapter position and the clicked view.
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

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.DataObjectHolder> {
    /**
     * Because this is static, setting it once covers every instance and every holder, and the
     * value stays until it is replaced.
     */
    private static itemClickInterface itemClickListener;
    private List<Videos> mVideosArrayList;

    /**
     * The adapter keeps the given list object rather than a copy, so setGridData changes the
     * caller's list as well.
     */
    public VideoListAdapter(List<Videos> videosArrayList) {
        mVideosArrayList = videosArrayList;
    }

    public static void setOnItemClickListener(itemClickInterface myClickListener) {
        itemClickListener = myClickListener;
    }

    public Videos getItem(int position) {
        return mVideosArrayList.get(position);
    }

    public List<Videos> getGridData() {
        return mVideosArrayList;
    }

    @Override
    public int getItemCount() {
        return mVideosArrayList.size();
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself, while the parent is
        // still passed so the layout's own parameters apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trailer_item1, parent, false);
        return new DataObjectHolder(view);

    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        holder.videoName.setText(mVideosArrayList.get(position).getTitle());
        holder.videoDescription.setText(mVideosArrayList.get(position).getDescription());
        holder.videoUpdatedBy.setText(mVideosArrayList.get(position).getUpdated_by());
        Context context = holder.videoImage.getContext();
        // YouTube thumbnail for the stored video id
        String img_url = "http://img.youtube.com/vi/" + mVideosArrayList.get(position).getUrl() + "/default.jpg";
        // Picasso fetches the image in the background and sets it into the view when it arrives,
        // so the row's text shows first.
        Picasso.with(context).load(img_url).into(holder.videoImage);
    }

    /**
     * The list is cleared before addAll runs, so passing in the list returned by getGridData
     * leaves the adapter empty.
     */
    public void setGridData(List<Videos> videos) {
        mVideosArrayList.clear();
        mVideosArrayList.addAll(videos);
        this.notifyDataSetChanged();
    }

    public interface itemClickInterface {
        public void onClick(int position, View view);
    }

    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView videoName;
        TextView videoDescription;
        TextView videoUpdatedBy;
        ImageView videoImage;

        public DataObjectHolder(View itemView) {
            super(itemView);
            videoName = (TextView) itemView.findViewById(R.id.videoName);
            videoDescription = (TextView) itemView.findViewById(R.id.videoDesc);
            videoUpdatedBy = (TextView) itemView.findViewById(R.id.videoUpdatedBy);
            videoImage = (ImageView) itemView.findViewById(R.id.videoImage);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current place in the data, which may differ from
            // the position it had at bind time once items move.
            itemClickListener.onClick(this.getAdapterPosition(), view);
        }
    }
}
