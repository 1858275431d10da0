/*
 * Shows class notes as a chat thread, with notes created by the current user in the right-hand
 * layout and others in the left. Each row shows the note text and creation time. When the note has
 * an attachment, it also shows an image thumbnail or a document icon, chosen by file extension.
 * Tapping the attachment passes the note and its type to the activity's listener, and the school
 * id is used to build the image URL. As in the chat adapters, the list is held by reference and
 * add does not redraw.
 */
package com.mibero.apps.discovery.adapter;

import android.app.Activity;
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
import com.mibero.apps.discovery.model.ClassNotes;
import com.mibero.apps.discovery.model.Discussion;
import com.mibero.apps.discovery.ui.activity.ClassNotesChatActivity;
import com.mibero.apps.discovery.util.ImageFilePath;

import java.util.List;

/**
 * Adapter for showing notes in chat format(Discussion)
 */
public class ClassNotesChatAdapter extends BaseAdapter {

	private final List<ClassNotes> chatMessages;
	private Activity mContext;
    TextView msg;
    TextView time_text;
    ImageView imageView;
    String mSchoolId;
    String mUserId;
    private ClassNotesChatActivity.onNotesChatItemClickListener mOnNotesChatItemClickListener;

	public ClassNotesChatAdapter(Activity activity, List<ClassNotes> chatMessages, String schoolId, String userId, ClassNotesChatActivity.onNotesChatItemClickListener listener) {
	    this.mContext = activity;
		this.chatMessages = chatMessages;
        this.mSchoolId = schoolId;
        this.mUserId = userId;
        this.mOnNotesChatItemClickListener = listener;
	}

	@Override
	public int getCount() {
		if (null != chatMessages) {
			return chatMessages.size();
		} else {
			return 0;
		}
	}

	@Override
	public ClassNotes getItem(int position) {
		if (null != chatMessages) {
			return chatMessages.get(position);
		} else {
			return null;
		}
	}

	public void add(Discussion discussion) {
	}

	public void add(ClassNotes chatMessage) {
		chatMessages.add(chatMessage);
	}

	public void add(List<ClassNotes> chatMessages) {
		this.chatMessages.addAll(chatMessages);
	}


	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


        final ClassNotes chatMessage = getItem(position);


        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // A fresh layout is inflated on every call, so a row never reuses a bubble from the other
        // side.
        if ((mUserId.equals(chatMessage.getCreated_by()))) {
            convertView = mInflater.inflate(R.layout.chatt_layout_right, parent, false);
        } else {
            convertView = mInflater.inflate(R.layout.chatt_laytout_left, parent, false);
        }


        msg = (TextView) convertView.findViewById(R.id.textMsg);
        time_text = (TextView) convertView.findViewById(R.id.time_text);
        imageView = (ImageView) convertView.findViewById(R.id.chat_image);
        String message = chatMessage.getClass_notes_desc();
        final String image_path = chatMessage.getImage_path();
        String fileType = "";
        if (image_path != null && !image_path.isEmpty()) {
            imageView.setVisibility(View.VISIBLE);
            // The extension is the text after the last dot. For example, "week2.pdf" gives "pdf",
            // and a path with no dot gives the whole path.
            String ext = image_path.substring(image_path.lastIndexOf(".") + 1);
            // Images get the type "gallery" and documents get "document". Any other extension
            // leaves the type empty, but the view stays visible and the click listener is still
            // set.
            if (ImageFilePath.isImageValid(ext)) {
                fileType = "gallery";
                // The image URL is the notes attachment base, then the school id, a slash, and the
                // stored path.
                final String imagePath = Config.NOTES_ATTACHMENT_VIEW + mSchoolId + "/" + chatMessage.getImage_path();
                // keep this row's view; the shared field is reassigned for later rows
                final ImageView targetView = imageView;
                // try the cached copy first, fall back to the network on failure
                Picasso.with(mContext)
                        .load(imagePath)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.mibero_name)
                        .into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                // The retry drops the offline-only policy so Picasso can fetch
                                // from the network. It loads into targetView, the view captured
                                // for this row.
                                Picasso.with(mContext)
                                        .load(imagePath)
                                        .placeholder(R.drawable.mibero_name)
                                        .into(targetView);
                            }
                        });

            } else if (ImageFilePath.isDocValid(ext)) {
                fileType = "document";
                // Context.getDrawable(int) exists only from Lollipop onward, so older versions go
                // through Resources.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    imageView.setImageDrawable(mContext.getDrawable(R.drawable.document));
                } else {
                    imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.document));
                }

            }
            // Copied to a final local so the anonymous listener can capture it.
            final String finalType = fileType;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnNotesChatItemClickListener.onNotesChatItemClicked(chatMessage, finalType);
                }
            });
        } else {
            imageView.setVisibility(View.GONE);
        }
        // The note text is always shown, unlike the chat adapters, which hide the literal string
        // "null".
        msg.setVisibility(View.VISIBLE);
        msg.setText(message);
        time_text.setText(chatMessage.getCreation_time());
		return convertView;
	}

}
