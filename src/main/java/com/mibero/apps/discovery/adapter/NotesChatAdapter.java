/*
 * Renders a list of Notes as chat bubbles in a ListView. Each row comes from a right-hand layout
 * when the note's creator equals the current user id, and from a left-hand one otherwise. A row
 * shows the description text and the creation time. When the note has an attachment path, it also
 * shows an image view that either loads the picture through Picasso or shows a document icon.
 * Tapping that view passes the note and its attachment type to the listener given to the
 * constructor. The add methods append to the same list that getView reads from.
 */
package com.mibero.apps.discovery.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.model.Discussion;
import com.mibero.apps.discovery.model.Notes;
import com.mibero.apps.discovery.ui.activity.NotesChatActivity;
import com.mibero.apps.discovery.util.ImageFilePath;

import java.util.List;

public class NotesChatAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so the add methods below change the caller's list as well.
     */
    private final List<Notes> chatMessages;
    String mUserId, mSchoolId;
    private Activity mContext;
    private NotesChatActivity.onNotesChatItemClickListener mOnNotesChatItemClickListener;
    /**
     * Shared by every getView call and reassigned for each row, so after a call they point at the
     * views of the most recently built row only.
     */
    TextView msg, time_text;
    ImageView imageView;

    public NotesChatAdapter(Activity context, List<Notes> chatMessages, String mSchoolId, String userId, NotesChatActivity.onNotesChatItemClickListener onNotesChatItemClickListener) {
        this.mContext = context;
        this.chatMessages = chatMessages;
        this.mSchoolId = mSchoolId;
        this.mUserId = userId;
        this.mOnNotesChatItemClickListener = onNotesChatItemClickListener;

    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        int size = 0;
        if (chatMessages != null) {
            size = chatMessages.size();
        }
        return size;
    }

    @Override
    public Notes getItem(int position) {
        Notes message = null;
        if (chatMessages != null) {
            message = chatMessages.get(position);
        }
        return message;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Notes chatMessage = getItem(position);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vi;
        // The side is chosen per note by comparing the current user id with the note's creator. A
        // new view is inflated on each call and convertView is not used.
        if (mUserId.equals(chatMessage.getCreated_by())) {
            vi = inflater.inflate(R.layout.chatt_layout_right, parent, false);
        } else {
            vi = inflater.inflate(R.layout.chatt_laytout_left, parent, false);
        }
        msg = vi.findViewById(R.id.textMsg);
        time_text = vi.findViewById(R.id.time_text);
        imageView = vi.findViewById(R.id.chat_image);

        final String text = chatMessage.getDiscussion_desc();
        String imagePath = chatMessage.getImage_path();
        final String extension;
        String type = "";

        if (imagePath != null && !imagePath.isEmpty()) {
            imageView.setVisibility(View.VISIBLE);
            // Takes the text after the last dot, e.g. "files/a.b.pdf" gives "pdf". With no dot,
            // lastIndexOf gives -1 and the whole path becomes the extension.
            extension = imagePath.substring(imagePath.lastIndexOf(".") + 1);
            if (ImageFilePath.isImageValid(extension)) {
                type = "gallery";
                final String imageUrl = Config.NOTES_ATTACHMENT_VIEW + mSchoolId + "/" + chatMessage.getImage_path();
                // keep this row's view; the shared field is reassigned for later rows
                final ImageView targetView = imageView;
                // First tries Picasso's cache only (NetworkPolicy.OFFLINE). If that fails, onError
                // loads the same URL again with the default policy, which may go to the network.
                Picasso.with(mContext).load(imageUrl).networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.mibero_name)
                        .into(imageView, new Callback() {

                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                                Picasso.with(mContext).load(imageUrl).placeholder(R.drawable.mibero_name).into(targetView);
                            }
                        });

            } else if (ImageFilePath.isDocValid(extension)) {
                type = "document";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    imageView.setImageDrawable(mContext.getDrawable(R.drawable.document));
                } else {
                    imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.document));
                }
            }
            // The type stays empty when the extension is neither a valid image nor a valid
            // document. The click still reports the note, with an empty type.
            final String finalType = type;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnNotesChatItemClickListener.onNotesChatItemClicked(chatMessage, finalType);
                }
            });
        } else {
            imageView.setVisibility(View.GONE);
        }
        msg.setVisibility(View.VISIBLE);
        msg.setText(text);
        time_text.setText(chatMessage.getCreation_time());

        return vi;
    }

    public void add(Discussion chatMessage) {
    }

    public void add(Notes chatMessage) {
        chatMessages.add(chatMessage);
    }

    /**
     * Appends every note of the given list. The adapter is not notified here, so new rows appear
     * only after notifyDataSetChanged is called.
     */
    public void add(List<Notes> chatMessages) {
        this.chatMessages.addAll(chatMessages);
    }
}
