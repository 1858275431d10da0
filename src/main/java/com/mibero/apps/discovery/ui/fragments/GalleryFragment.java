/*
 * Shows gallery entries from a local content provider and refreshes them from the server. A
 * CursorLoader on the gallery URI feeds GalleryListAdapter; a GetGallery task downloads the
 * gallery list, parses it with Gson, bulk-inserts it through the content resolver and restarts the
 * loader so the list is redrawn from the database. The fetch runs once automatically after the
 * first view creation and again on each swipe-to-refresh. mDataCount, set whenever the loader
 * delivers a cursor, lets a failed fetch choose between the empty message and the cached rows.
 * Taps open GalleryDetailsActivity only when a connection is detected.
 */
package com.mibero.apps.discovery.ui.fragments;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.adapter.GalleryListAdapter;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.database.AppDatabaseContract;
import com.mibero.apps.discovery.model.Gallery;
import com.mibero.apps.discovery.network.ServiceHandler;
import com.mibero.apps.discovery.ui.activity.GalleryDetailsActivity;
import com.mibero.apps.discovery.util.ConnectionDetector;
import com.mibero.apps.discovery.util.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryFragment extends CommonFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Same id for initLoader and restartLoader; they must match for the restart to replace this
     * loader.
     */
    public static final int GALLERY_LIST_LOADER = 4;
    /**
     * Key of the response field whose value is parsed as the gallery list.
     */
    public static final String LATEST_GALLERY_DETAILS = "galleryDetails";

    private ProgressDialog pDialog;
    private ListView listView;
    private RequestQueue requestQueue;
    private TextView no_gallery;

    private String mSchoolId;
    private String mUserType;
    private String mUserId;
    /**
     * Row count of the last cursor delivered; it is also saved under "DB_COUNT" and read back when
     * the view is recreated from saved state.
     */
    private int mDataCount;


    /**
     * Cleared by the first automatic fetch; since the instance is retained, it stays false across
     * configuration changes and the automatic fetch is not repeated when the view is rebuilt.
     */
    private boolean doFirstRefresh = true;
    private CoordinatorLayout mCordinateLayout;
    private SwipeRefreshLayout swipeContainer;

    private GalleryListAdapter mAdapter;

    private onGalleryItemClickListener onGalleryItemClickListener = new onGalleryItemClickListener() {
        @Override
        public void onGalleryItemClicked(Gallery gallery) {
            // Details need the network, so an offline tap only shows a Snackbar.
            if (!ConnectionDetector.isConnectingToInternet(getActivity())) {
                Snackbar.make(mCordinateLayout, getString(R.string.no_network), Snackbar.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(getContext(), GalleryDetailsActivity.class);
                intent.putExtra("GALLERY_ID", gallery.getGallery_id());
                intent.putExtra("GALLERY_TITLE", gallery.getGallery_title());
                // The whole Gallery object is also passed, which putExtra only accepts because
                // Gallery is Parcelable or Serializable.
                intent.putExtra("GALLERY", gallery);
                startActivity(intent);
            }
        }

        @Override
        public void deleteGalleryItem(Gallery gallery) {
        }
    };

    private ProgressBar progressBar;

    public GalleryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance, and with it fields such as doFirstRefresh and mDataCount,
        // across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.gallery_fragment, container, false);
        afterCreateView();
        listView = (ListView) v.findViewById(R.id.galleryList);
        no_gallery = (TextView) v.findViewById(R.id.no_gallery);

        SharedPreferences prefs = getContext().getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
        mUserType = prefs.getString("usertype", "E");
        mUserId = prefs.getString("user_id", "");
        mSchoolId = prefs.getString("EXTRA_SCHOOL_ID", "");
        mCordinateLayout = (CoordinatorLayout) v.findViewById(R.id.cordinateLayout);
        mAdapter = new GalleryListAdapter(getActivity(), onGalleryItemClickListener, mUserId, mUserType);
        listView.setAdapter(mAdapter);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        swipeContainer = (SwipeRefreshLayout) v.findViewById(R.id.swipeContainer);
        swipeContainer.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                swipeContainer.setRefreshing(true);
                // An offline refresh stops the spinner at once; otherwise GetGallery's
                // onPostExecute stops it.
                if (!ConnectionDetector.isConnectingToInternet(getActivity())) {
                    Snackbar.make(mCordinateLayout, getString(R.string.no_network), Snackbar.LENGTH_SHORT).show();
                    swipeContainer.setRefreshing(false);
                } else {
                    new GetGallery().execute();
                }
            }
        });


        if (doFirstRefresh) {
            // Posted so the first fetch starts from the UI thread queue after onCreateView has
            // returned.
            swipeContainer.post(new Runnable() {
                @Override
                public void run() {
                    doFirstRefresh = false;
                    new GetGallery().execute();
                }

            });
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("DB_COUNT")) {
            mDataCount = savedInstanceState.getInt("DB_COUNT");
        }

        // initLoader reuses a loader already registered with this id, so a rebuilt view reconnects
        // to the existing cursor instead of querying anew.
        getLoaderManager().initLoader(GALLERY_LIST_LOADER, null, this);



        return v;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        final String[] GALLERY_LIST_COLUMNS = null;
        // Passed with no selection string, so how these two values filter rows is decided by the
        // provider for this URI.
        final String[] SELECTION_ARGS = {mSchoolId, "P"};
        return new CursorLoader(getActivity(), AppDatabaseContract.GalleryTable.buildGalleryURIForAll(), GALLERY_LIST_COLUMNS, null, SELECTION_ARGS, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // On an empty cursor the count is 0 and the progress bar stays visible until the fetch
        // finishes.
        data.moveToFirst();
        mDataCount = data.getCount();
        if (data.getCount() > 0) {
            progressBar.setVisibility(View.GONE);
        }

        while (!data.isAfterLast()) {
            data.moveToNext();
        }
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Passing null makes the adapter stop using the cursor the loader is about to close.
        mAdapter.swapCursor(null);
    }

    /**
     * Callback the adapter uses for item actions; this fragment's deleteGalleryItem does nothing.
     */
    public interface onGalleryItemClickListener {
        void onGalleryItemClicked(Gallery gallery);

        void deleteGalleryItem(Gallery gallery);
    }

    private class GetGallery extends AsyncTask<Void, Void, List<Gallery>> {

        @Override
        protected List<Gallery> doInBackground(Void... arg0) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();

            String jsonStr = sh.makeServiceCall(Config.GET_ALL_GALLEY_URL, 1);

            if (!Util.isValueEmptyOrNull(jsonStr) && Util.isResponseValidJSON(jsonStr)) {

                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);

                    // get(...).toString() turns the array back into JSON text for Gson; a missing
                    // key throws JSONException and the task returns null.
                    String gallery_details = jsonObject.get(LATEST_GALLERY_DETAILS).toString();
                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<Gallery>>() {
                    }.getType();
                    return gson.fromJson(gallery_details, listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<Gallery> result) {
            super.onPostExecute(result);
            swipeContainer.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            // A failed or empty fetch shows the empty message only when the database also holds no
            // rows; cached rows stay on screen otherwise.
            if ((result == null || result.isEmpty()) && mDataCount == 0) {
                no_gallery.setVisibility(View.VISIBLE);
            } else if (result != null) {
                bulkGalleryList(result);
                no_gallery.setVisibility(View.GONE);
            }

        }

    }

    private void bulkGalleryList(List<Gallery> galleries) {

        // Collected first because bulkInsert takes a ContentValues array, filled by toArray below.
        Vector<ContentValues> cVVector = new Vector<>(galleries.size());
        for (Gallery gallery : galleries) {
            cVVector.add(gallery.convertGalleryToContentValues());
        }

        ContentValues[] arrData = new ContentValues[cVVector.size()];
        cVVector.toArray(arrData);

        // The task can finish after the fragment is detached, when getContext() is null; then
        // nothing is stored and the loader is not restarted.
        if (getContext() != null && getContext().getContentResolver() != null) {
            getContext().getContentResolver().bulkInsert(AppDatabaseContract.GalleryTable.buildGalleryURIForAll(), arrData);
            getLoaderManager().restartLoader(GALLERY_LIST_LOADER, null, this); // its loader misses a change notice that comes while it reads
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("IS_REFRESH", doFirstRefresh);
        outState.putInt("DB_COUNT", mDataCount);
        super.onSaveInstanceState(outState);
    }
}
