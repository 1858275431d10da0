/*
 * Shows the school's notices from the content provider through a CursorLoader, and keeps that
 * store filled from the portal. GetNotices fetches the list on the first open and on each
 * pull-to-refresh, and bulkInsert writes it through the provider. Every local change is followed
 * by a loader restart: a mark-read from a tap, an insert, or the "X" status set after a delete the
 * server accepted. mDataCount, the row count from the last cursor, decides with the fetch result
 * whether the empty-board text shows. doFirstRefresh and mDataCount are kept across recreation, so
 * a rotation does not fetch again.
 */
package com.mibero.apps.discovery.ui.fragments;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daimajia.swipe.util.Attributes;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.adapter.NoticeListAdapter;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.constant.AppConstants;
import com.mibero.apps.discovery.database.AppDatabaseContract;
import com.mibero.apps.discovery.model.GallerySlider;
import com.mibero.apps.discovery.model.Notices;
import com.mibero.apps.discovery.network.ServiceHandler;
import com.mibero.apps.discovery.ui.activity.GalleryFullScreenPreviewActivity;
import com.mibero.apps.discovery.util.ConnectionDetector;
import com.mibero.apps.discovery.util.ImageFilePath;
import com.mibero.apps.discovery.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The school's notice board: the notices kept by the provider, fetched from the portal on the
 * first open and on pull-to-refresh. A tap marks a notice read and opens its attachment; its
 * creator (staff) can swipe it away.
 */
public class NoticeBoardFragment extends CommonFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The loader id used by initLoader and by every restartLoader call in this fragment.
     */
    public static final int NOTICES_LOADER = 0;
    /**
     * Set to false once the first fetch is posted, and restored from "IS_REFRESH" after
     * recreation, so the automatic fetch happens once per fragment.
     */
    private boolean doFirstRefresh = true;
    private NoticeListAdapter mAdapter;
    private CoordinatorLayout mCordinateLayout;
    private TextView mNoNotices;
    private SwipeRefreshLayout swipeContainer;
    private ProgressBar progressBar;
    private String mSchoolId;
    /**
     * The number of rows in the last loaded cursor. GetNotices uses it to tell "nothing on the
     * server and nothing stored" from "nothing new".
     */
    private int mDataCount;

    /**
     * Handed to the adapter, which calls onClick for a tapped row and deleteNotice for a
     * swiped-away row.
     */
    NoticeBoardClickListener mNoticeListener = new NoticeBoardClickListener() {
        @Override
        public void onClick(Notices notices) {
            // The row is marked read locally before any check on the attachment, so a notice
            // counts as read even when offline or when it has no attachment.
            ContentValues contentValues = new ContentValues();
            contentValues.put("is_read", "Y");
            getContext().getContentResolver().update(AppDatabaseContract.NoticesTable.buildNoticesURI(), contentValues, "notice_id = ?", new String[]{notices.getNotice_id()});
            getLoaderManager().restartLoader(NOTICES_LOADER, null, NoticeBoardFragment.this);
            String path = notices.getImage_path();
            if (path == null || path.isEmpty()) {
                return;
            }
            // The extension is the text after the last dot: "a.b.pdf" gives "pdf". A path with no
            // dot gives lastIndexOf -1, and adding 1 gives index 0, so the whole path is used.
            String ext = path.substring(path.lastIndexOf(".") + 1);
            if (!ConnectionDetector.isConnectingToInternet(getContext())) {
                Snackbar.make(mCordinateLayout, getString(R.string.no_network), Snackbar.LENGTH_SHORT).show();
            } else if (ImageFilePath.isDocValid(ext)) {
                // Documents open in a web view: the path is appended to the embed URL, the
                // attachment base and the school id, with "/" before the path.
                Util.loadAttachmentInWebView(getContext(), AppConstants.GOOGLE_EMBEDDED_URL + Config.NOTICES_ATTACHMENT + mSchoolId + "/" + path, notices.getNotice_title());
            } else if (ImageFilePath.isImageValid(ext)) {
                // An image opens in the full-screen gallery as a one-item list; "SCHOOL_ID" and
                // "SUB_PATH" go with it. An extension that is neither a document nor an image only
                // gets the read mark.
                GallerySlider gallerySlider = new GallerySlider();
                gallerySlider.setImage_path(path);
                List<GallerySlider> galleryList = new ArrayList<>();
                galleryList.add(gallerySlider);
                Intent intent = new Intent(getContext(), GalleryFullScreenPreviewActivity.class);
                intent.putExtra("GALLERY_LIST", (Serializable) galleryList);
                intent.putExtra("SCHOOL_ID", mSchoolId);
                intent.putExtra("SUB_PATH", "notices");
                startActivity(intent);
            }
        }

        @Override
        public void deleteNotice(Notices notices) {
            // Deleting needs the server: without a connection nothing is changed locally, and with
            // one the local row changes only after DeleteNotice gets "success".
            if (!ConnectionDetector.isConnectingToInternet(getActivity())) {
                Snackbar.make(mCordinateLayout, getString(R.string.no_network), Snackbar.LENGTH_SHORT).show();
            } else
                new DeleteNotice(notices.getNotice_id()).execute();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.notice_board_fragment, container, false);
        afterCreateView();
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
        mSchoolId = sharedPreferences.getString("EXTRA_SCHOOL_ID", null);
        if (savedInstanceState != null) {
            // On recreation, the saved flag and row count win, so a board already fetched is not
            // fetched again.
            doFirstRefresh = savedInstanceState.getBoolean("IS_REFRESH", doFirstRefresh);
            mDataCount = savedInstanceState.getInt("DB_COUNT");
        }
        // The adapter starts with no cursor; onLoadFinished supplies one. It also gets the user
        // type (default "E") and user id, together with the listener.
        mAdapter = new NoticeListAdapter(getActivity(), null, 0, sharedPreferences.getString("usertype", "E"),
                mNoticeListener, sharedPreferences.getString("user_id", ""));
        mAdapter.setMode(Attributes.Mode.Single);
        mCordinateLayout = (CoordinatorLayout) rootView.findViewById(R.id.cordinateLayout);
        mNoNotices = (TextView) rootView.findViewById(R.id.no_notices);
        ((ListView) rootView.findViewById(R.id.noticeBoardList)).setAdapter(mAdapter);
        // initLoader reuses a loader that survived recreation instead of querying again.
        getLoaderManager().initLoader(NOTICES_LOADER, null, this);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        swipeContainer.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!ConnectionDetector.isConnectingToInternet(getActivity())) {
                    Snackbar.make(mCordinateLayout, getString(R.string.no_network), Snackbar.LENGTH_SHORT).show();
                    // SwipeRefreshLayout shows its spinner as soon as the user pulls, so it must
                    // be stopped here when no fetch will run.
                    swipeContainer.setRefreshing(false);
                } else {
                    swipeContainer.setRefreshing(true);
                    new GetNotices().execute();
                }
            }
        });
        // Posting to the swipe container defers the first fetch until the queued message runs.
        // Clearing the flag inside run() keeps it to one automatic fetch.
        if (doFirstRefresh) swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                doFirstRefresh = false;
                new GetNotices().execute();
            }
        });
        return rootView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The provider's notices selection takes exactly the two publish states.
        return new CursorLoader(getActivity(), AppDatabaseContract.NoticesTable.buildNoticesURIForAll(),
                null, null, new String[]{"P", "E"}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The progress bar is hidden here only when stored rows exist. For an empty store,
        // GetNotices.onPostExecute hides it once the fetch ends.
        mDataCount = cursor.getCount();
        if (mDataCount > 0)
            progressBar.setVisibility(View.GONE);
        mAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor, so no row is drawn from a cursor the loader is releasing.
        mAdapter.swapCursor(null);
    }

    /** Stores the notices through the provider, as the exact maps its NOTICES insert binds. */
    private void bulkInsert(List<Notices> notices) {
        // One ContentValues per notice, in list order; an empty list still reaches the provider as
        // an empty array.
        ContentValues[] values = new ContentValues[notices.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = notices.get(i).convertNoticesToContentValues();
        }
        // The task can finish after the fragment has left its activity; getContext() is then null
        // and the fetched notices are not stored.
        if (getContext() != null) {
            getContext().getContentResolver().bulkInsert(AppDatabaseContract.NoticesTable.buildNoticesURIForAll(), values);
            getLoaderManager().restartLoader(NOTICES_LOADER, null, this); // its loader misses a change notice that comes while it reads
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both values are saved, so a recreated fragment neither fetches again nor shows the empty
        // text while rows are stored.
        outState.putBoolean("IS_REFRESH", doFirstRefresh);
        outState.putInt("DB_COUNT", mDataCount);
        super.onSaveInstanceState(outState);
    }

    public interface NoticeBoardClickListener {
        void onClick(Notices notices);

        void deleteNotice(Notices notices);
    }

    private class GetNotices extends AsyncTask<Void, Void, List<Notices>> {

        @Override
        protected List<Notices> doInBackground(Void... params) {
            String jsonStr = new ServiceHandler().makeServiceCall(Config.NOTICE_URL, 1);
            // An empty reply or one that fails the JSON check gives null, which onPostExecute
            // treats as a failed fetch.
            if (Util.isValueEmptyOrNull(jsonStr) || !Util.isResponseValidJSON(jsonStr)) {
                return null;
            }
            Gson gson = new Gson();
            // The notices are the "Notices" member of the reply object. If that member is missing,
            // Gson returns null for it, which is handled like a failed fetch.
            return gson.fromJson(gson.fromJson(jsonStr, JsonObject.class).get("Notices"),
                    new TypeToken<List<Notices>>() {
                    }.getType());
        }

        @Override
        protected void onPostExecute(List<Notices> notices) {
            swipeContainer.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            // With nothing fetched and no rows stored, the empty text shows. Any non-null list,
            // even an empty one while rows are stored, is inserted and hides the text. A null
            // result while rows are stored changes nothing.
            if ((notices == null || notices.isEmpty()) && mDataCount == 0) {
                mNoNotices.setVisibility(View.VISIBLE);
            } else if (notices != null) {
                bulkInsert(notices);
                mNoNotices.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the notice id to the portal and changes the local row only if the reply's "status" is
     * "success".
     */
    private class DeleteNotice extends AsyncTask<Void, Void, String> {

        private final String id;

        DeleteNotice(String id) {
            this.id = id;
        }

        @Override
        protected String doInBackground(Void... params) {
            List<NameValuePair> requestParams = new ArrayList<>();
            requestParams.add(new BasicNameValuePair("NoticeId", id));
            try {
                // A null reply, malformed JSON or a missing "status" all throw, and each returns
                // null, which onPostExecute reports as an error.
                return new JSONObject(new ServiceHandler().makeServiceCall(Config.DELETE_NOTICE, 2, requestParams)).getString("status");
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String status) {
            // The row is not deleted but set to "X". That is not one of the two publish states the
            // loader passes, so after the restart the notice drops out of the list.
            if ("success".equals(status)) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("publish_status", "X");
                getContext().getContentResolver().update(AppDatabaseContract.NoticesTable.buildNoticesURI(), contentValues, "notice_id = ?", new String[]{id});
                getLoaderManager().restartLoader(NOTICES_LOADER, null, NoticeBoardFragment.this);
                Snackbar.make(mCordinateLayout, getString(R.string.notice_deleted), Snackbar.LENGTH_SHORT).show();
            } else
                Snackbar.make(mCordinateLayout, getString(R.string.something_went_wrong), Snackbar.LENGTH_SHORT).show();
        }
    }
}
