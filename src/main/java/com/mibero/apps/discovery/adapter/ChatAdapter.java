/*
 * Lists chat messages as bubbles, placed right or left depending on whether the message is the
 * user's own. The list is held by reference, so the add methods append to the caller's list, and a
 * null list gives a count of zero. getView shows the text and time. When the message has an
 * attachment path, it also shows a document icon that opens the attachment URL in a web view.
 */
package com.mibero.apps.discovery.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.model.ChatMessage;
import com.mibero.apps.discovery.model.Discussion;
import com.mibero.apps.discovery.util.Util;

import java.util.List;

public class ChatAdapter extends BaseAdapter {

	private final List<ChatMessage> chatMessages;
	private Activity context;
    /**
     * Reassigned on every getView call, so they hold only the views of the last row built.
     */
    TextView msg;
    TextView time_text;


	public ChatAdapter(Activity context, List<ChatMessage> chatMessages) {
	    this.context = context;
		this.chatMessages = chatMessages;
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
	public ChatMessage getItem(int position) {
		if (null != chatMessages) {
			return chatMessages.get(position);
		} else {
			return null;
		}
	}

	public void add(Discussion discussion) {
	}

	/**
	 * Appends only. No redraw happens until notifyDataSetChanged is called.
	 */
	public void add(ChatMessage chatMessage) {
		chatMessages.add(chatMessage);
	}

	public void add(List<ChatMessage> chatMessages) {
		this.chatMessages.addAll(chatMessages);
	}


	private static class ViewHolder {
		public TextView txtMessage;
		public TextView txtInfo;
		public LinearLayout content;
		public LinearLayout contentWithBG;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


        ChatMessage chatMessage = getItem(position);


        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // convertView is never reused. Each call inflates a fresh right-hand layout for the user's
        // own messages or a left-hand one for others, so a row never shows the other side's
        // bubble.
        if ((chatMessage.getIsme())) {
            convertView = mInflater.inflate(R.layout.chatt_layout_right, parent, false);
        } else {
            convertView = mInflater.inflate(R.layout.chatt_laytout_left, parent, false);
        }


        msg = (TextView) convertView.findViewById(R.id.textMsg);
        time_text = (TextView) convertView.findViewById(R.id.time_text);

        String message = chatMessage.getMessage();
        final String path = chatMessage.getImagePathString();
        if (path != null && !path.isEmpty()) {
            ImageView attachment = (ImageView) convertView.findViewById(R.id.chat_image);
            attachment.setVisibility(View.VISIBLE);
            attachment.setImageResource(R.drawable.document);
            final String title = message;
            attachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String schoolId = context.getSharedPreferences("myloginapp", Context.MODE_PRIVATE)
                            .getString("EXTRA_SCHOOL_ID", "");
                    // The URL is the attachment base, then the school id stored in the
                    // "myloginapp" preferences, a slash, and the path. The message text becomes
                    // the title.
                    Util.loadAttachmentInWebView(context, Config.MESSAGE_ATTACHMENT_VIEW + schoolId + "/" + path, title);
                }
            });
        }
        // The text is hidden first and shown only when it is not the literal string "null".
        msg.setVisibility(View.GONE);
        if (!message.equals("null")) {
            msg.setVisibility(View.VISIBLE);
            msg.setText(message);
        }
        time_text.setText(chatMessage.getDate());

		return convertView;
	}

}
