package com.mibero.apps.discovery.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.model.BlogDetails;
import com.mibero.apps.discovery.util.Util;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * ListView adapter for the blog posts: title, date, text and image; a tap opens the post's url in
 * WebViewActivity. The list is held by reference and filled by BlogFragment.
 */
public class FeedListAdapter extends BaseAdapter {
    private Activity activity;
    private List<BlogDetails> feedItems;

    public FeedListAdapter(Activity activity, List<BlogDetails> feedItems) {
        this.activity = activity;
        this.feedItems = feedItems;
    }

    @Override
    public int getCount() {
        return feedItems.size();
    }

    @Override
    public Object getItem(int position) {
        return feedItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.feed_item, parent, false);
        }
        final BlogDetails item = feedItems.get(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(item.getBlog_title());
        ((TextView) convertView.findViewById(R.id.date)).setText(item.getLast_update_date());
        ((TextView) convertView.findViewById(R.id.body_txt)).setText(item.getBlog_desc());

        ImageView image = (ImageView) convertView.findViewById(R.id.blog_image);
        if (item.getImage() == null) {
            image.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
            Picasso.with(activity).load(item.getImage()).into(image);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Util.isValueEmptyOrNull(item.getBlog_url())) {
                    Util.loadAttachmentInWebView(activity, item.getBlog_url(), item.getBlog_title());
                }
            }
        });
        return convertView;
    }
}
