/*
 * Shows a horizontal strip of images taken from local file paths. Each path is decoded to a bitmap
 * and passed through ImageCompression.scaleBitmap before display. Each item has a cancel button
 * that reports the item's position to the activity's callback. updateImageAdapter replaces the
 * path list in place and redraws the strip.
 */
package com.mibero.apps.discovery.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.ui.activity.CreateGalleryActivity;
import com.mibero.apps.discovery.util.ImageCompression;

import java.util.ArrayList;
import java.util.List;

public class HorizontalImageAdapter extends RecyclerView.Adapter<HorizontalImageAdapter.MyViewHolder> {

    private List<String> horizontalList;
    private CreateGalleryActivity.onItemClickedInterface onCancel;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageButton cancelBtn;

        public MyViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.image_item);
            cancelBtn = (ImageButton) view.findViewById(R.id.btnCancel);
        }
    }
    /**
     * The list is kept by reference and must be non-null and mutable, since updateImageAdapter
     * clears and refills it.
     */
    public HorizontalImageAdapter(ArrayList<String> horizontalList, CreateGalleryActivity.onItemClickedInterface onCancel) {
        this.horizontalList = horizontalList;
        this.onCancel = onCancel;
    }

    public void updateImageAdapter(ArrayList<String> list){
        // The stored list is cleared before addAll. Passing that same list object would leave the
        // strip empty.
        horizontalList.clear();
        horizontalList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_grid_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The file is decoded again on every bind. decodeFile returns null for a missing or
        // undecodable file, and that null is passed on to scaleBitmap.
        Bitmap imageBitmap = BitmapFactory.decodeFile(horizontalList.get(position));
         holder.imageView.setImageBitmap(ImageCompression.scaleBitmap(imageBitmap));
         holder.cancelBtn.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // The position is fixed at bind time and reported as is; the adapter removes
                 // nothing itself.
                 onCancel.onItemClicked(position);
             }
         });
    }


    @Override
    public int getItemCount() {
        return horizontalList.size();
    }
}
