/*
 * Fills a swipeable list of class alerts from a database cursor. newView inflates each row once
 * and caches its child views in a ViewHolder on the row's tag. bindView then reads the cursor's
 * current row into a ClassAlerts and rewrites every text, colour and visibility, because rows are
 * recycled. The user type and user id given at construction decide whose name the sender line
 * shows, whether a row can be swiped open to reveal delete, and whether unread styling applies.
 * Row taps and delete presses go to the fragment's AlertClickListener.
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
import com.mibero.apps.discovery.config.UserType;
import com.mibero.apps.discovery.model.ClassAlerts;
import com.mibero.apps.discovery.ui.fragments.ClassAlertFragment;
import com.mibero.apps.discovery.util.Util;

import java.util.Date;
import java.util.List;

public class AlertsAdapter extends CursorSwipeAdapter {


    /**
     * Compared with UserType values and passed to Util.identifyUserType to choose the sender text,
     * swipe access and unread styling.
     */
    private String mUserType;
    private ClassAlertFragment.AlertClickListener onClickListener;
    /**
     * Matched against each alert's creator. A row can be swiped only when the alert is this user's
     * own and Util.identifyUserType accepts the user type.
     */
    private String mUserId;

    public AlertsAdapter(Context context, Cursor c, int flags, String type, ClassAlertFragment.AlertClickListener onClickListener, String userId) {
        super(context, c, flags);
        this.mUserType = type;
        this.onClickListener = onClickListener;
        this.mUserId = userId;
    }

    /**
     * Tells the swipe library which view in each row is the SwipeLayout it tracks for opening and
     * closing, so every row layout must contain that id.
     */
    @Override
    public int getSwipeLayoutResourceId(int i) {
        return R.id.swipe;
    }

    @Override
    public void closeAllItems() {

    }

    /*
    * Method is responsible for creating new row layout
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {


        // The row is inflated with the parent for layout params but not attached, since the list
        // attaches rows itself. The holder on the tag lets bindView skip the id lookups.
        View rowView = LayoutInflater.from(context).inflate(R.layout.alert_list_row_layout, viewGroup, false);
        rowView.setTag(new AlertsAdapter.ViewHolder(rowView));

        return rowView;
    }

    /*
    *  method is responsible for data and events
     */
    @Override
    public void bindView(View view, final Context context, Cursor cursor) {

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // get values for row
        final ClassAlerts alerts = ClassAlerts.contentValueToObject(cursor); // get select row

        // getting values from selected cursor
        viewHolder.rowView.setVisibility(View.VISIBLE); // set visibility
        viewHolder.title.setText(alerts.getAlert_title());
        viewHolder.subTitle.setText(alerts.getAlert_body());

        // Parents see the author's first and last name joined by a space. Every other user type
        // sees the assigned_to value.
        if (UserType.Parent.getValue().equalsIgnoreCase(mUserType)) {
            viewHolder.created_by.setText(alerts.getFirst_name() + " " + alerts.getLast_name());
        } else {
            viewHolder.created_by.setText(alerts.getAssigned_to());
        }

        // With no creation time the date is shown blank, so a recycled row keeps no earlier date.
        if (alerts.getCreation_time() != null) {
            viewHolder.created_on.setText(alerts.getCreation_time());
        } else {
            viewHolder.created_on.setText("");
        }

        // The attachment icon shows only for a non-null, non-empty image path. GONE also removes
        // the space it would take up.
        if (alerts.getImage_path() != null && !alerts.getImage_path().isEmpty()) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imageView.setVisibility(View.GONE);
        }

        // Both branches set the flag, so a recycled row that was swipeable cannot stay swipeable
        // for another user's alert.
        if (Util.identifyUserType(mUserType) && mUserId.equals(alerts.getCreated_by())) {
            viewHolder.swipe.setSwipeEnabled(true);
        } else {
            viewHolder.swipe.setSwipeEnabled(false);
        }
        // Tapping an opened row's surface closes it again.
        viewHolder.swipe.setClickToClose(true);

        // Status is set only for an end date that parses. A missing or unparseable date shows no
        // status, as the layout does, and keeps none from a recycled row.
        viewHolder.status.setText("");
        viewHolder.statusLayout.setBackground(null);
        if (alerts.getEnd_date() != null && !alerts.getEnd_date().isEmpty()) {
            Date endDate = Util.convertStringTODate(alerts.getEnd_date());
            if (endDate != null) {
                // Date.compareTo returns 1 only when today is strictly after the end date, and
                // only then is the alert marked expired. An equal or later end date shows as
                // active.
                if (Util.getTodaysDate().compareTo(endDate) == 1) {
                    viewHolder.status.setText(R.string.expired);
                    viewHolder.statusLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                } else {
                    viewHolder.status.setText(R.string.active);
                    viewHolder.statusLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
                }
            }
        }

        // Bold, coloured text marks an alert still flagged "N", and only for user types that
        // Util.identifyUserType rejects. The else branch resets the styling so a recycled row does
        // not keep it.
        if ("N".equals(alerts.getIsRead()) && !Util.identifyUserType(mUserType)) {
            viewHolder.title.setTypeface(null, Typeface.BOLD);
            viewHolder.subTitle.setTypeface(null, Typeface.BOLD);
            viewHolder.created_by.setTypeface(null, Typeface.BOLD);

            viewHolder.title.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
            viewHolder.subTitle.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            viewHolder.created_by.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            viewHolder.created_on.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        } else {
            viewHolder.title.setTypeface(null, Typeface.NORMAL);
            viewHolder.subTitle.setTypeface(null, Typeface.NORMAL);
            viewHolder.created_by.setTypeface(null, Typeface.NORMAL);
            viewHolder.title.setTextColor(ContextCompat.getColor(context, R.color.black));
            viewHolder.created_on.setTextColor(ContextCompat.getColor(context, R.color.iron));
            viewHolder.subTitle.setTextColor(ContextCompat.getColor(context, R.color.iron));
            viewHolder.created_by.setTextColor(ContextCompat.getColor(context, R.color.iron));
        }

        // Listeners are set again on every bind so they capture this row's alert, not the alert
        // from the row's earlier use.
        viewHolder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(alerts);
            }
        });
        viewHolder.deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open swipe rows are closed and the list redrawn before the delete callback is
                // passed the alert.
                refreshList();
                onClickListener.deleteAlert(alerts);
            }
        });
    }

    /**
     * Closes every row the swipe library reports as open, then asks the list to redraw.
     */
    public void refreshList() {
        List<Integer> items = getOpenItems();
        for (int i = 0; i < items.size(); i++) {
            closeItem(items.get(i));
        }
        notifyDataSetChanged();
    }


    // class maintains the views for the row
    public static class ViewHolder {
        public SwipeLayout swipe;
        public ImageButton imageView;
        public LinearLayout slider, row;
        public TextView tinytext, title, subTitle, created_by, created_on, status;
        public View rowView;
        public Button deleteImageView;
        public LinearLayout statusLayout;

        /**
         * Each child is looked up once by id. If the row layout lacks an id, findViewById returns
         * null for that field.
         */
        public ViewHolder(View rowView) {

            this.rowView = rowView;

            swipe = (SwipeLayout) rowView.findViewById(R.id.swipe);
            row = (LinearLayout) rowView.findViewById(R.id.row);
            slider = (LinearLayout) rowView.findViewById(R.id.slider);
            title = (TextView) rowView.findViewById(R.id.title);
            subTitle = (TextView) rowView.findViewById(R.id.subtitle);
            created_by = (TextView) rowView.findViewById(R.id.created_by);
            tinytext = (TextView) rowView.findViewById(R.id.title);
            created_on = (TextView) rowView.findViewById(R.id.created_on);
            imageView = (ImageButton) rowView.findViewById(R.id.attachedFile);
            deleteImageView = (Button) rowView.findViewById(R.id.delete);
            status = (TextView) rowView.findViewById(R.id.status);
            statusLayout = (LinearLayout) rowView.findViewById(R.id.statusLayout);
        }
    }
}
