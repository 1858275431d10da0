/*
 * Shows a list of blog entries parsed from the JSON served at Config.BLOG_DISPLAY. onCreateView
 * builds the list view and its adapter over feedItems. It then fills that list from an unexpired
 * entry in the Volley request queue's cache, or, when there is none, from a fresh GET request sent
 * through AppController's queue. Both paths end in parseJsonFeed, which appends one BlogDetails
 * per array element and tells the adapter to redraw. The adapter must therefore exist before
 * either path runs. When parsing yields no items, a "no blogs" label is made visible.
 */
package com.mibero.apps.discovery.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.adapter.FeedListAdapter;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.controller.AppController;
import com.mibero.apps.discovery.model.BlogDetails;
import com.mibero.apps.discovery.ui.activity.MainActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogFragment extends Fragment  {
    private static final String TAG = MainActivity.class.getSimpleName();
    private ListView listView;
    private FeedListAdapter listAdapter;
    /**
     * Backing list shared with listAdapter; parseJsonFeed appends to it and the adapter shows new
     * items only after notifyDataSetChanged.
     */
    private List<BlogDetails> feedItems;
    /**
     * Starts hidden and is only ever switched to visible, when a parse leaves feedItems empty.
     */
    private TextView mNoBlog;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.activity_blog, container,false);
        mNoBlog = (TextView) inflatedView.findViewById(R.id.no_blogs);
        listView = (ListView) inflatedView.findViewById(R.id.list);
        // A fresh list per view creation, so a rebuilt view starts empty and rereads the cache or
        // refetches.
        feedItems = new ArrayList<>();
        listAdapter = new FeedListAdapter(getActivity(), feedItems);
        listView.setAdapter(listAdapter);
        // Volley stores a GET response under its URL, so looking up Config.BLOG_DISPLAY finds a
        // body saved by an earlier request to the same URL.
        Cache cache = AppController.getInstance().getRequestQueue().getCache();
        Cache.Entry entry = cache.get(Config.BLOG_DISPLAY);
        // A missing or expired entry falls through to the network request below.
        if (entry != null && !entry.isExpired()) {
            // fetch the data from cache
            try {
                // The cache holds the raw response bytes, which are decoded as UTF-8 before
                // parsing; either failure is only logged, leaving the list empty and the label
                // hidden.
                String data = new String(entry.data, "UTF-8");
                try {
                    parseJsonFeed(new JSONObject(data));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else {
            // making fresh volley request and getting json
            JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, Config.BLOG_DISPLAY, (JSONObject) null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            VolleyLog.d(TAG, "Response: " + response.toString());
                            if (response != null) {
                                parseJsonFeed(response);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d(TAG, "Error: " + error.getMessage());
                }
            });

            // Adding request to volley request queue
            AppController.getInstance().addToRequestQueue(jsonReq);
        }
        return inflatedView;

    }

    /**
     * Parsing json reponse and passing the data to feed view list adapter
     * */
    private void parseJsonFeed(JSONObject response) {
        try {
            // Expects a top-level "blogDetails" array; a missing key throws and is caught below,
            // so nothing is shown.
            JSONArray feedArray = response.getJSONArray("blogDetails");

            for (int i = 0; i < feedArray.length(); i++) {
                // A missing field in any element throws and jumps to the catch, skipping
                // notifyDataSetChanged for items already appended.
                JSONObject feedObj = (JSONObject) feedArray.get(i);

                BlogDetails item = new BlogDetails();
                item.setBlog_id(feedObj.getString("blog_id"));
                item.setBlog_title(feedObj.getString("blog_title"));

                // Image might be null sometimes
                String image = feedObj.isNull("blog_image") ? null : feedObj.getString("blog_image");
                // Together with the previous line, a JSON null or an empty string both leave image
                // as null; e.g. "" gives null, "a.jpg" stays "a.jpg".
                image = feedObj.getString("blog_image").isEmpty() ? null: image;
                item.setImage(image);
                item.setBlog_desc(feedObj.getString("blog_desc"));
                item.setLast_update_date(feedObj.getString("last_update_date"));
               // A JSON null URL is stored as null rather than read as text.
               String blog_url = feedObj.isNull("blog_url") ? null : feedObj.getString("blog_url");

                item.setBlog_url(blog_url);
                feedItems.add(item);
            }
            // Checked after appending; since feedItems only grows here, the label shows only when
            // no items exist at all.
            if(feedItems.isEmpty()){
                mNoBlog.setVisibility(View.VISIBLE);
            }
            // notify data changes to list adapater
            listAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only delegates to the superclass; no refresh happens on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
