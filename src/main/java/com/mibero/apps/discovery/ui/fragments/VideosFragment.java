/*
 * Fetches the school's videos from Config.GET_VIDEOS in GetVideos and hands them to a RecyclerView
 * adapter that starts empty. Tapping a row builds a YouTube watch URL from that video's url field
 * and opens it through Util.loadAttachmentInWebView. The adapter's click listener is static, so it
 * is set in onCreateView before the fetch starts.
 */
package com.mibero.apps.discovery.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.adapter.VideoListAdapter;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.model.Videos;
import com.mibero.apps.discovery.model.VideosDTO;
import com.mibero.apps.discovery.network.ServiceHandler;
import com.mibero.apps.discovery.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the school's videos fetched from Config.GET_VIDEOS; a tap opens the video's YouTube page in
 * WebViewActivity.
 */
public class VideosFragment extends Fragment {
    private static final String YOUTUBE_WATCH_URL = "https://www.youtube.com/watch?v=";
    private VideoListAdapter videoListAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View videosView = inflater.inflate(R.layout.videos_fragment, container, false);
        RecyclerView recyclerView = (RecyclerView) videosView.findViewById(R.id.vertical_recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts with an empty list, so the list is drawn at once and filled when GetVideos
        // returns.
        videoListAdapter = new VideoListAdapter(new ArrayList<Videos>());
        recyclerView.setAdapter(videoListAdapter);
        // The adapter's listener is static: set it before any row can be tapped.
        VideoListAdapter.setOnItemClickListener(new VideoListAdapter.itemClickInterface() {
            @Override
            public void onClick(int position, View view) {
                // Looks the video up by position in the adapter's current data, so the tap always
                // matches what the row shows.
                Videos video = videoListAdapter.getItem(position);
                Util.loadAttachmentInWebView(view.getContext(), YOUTUBE_WATCH_URL + video.getUrl(), video.getTitle());
            }
        });
        // A new fetch runs each time the view is created, and nothing is cached between them.
        new GetVideos().execute();
        return videosView;
    }

    private class GetVideos extends AsyncTask<Void, Void, List<Videos>> {

        @Override
        protected List<Videos> doInBackground(Void... voids) {
            String jsonStr = new ServiceHandler().makeServiceCall(Config.GET_VIDEOS, 1);
            try {
                // A null reply makes Gson return null, and a parse error is caught. Both, like
                // missing results, end in an empty list, so onPostExecute never gets null.
                VideosDTO videosDTO = new Gson().fromJson(jsonStr, VideosDTO.class);
                if (videosDTO != null && videosDTO.getResults() != null) {
                    return videosDTO.getResults();
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            return new ArrayList<>();
        }

        @Override
        protected void onPostExecute(List<Videos> videos) {
            // The fetched list, or an empty one on failure, is handed to the adapter in place of
            // its current data.
            videoListAdapter.setGridData(videos);
        }
    }
}
