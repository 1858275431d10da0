/*
 * Displays discussion messages in one of two layouts, chosen per message by its left flag, showing
 * the sender's name and the message text. Each message is stored in the adapter's own list and is
 * also passed to ArrayAdapter. getCount and getItem read only the own list.
 */
package com.mibero.apps.discovery.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.model.Discussion;
import com.mibero.apps.discovery.ui.activity.ChatActivity;

import java.util.ArrayList;
import java.util.List;

public class ChatArrayAdapter extends ArrayAdapter<Discussion> {


    private TextView chatText;
    private List<Discussion> chatMessageList = new ArrayList<Discussion>();
    private RelativeLayout singleMessageContainer;
    private TextView senderName;
    ImageView imageView;

    CardView cardView;

    public ChatArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }
    Activity context;

    /**
     * Adds to the own list, which drives the count and item lookups, and to the superclass, whose
     * add also notifies the list of the change by default.
     */
    @Override
    public void add(Discussion chat) {
        chatMessageList.add(chat);
        super.add(chat);
    }

    public int getCount() {
        return this.chatMessageList.size();
    }

    public Discussion getItem(int index) {
        return this.chatMessageList.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        Discussion discussion = getItem(position);
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, so a row never reuses a view built from the other
        // layout.
        if (discussion.left) {
            row = inflater.inflate(R.layout.new_chat_layout, parent, false);
        }else{
            row = inflater.inflate(R.layout.new_chat_layout2, parent, false);
        }
        singleMessageContainer = (RelativeLayout) row.findViewById(R.id.singleMessageContainer);
        senderName = (TextView) row.findViewById(R.id.msgSender);
        imageView = (ImageView) row.findViewById(R.id.attachedImage);
        cardView = (CardView) row.findViewById(R.id.chatCardView);



        chatText = (TextView) row.findViewById(R.id.singleMessage);




        String message = discussion.message;

        // Both views start hidden. The text is shown only when the message is not the literal
        // string "null", and the image view stays hidden.
        chatText.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);

        senderName.setText(discussion.name);

        if (!message.equals("null")) {
            chatText.setVisibility(View.VISIBLE);
            chatText.setText(message);
        }

        return row;
    }


    public void setActivity(ChatActivity activity) {
        this.context = activity;
    }
}
