/*
 * Binds cursor rows to Gallery objects in a list whose rows contain a swipe layout. Each row shows
 * the gallery's title and a thumbnail loaded by Picasso, first from its offline cache and then, if
 * that fails, from the network. A row tap hands the Gallery to the fragment listener's
 * onGalleryItemClicked. A delete tap first runs refreshList, which closes open swipe rows and
 * redraws the list, then calls deleteGalleryItem. Swiping by gesture is turned off on every bound
 * row, while click-to-close stays on.
 */
package com.mibero.apps.discovery.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.CursorSwipeAdapter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.model.Gallery;
import com.mibero.apps.discovery.ui.fragments.GalleryFragment;

import java.util.List;

public class GalleryListAdapter extends CursorSwipeAdapter {
    private Context mContext;
    /**
     * Receives row and delete clicks; it is called without a null check, so it must be set.
     */
    public GalleryFragment.onGalleryItemClickListener onGalleryItemClickListener;
    private String mUserId, mUserType;



    public GalleryListAdapter(Context context, GalleryFragment.onGalleryItemClickListener onGalleryItemClickListener, String userId, String userType) {
        // With a null cursor the list stays empty until the base adapter is given a cursor.
        super(context, null, 0);
        this.mContext = context;
        this.onGalleryItemClickListener = onGalleryItemClickListener;
        this.mUserType = userType;
        this.mUserId = userId;
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        // The swipe library looks up this id in each row, so it must match the SwipeLayout id the
        // ViewHolder reads.
        return R.id.swipe;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View rowView = LayoutInflater.from(context).inflate(R.layout.gallery_list_row_layout, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(rowView);
        // The holder is cached in the tag so that bindView on a recycled row reuses these lookups.
        rowView.setTag(viewHolder);
        return rowView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ViewHolder viewHolder = (ViewHolder) view.getTag();
        // The cursor is already positioned on this row by the base adapter.
        final Gallery gallery = Gallery.contentValueToObject(cursor);
        viewHolder.title.setText(gallery.getGallery_title());
        // The thumbnail URL is built from the row's own school id and thumbnail name, so rows from
        // different schools resolve to different folders.
        final String imagePath = "https://www.school-portal.example/attachments/gallery/" + gallery.getSchool_id() + "/" + gallery.getThumb_image();
        // The first attempt reads only Picasso's cache, and the gallery placeholder shows
        // meanwhile.
        Picasso.with(mContext).load(imagePath).networkPolicy(NetworkPolicy.OFFLINE)
                .placeholder(R.drawable.gallery_landing).into(viewHolder.galleryThumbnail,new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {
                // The cache miss is retried with the default policy, so the network can be used,
                // and the same placeholder is kept.
                Picasso.with(mContext).load(imagePath).placeholder(R.drawable.gallery_landing).into(viewHolder.galleryThumbnail);
            }
        });

        // Listeners are replaced on every bind so a recycled row reports the gallery it currently
        // shows.
        viewHolder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGalleryItemClickListener.onGalleryItemClicked(gallery);
            }
        });
        viewHolder.deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open swipe rows are closed and the list redrawn before the delete is handed to
                // the listener.
                refreshList();
                onGalleryItemClickListener.deleteGalleryItem(gallery);
            }
        });

        // Swiping is disabled on every bind, so recycled rows also never open by gesture.
        viewHolder.swipe.setSwipeEnabled(false);
        viewHolder.swipe.setClickToClose(true);
    }

    /**
     * Closes each open row by its position from getOpenItems, then rebinds the visible rows from
     * the cursor.
     */
    public void refreshList() {
        List<Integer> openItems = getOpenItems();
        for (int i = 0; i < openItems.size(); i++) {
            closeItem(openItems.get(i));
        }
        notifyDataSetChanged();
    }

    @Override
    public void closeAllItems() {

    }

    /**
     * Holds child views looked up once at inflation; fields the constructor does not assign stay
     * null.
     */
    static class ViewHolder {
        public View rowView;
        public TextView title;
        public TextView subTitle;
        public TextView created_on;
        public TextView created_by;
        public SwipeLayout swipe;
        public ImageButton imageView;
        public Button deleteImageView;
        public ImageView galleryThumbnail;

        public ViewHolder(View rowView) {
            this.rowView = rowView;
            this.swipe = (SwipeLayout) rowView.findViewById(R.id.swipe);
            this.title = (TextView) rowView.findViewById(R.id.title);
            this.imageView = (ImageButton) rowView.findViewById(R.id.attachedFile);
            this.deleteImageView = (Button) rowView.findViewById(R.id.delete);
            this.galleryThumbnail = (ImageView) rowView.findViewById(R.id.galleryThumb);
        }
    }

}
