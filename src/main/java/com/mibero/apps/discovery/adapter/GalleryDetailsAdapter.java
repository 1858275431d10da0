/*
 * Shows gallery images in a RecyclerView, loading each one from a URL built from the school id and
 * the image's path. Picasso first tries its offline cache only. If that fails, the error callback
 * loads the same URL again without the offline policy, so the network can be used. Tapping an
 * image reports its position to the activity's onImageClicked callback. updateGalleryDetails
 * replaces the shown list with the entries whose state is "P".
 */
package com.mibero.apps.discovery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.model.GallerySlider;
import com.mibero.apps.discovery.ui.activity.GalleryDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class GalleryDetailsAdapter extends RecyclerView.Adapter<GalleryDetailsAdapter.MyViewHolder> {
    private List<GallerySlider> images;
    private String schoolId;
    private Context mContext;
    private GalleryDetailsActivity.onImageClicked onImageClicked;
    /**
     * View holder class
     * */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public MyViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.image_item);
        }
    }

    /**
     * The list is kept by reference and must be mutable, because updateGalleryDetails clears and
     * refills it.
     */
    public GalleryDetailsAdapter(List<GallerySlider> images, String schoolId, Context mContext, GalleryDetailsActivity.onImageClicked onImageClicked) {
        this.images = images;
        this.schoolId = schoolId;
        this.mContext = mContext;
        this.onImageClicked = onImageClicked;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_detail_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        GallerySlider image = images.get(position);
        // A null path shows the placeholder and no click, so a recycled holder keeps neither its
        // old image nor its old click listener.
        if(image.getImage_path() != null) {
            // The URL is the gallery base path followed by the school id and the image path; a
            // null school id becomes the text "null" in that path.
            final String imagePath = "https://www.school-portal.example/attachments/gallery/" + schoolId + "/" + image.getImage_path();
            // The OFFLINE policy restricts this first attempt to Picasso's cache, and the
            // placeholder shows while it loads.
            Picasso.with(mContext).load(imagePath).networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.ic_photo_library).into(holder.imageView,new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    // The retry uses the default policy, so Picasso can fetch the image over the
                    // network.
                    Picasso.with(mContext).load(imagePath).placeholder(R.drawable.ic_photo_library).into(holder.imageView);
                }
            });

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is fixed when the holder is bound and is passed on as is.
                    onImageClicked.onImageClicked(position);
                }
            });
        } else {
            Picasso.with(mContext).cancelRequest(holder.imageView);
            holder.imageView.setImageResource(R.drawable.ic_photo_library);
            holder.imageView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return images.size();
    }


    public void updateGalleryDetails(List<GallerySlider> sliderList) {
        // The shown list is cleared before the filter runs. If sliderList is that same list
        // object, the loop sees it empty and no entries remain.
        images.clear();
        List<GallerySlider> galleriesToShow = new ArrayList<GallerySlider>();
        for(GallerySlider gallerySlider: sliderList){
            // Putting the constant first means a null state is simply skipped. For example, states
            // "P", "D" and null keep only the first entry.
            if("P".equals(gallerySlider.getGallery_state())){
               galleriesToShow.add(gallerySlider);
            }
        }

        images.addAll(galleriesToShow);
        notifyDataSetChanged();
    }


}
