/*
 * Binds rows of a notice cursor into swipeable notice-board rows. newView inflates a row and
 * caches its views in a ViewHolder tag. bindView turns the cursor's current row into a Notices
 * object and fills in title, body, author, creation time, an attachment indicator and an active or
 * expired status, then styles unread notices. Swiping to reveal delete is enabled only for a user
 * whose type passes Util.identifyUserType and who created the notice. Row and delete clicks go to
 * the NoticeBoardClickListener; before a delete is reported, open swipe layouts are closed and the
 * list is redrawn.
 */
package com.mibero.apps.discovery.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.CursorSwipeAdapter;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.model.Notices;
import com.mibero.apps.discovery.ui.fragments.NoticeBoardFragment;
import com.mibero.apps.discovery.util.Util;

import java.util.Date;
import java.util.List;

/**
 * This class gets a cursor and returns list rows with custom layout
 * for different parameters like title,subtitle,icon and information.
 */

public class NoticeListAdapter extends CursorSwipeAdapter {
    /**
     * Checked through Util.identifyUserType, both to allow swiping and to decide whether unread
     * styling applies.
     */
    private String mUserType;
    private String mUserId;
    private NoticeBoardFragment.NoticeBoardClickListener onClickListener;


    /**
     * The cursor and flags go straight to CursorSwipeAdapter; the other arguments are only stored
     * for bindView.
     */
    public NoticeListAdapter(Context context, Cursor cursor, int flags, String userType, NoticeBoardFragment.NoticeBoardClickListener onClickListener, String userId) {
        super(context, cursor, flags);
        this.mUserType = userType;
        this.onClickListener = onClickListener;
        this.mUserId = userId;
    }


    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row's swipe layout has the same id, whatever the position.
        return R.id.swipe;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.notice_board_row, parent, false);
        view.setTag(new ViewHolder(view));
        return view;
    }


    /**
     *
     * @param view View to show data
     * @param context Context
     * @param cursor Cursor to get respected data
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // Built fresh from the cursor's current row. The click listeners below capture this object
        // rather than the cursor position.
        final Notices notices = Notices.contentValueToObject(cursor);

        // Null fields are shown blank, so a recycled row keeps no earlier notice's text.
        if (notices.getNotice_title() != null) {
            holder.title.setText(notices.getNotice_title());
        } else {
            holder.title.setText("");
        }

        if (notices.getNotice_body() != null) {
            holder.subTitle.setText(notices.getNotice_body());
        } else {
            holder.subTitle.setText("");
        }
        if (notices.getCreation_time() != null) {
            holder.created_on.setText(notices.getCreation_time());
        } else {
            holder.created_on.setText("");
        }
        String image_path = notices.getImage_path();
        // The attachment button only signals that an image path exists; it gets no click listener
        // here.
        if (image_path != null && !image_path.isEmpty()) {
            holder.imageView.setVisibility(View.VISIBLE);
        } else {
            holder.imageView.setVisibility(View.GONE);
        }
        // The else-if tests the exact opposite condition, so every bind sets swiping one way or
        // the other. Swiping is enabled only when identifyUserType is true and the current user id
        // equals the notice's creator.
        if (!Util.identifyUserType(mUserType) || !mUserId.equals(notices.getCreated_by())) {
            holder.swipe.setSwipeEnabled(false);
        } else if (Util.identifyUserType(mUserType) && mUserId.equals(notices.getCreated_by())) {
            holder.swipe.setSwipeEnabled(true);
        }
        holder.created_by.setText(notices.getCreated_By());
        // The status is set only when both dates are present and the end date parses; otherwise
        // the row shows no status, as its layout does, and keeps none from a recycled notice.
        holder.status.setText("");
        holder.statusLayout.setBackground(null);
        if (notices.getEnd_date() != null && Util.getTodaysDate() != null) {
            Date endDate = Util.convertStringTODate(notices.getEnd_date());
            if (endDate != null) {
                // Date.compareTo returns 1 only when today is strictly later than the end date. So
                // a notice counts as expired after its end date, and is still active when the two
                // dates are equal.
                if (Util.getTodaysDate().compareTo(endDate) == 1) {
                    holder.status.setText(R.string.expired);
                    holder.statusLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                } else {
                    holder.status.setText(R.string.active);
                    holder.statusLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
                }
            }
        }
        // Putting the literal first makes a null read flag count as read. The unread style applies
        // only when the flag is exactly "N" and identifyUserType returns false.
        if ("N".equals(notices.getIs_read())
                && !Util.identifyUserType(mUserType)) {
            holder.title.setTypeface(null, Typeface.BOLD);
            holder.subTitle.setTypeface(null, Typeface.BOLD);
            holder.created_by.setTypeface(null, Typeface.BOLD);
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
            holder.subTitle.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            holder.created_by.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            holder.created_on.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        } else {
            // Both branches set every typeface and color they touch, so a reused row never keeps
            // bold text or unread colors from an earlier notice.
            holder.title.setTypeface(null, Typeface.NORMAL);
            holder.subTitle.setTypeface(null, Typeface.NORMAL);
            holder.created_by.setTypeface(null, Typeface.NORMAL);
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.created_on.setTextColor(ContextCompat.getColor(context, R.color.iron));
            holder.subTitle.setTextColor(ContextCompat.getColor(context, R.color.iron));
            holder.created_by.setTextColor(ContextCompat.getColor(context, R.color.iron));

        }
        holder.row.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickListener.onClick(notices);
            }
        });
        holder.deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every open swipe layout is closed and the list redrawn before the listener is
                // asked to delete the notice captured at bind time.
                refreshList();
                onClickListener.deleteNotice(notices);
            }
        });


    }

    /**
     * This Method is Ensures all the opened swipe
     * layout is in close state  while deleting
     */
    public void refreshList() {
        // getOpenItems comes from the swipe adapter. Each open position is closed one by one,
        // because closeAllItems is overridden below to do nothing.
        List<Integer> currentOpenItems = getOpenItems();
        for (int i = 0; i < currentOpenItems.size(); i++) {
            closeItem(currentOpenItems.get(i));
        }
        notifyDataSetChanged();
    }

    /**
     * Overridden as a no-op so that open items are not all closed
     */
    @Override
    public void closeAllItems() {
    }

    /**
     * Captures views of item of list view and binds it
     * automatically for each item of list view with Ids
     */
    public static class ViewHolder {

        public View rowView;
        public TextView title;
        public TextView subTitle;
        public TextView created_by;
        public TextView created_on;
        public ImageButton imageView;
        public SwipeLayout swipe;
        public Button deleteImageView;
        public LinearLayout row;
        public LinearLayout slider;
        public TextView status;
        public LinearLayout statusLayout;

        /**
         * All lookups run once per inflated row, so bindView only reads these fields.
         */
        public ViewHolder(View view) {


            rowView = view;
            swipe = (SwipeLayout) view.findViewById(R.id.swipe);
            row = (LinearLayout) view.findViewById(R.id.row);
            slider = (LinearLayout) view.findViewById(R.id.slider);
            title = (TextView) view.findViewById(R.id.title);
            subTitle = (TextView) view.findViewById(R.id.subtitle);
            created_by = (TextView) view.findViewById(R.id.created_by);
            created_on = (TextView) view.findViewById(R.id.created_on);
            imageView = (ImageButton) view.findViewById(R.id.attachedFile);
            deleteImageView = (Button) view.findViewById(R.id.delete);
            status = (TextView) view.findViewById(R.id.status);
            statusLayout = (LinearLayout) view.findViewById(R.id.statusLayout);
        }


    }
}
