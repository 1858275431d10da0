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
import com.mibero.apps.discovery.model.Notes;
import com.mibero.apps.discovery.ui.fragments.NotesFragment;
import com.mibero.apps.discovery.util.Util;

import java.util.List;

/**
 * This class gets a cursor and returns list rows with custom layout
 * for different parameters like title,subtitle,icon and information.
 */

public class NotesListAdapter extends CursorSwipeAdapter {
    /**
     * Callback for row taps and delete taps; dereferenced without a null check.
     */
    private NotesFragment.onNoteClickListener onNotesClickListener;
    private String mUserName;
    private String mUserType;
    private String mUserId;

    /**
     * The cursor starts as null and must be supplied later through the CursorAdapter API; the user
     * details are fixed for the adapter's lifetime.
     */
    public NotesListAdapter(Context context, NotesFragment.onNoteClickListener onNotesClickListener, String userName, String userType, String userId) {
        super(context, null, 0);
        this.onNotesClickListener = onNotesClickListener;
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
        // Reuses the message row layout, so ViewHolder fields such as newMsgIcon are bound but
        // never set here.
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
        final Notes note = Notes.contentValueToObject(cursor);

        // Swipe-to-delete is enabled only when the user type is accepted and the note was created
        // by this user. A recycled row always receives an explicit value, since the else-if is the
        // exact complement of the first test. mUserId must be non-null.
        if (!Util.identifyUserType(mUserType) || !mUserId.equals(note.getCreated_by())) {
            holder.swipe.setSwipeEnabled(false);
        } else if (Util.identifyUserType(mUserType) && mUserId.equals(note.getCreated_by())) {
            holder.swipe.setSwipeEnabled(true);
        }

        holder.title.setText(note.getDiscussion_title());
        holder.subTitle.setText(note.getAssigned_to());
        // Rendered as "creator -time", for example "Ravi -10:30", with the dash attached to the
        // time.
        holder.info.setText(note.getCreator()+" -"+note.getCreation_time());
        holder.swipe.setClickToClose(true);

        try {
            // An empty or blank title throws StringIndexOutOfBoundsException and is caught, and
            // the row shows no initial; the cast to GradientDrawable is not covered by that catch.
            String initial = String.valueOf(note.getDiscussion_title().trim().charAt(0));
            holder.img.setText(initial); //Setting text to your TextView
            final GradientDrawable gradientDrawable = (GradientDrawable) holder.img.getBackground();
            gradientDrawable.setColor(ContextCompat.getColor(context, Util.getRandomColor()));
        } catch (StringIndexOutOfBoundsException e) {
            holder.img.setText("");
            Log.e(MessageListAdapter.class.getName(), e.getMessage());
        }


        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNotesClickListener.onNoteClicked(note);
            }
        });
        holder.deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open swipe rows are closed before the delete callback so no row stays open at
                // the vacated position.
                refreshList();
                onNotesClickListener.onDeleteClicked(note);
            }
        });

    }

    /**
     * This Method is Ensures all the opened swipe
     * layout is in close state  while deleting
     */
    public void refreshList() {
        // Each open position is closed individually before the list is redrawn.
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
