/*
 * Binds rows from a cursor to ClassNotes objects in a list whose rows contain a swipe layout. The
 * base adapter starts with no cursor. For each row, newView inflates the layout once and caches
 * its child views in a ViewHolder kept in the row's tag. bindView then turns the cursor's current
 * row into a ClassNotes and fills the title, assignee, a creator-and-time line and a coloured
 * initial badge. Row taps and delete taps are forwarded, with the bound note, to the fragment's
 * listener. Before a delete is forwarded, refreshList closes the open swipe rows and redraws the
 * list.
 */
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
import com.mibero.apps.discovery.model.ClassNotes;
import com.mibero.apps.discovery.ui.fragments.ClassNotesFragment;
import com.mibero.apps.discovery.util.Util;

import java.util.List;

public class ClassNotesListAdapter extends CursorSwipeAdapter {
    /**
     * Receives row and delete clicks; it is called without a null check, so it must be non-null.
     */
    private ClassNotesFragment.onNoteClickListener onNotesClickListener;
    private String mUserName, mUserType, mUserId;


    public ClassNotesListAdapter(Context context, ClassNotesFragment.onNoteClickListener onNotesClickListener, String mUserName, String mUserType, String mUserId) {
        // With a null cursor the list shows nothing until the base adapter is given a cursor.
        super(context, null, 0);
        this.onNotesClickListener = onNotesClickListener;
        this.mUserName = mUserName;
        this.mUserType = mUserType;
        this.mUserId = mUserId;
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        // The swipe library looks up this id in each row to find its SwipeLayout, so it must match
        // the id the ViewHolder reads from the row layout.
        return R.id.swipe;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // The layout is not attached to the parent here because the list adds the row itself.
        View rowView = LayoutInflater.from(context).inflate(R.layout.message_list_row_layout, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(rowView);
        // The holder is cached in the tag so that bindView on a recycled row reuses these lookups
        // instead of searching the tree again.
        rowView.setTag(viewHolder);
        return rowView;
    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ViewHolder viewHolder = (ViewHolder) view.getTag();
        // The base adapter has already moved the cursor to this row, so the object reflects that
        // row only.
        final ClassNotes note = ClassNotes.contentValueToObject(cursor);
        viewHolder.title
                .setText(note.getClass_notes_title());
        viewHolder.subTitle.setText(note.getAssigned_to());
        viewHolder.info.setText(note.getCreator() + " -"
                + note.getCreation_time());
        // Tapping a row that is swiped open closes it.
        viewHolder.swipe.setClickToClose(true);
        // A title such as "  Algebra " trims to "Algebra", giving the badge "A". A title that is
        // empty after trimming makes charAt throw; the catch logs it, and the recycled badge keeps
        // its previous text and colour.
        try {
            // get the first letter of the note title
            String initial = String.valueOf(note.getClass_notes_title().trim().charAt(0));
            viewHolder.img.setText(initial);
            // Get background drawable object
            GradientDrawable shapeDrawable = (GradientDrawable) viewHolder.img.getBackground();
            // The badge background must be a GradientDrawable for this cast. A colour resource is
            // picked on every bind, so a note's colour can change when its row is redrawn.
            shapeDrawable.setColor(ContextCompat.getColor(context, Util.getRandomColor()));
        } catch (StringIndexOutOfBoundsException e) {
            Log.e(MessageListAdapter.class.getName(), e.getMessage());
        }

        // Listeners are replaced on every bind so a recycled row reports the note it currently
        // shows, not the one it showed before.
        viewHolder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNotesClickListener.onNoteClicked(note);
            }
        });
        viewHolder.deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open swipe rows are closed and the list redrawn before the listener is told to
                // delete the note.
                refreshList();
                onNotesClickListener.onDeleteClicked(note);
            }
        });


    }

    /**
     * Closes each open row by its position from getOpenItems, then asks the list to rebind every
     * visible row from the cursor.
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
     * Holds the row's child views, looked up once when the row is inflated; fields the constructor
     * does not assign stay null.
     */
    public static class ViewHolder {
        public View rowView;
        public LinearLayout row;
        public TextView title;
        public TextView subTitle;
        public TextView tinytext;
        public TextView body;
        public TextView info;
        public TextView img;
        public SwipeLayout swipe;
        public ImageButton imageView;
        public Button deleteImageView;
        public ImageView newMsgIcon;


        public ViewHolder(View rowView) {
            this.rowView = rowView;
            this.img = (TextView) rowView.findViewById(R.id.img);
            this.title = (TextView) rowView.findViewById(R.id.title);
            this.subTitle = (TextView) rowView.findViewById(R.id.subtitle);
            this.body = (TextView) rowView.findViewById(R.id.body_txt);
            this.info = (TextView) rowView.findViewById(R.id.info);
            this.imageView = (ImageButton) rowView.findViewById(R.id.attachedFile);
            this.deleteImageView = (Button) rowView.findViewById(R.id.delete);
            this.newMsgIcon = (ImageView) rowView.findViewById(R.id.new_msg_icon);
            this.swipe = (SwipeLayout) rowView.findViewById(R.id.swipe);
            this.row = (LinearLayout) rowView.findViewById(R.id.row);
        }
    }


}
