/*
 * Fills a ListView with Events rows, reusing recycled rows through a ViewHolder stored in each
 * row's tag. Each row shows the event name, owner, web URL and category. A tap opens
 * EventDetailActivity only when the adapter was created with the list name "events". That activity
 * receives the event id, the name and the whole event serialised to JSON with Gson. List positions
 * double as item ids.
 */
package com.mibero.apps.discovery.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.model.Events;
import com.mibero.apps.discovery.ui.activity.EventDetailActivity;

import java.util.List;

public class EventsListAdapter extends BaseAdapter {
    /**
     * Must be an Activity because its layout inflater and startActivity are used.
     */
    Activity context;
    List<Events> eventList;
    private String listFragment;

    public EventsListAdapter(Activity context, List<Events> eventList, String listFragment) {
        super();
        this.context = context;
        this.eventList = eventList;
        this.listFragment = listFragment;
    }

    @Override
    public int getCount() {
        return eventList.size();
    }

    @Override
    public Object getItem(int position) {
        return eventList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes whenever items before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        String chkUid = context.getSharedPreferences("myloginapp", Context.MODE_PRIVATE).getString("user_id", null);
        // Only a fresh row is inflated and has its children looked up; a recycled row already
        // carries its holder in the tag.
        if (convertView == null) {

            LayoutInflater inflater = context.getLayoutInflater();
            convertView = inflater.inflate(R.layout.list_row_layout, null);

            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.subTitle = (TextView) convertView
                    .findViewById(R.id.subtitle);
            viewHolder.body = (TextView) convertView
                    .findViewById(R.id.body_txt);
            viewHolder.info = (TextView) convertView.findViewById(R.id.info);
            viewHolder.imageView = (ImageButton) convertView
                    .findViewById(R.id.attachedFile);
            viewHolder.deleteImageView = (ImageButton) convertView
                    .findViewById(R.id.deleteFile);
            convertView.setTag(viewHolder);
        }

        Events event = eventList.get(position);

        // The holder is read back from the tag for both new and recycled rows, so the code below
        // works the same either way.
        viewHolder = (ViewHolder) convertView.getTag();


        // The trash icon is set on every bind, whether the row is new or recycled.
        viewHolder.deleteImageView.setImageResource(R.drawable.ic_action_trash);

        // The tap listener is attached only for the "events" list; with any other name, including
        // null or empty, the adapter sets no listener.
        if ((this.listFragment != null) && (!"".equals(this.listFragment)) && (this.listFragment.equals("events"))) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, EventDetailActivity.class);
                    // The item is fetched by the position captured at bind time, when the tap
                    // happens rather than when the row is bound.
                    Events item = (Events) EventsListAdapter.this.getItem(position);

                    intent.putExtra("EVENT_THREAD_ID", item.getEvent_id());
                    intent.putExtra("EVENT_SUBJECT", item.getEvent_name());
                    // Besides the id and name, the whole event travels as a single JSON string
                    // extra.
                    intent.putExtra("EVENT_OBJECT", new Gson().toJson(item));
                    context.startActivity(intent);
                }
            });
        }

        viewHolder.title.setText(event.getEvent_name());
        viewHolder.subTitle.setText(event.getEvent_owner());
        viewHolder.info.setText(event.getWeb_url());
        viewHolder.body.setText(event.getEvent_category());


        return convertView;
    }


    /**
     * Caches the row's child views so that recycled rows skip the lookups.
     */
    static class ViewHolder {

        public TextView title;
        public TextView subTitle;
        public TextView tinytext;
        public TextView body;
        public TextView info;
        public ImageButton imageView;
        public ImageButton deleteImageView;

    }



}
