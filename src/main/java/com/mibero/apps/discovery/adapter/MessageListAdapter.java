package com.mibero.apps.discovery.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.CursorSwipeAdapter;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.model.Messages;
import com.mibero.apps.discovery.ui.fragments.MyWallFragment;
import com.mibero.apps.discovery.util.Util;

import java.util.List;

/**
 * This class gets a cursor and returns list rows with custom layout
 * for different parameters like title,subtitle,icon and information.
 */

public class MessageListAdapter extends CursorSwipeAdapter {
    /**
     * Callback for row taps and delete taps; dereferenced without a null check in both click
     * handlers.
     */
    private MyWallFragment.onMessageClickListener onMessageClickListener;
    private String mUserName;
    private String mUserType;
    private String mUserId;

    /**
     * The cursor starts as null, so no rows show until one is supplied through the CursorAdapter
     * API; the user name, type and id are fixed for the adapter's lifetime.
     */
    public MessageListAdapter(Context context, MyWallFragment.onMessageClickListener onListClickListener, String userName, String userType, String userId) {
        super(context, null, 0);
        this.onMessageClickListener = onListClickListener;
        this.mUserName = userName;
        this.mUserType = userType;
        this.mUserId = userId;
    }

    /**
     * @param position : position of the item
     * @return always R.id.swipe
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    /**
     * called when every time a new item creates and we instantiate
     * a ViewHolder object
     *
     * @param context the context in which this adapter is used
     * @return the inflated row view with its ViewHolder set as tag
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.message_list_row_layout, parent, false);
        view.setTag(new ViewHolder(view));
        return view;
    }

    /**
     * called when every time a new item creates and to bind views we use it
     *
     * @param view row view holding the ViewHolder as tag
     */
    @Override
    public void bindView(View view, final Context context, final Cursor cursor) {

        final ViewHolder holder = (ViewHolder) view.getTag();
        final Messages messages = Messages.contentValueToObject(cursor);


        // The unread dot shows only when the latest message id differs from the last seen id and
        // the latest sender is not this user, so the user's own replies never mark a thread
        // unread. Both ids and the sender must be non-null or this throws.
        if (!messages.getLatest_Message_ID().equals(messages.getLast_seen_msg_id())
                && !messages.getLatest_message_from().trim().equals(mUserName.trim())
                ) {
            holder.newMsgIcon.setVisibility(View.VISIBLE);
        } else {
            holder.newMsgIcon.setVisibility(View.GONE);
        }
        // Swipe-to-delete is enabled only for user types that Util.identifyUserType accepts; the
        // else branch is needed because recycled rows keep their previous swipe state.
        if (Util.identifyUserType(mUserType)) {
            holder.swipe.setSwipeEnabled(true);
        } else {
            holder.swipe.setSwipeEnabled(false);
        }

        holder.swipe.setClickToClose(true);
        holder.title.setText(messages.getMessage_subject());
        // Shows as "sender:body", for example "Anna:See you at 9", with no space after the colon.
        holder.subTitle.setText(messages.getLatest_message_from() + ":" + messages.getMessage_body());
        holder.info.setText(messages.getCreation_time());
        try {
            // An empty or all-whitespace subject makes charAt(0) throw
            // StringIndexOutOfBoundsException, which is caught below; the row then shows no
            // initial.
            String initial = String.valueOf(messages.getMessage_subject().trim().charAt(0));
            holder.img.setText(initial); //Setting text to your TextView
            // The cast assumes the layout gives img a GradientDrawable background; any other
            // drawable throws ClassCastException, which is not caught.
            final GradientDrawable gradientDrawable = (GradientDrawable) holder.img.getBackground();
            gradientDrawable.setColor(ContextCompat.getColor(context, Util.getRandomColor()));
        } catch (StringIndexOutOfBoundsException e) {
            holder.img.setText("");
            Log.e(MessageListAdapter.class.getName(), e.getMessage());
        }
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMessageClickListener.onMessageClicked(messages);
            }
        });
        holder.deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open swipe rows are closed before the delete callback runs so no row stays open
                // at the position the deleted item leaves.
                refreshList();
                onMessageClickListener.onDeleteClicked(messages);
            }
        });

    }

    /**
     * This Method is Ensures all the opened swipe
     * layout is in close state  while deleting
     */
    public void refreshList() {
        // Closing each open item by position, then notifying, redraws every row in its closed
        // state.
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
        public TextView img;
        public TextView title;
        public TextView subTitle;
        public TextView tinytext;
        public TextView body;
        public TextView info;
        public ImageView newMsgIcon;
        public ImageButton imageView;
        public SwipeLayout swipe;
        public Button deleteImageView;
        public LinearLayout row;

        public ViewHolder(View view) {


            rowView = view;
            // Fields with no matching view in the layout are left null; tinytext is never
            // assigned.
            img = (TextView) view.findViewById(R.id.img);
            title = (TextView) view.findViewById(R.id.title);
            subTitle = (TextView) view.findViewById(R.id.subtitle);
            body = (TextView) view.findViewById(R.id.body_txt);
            info = (TextView) view.findViewById(R.id.info);
            imageView = (ImageButton) view.findViewById(R.id.attachedFile);
            deleteImageView = (Button) view.findViewById(R.id.delete);
            newMsgIcon = view.findViewById(R.id.new_msg_icon);
            swipe = (SwipeLayout) view.findViewById(R.id.swipe);
            row = (LinearLayout) view.findViewById(R.id.row);
        }


    }

}
