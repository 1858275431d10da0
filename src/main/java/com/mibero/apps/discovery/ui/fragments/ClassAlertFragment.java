/*
 * Shows a student's class alerts in a list that reads from a local content provider and is
 * refilled from a web service. A CursorLoader feeds local alert rows into the adapter. GetAlerts
 * fetches alerts over the network, and bulkInsert stores them under the current student and
 * restarts the loader so the list shows them. The adapter reports row actions through
 * mAlertListener: opening an alert marks it read locally, and deleting one calls the service first
 * and changes the local row only after a "success" status. doFirstRefresh and the row count are
 * saved with the fragment state so a recreated view does not fetch again on its own.
 */
package com.mibero.apps.discovery.ui.fragments;

import android.content.ContentResolver;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daimajia.swipe.util.Attributes;
import com.google.gson.Gson;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.adapter.AlertsAdapter;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.database.AppDatabaseContract;
import com.mibero.apps.discovery.model.AlertInfo;
import com.mibero.apps.discovery.model.ClassAlerts;
import com.mibero.apps.discovery.network.ServiceHandler;
import com.mibero.apps.discovery.ui.activity.ClassAlertDetailsActivity;
import com.mibero.apps.discovery.util.ConnectionDetector;
import com.mibero.apps.discovery.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ClassAlertFragment extends CommonFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final int ALERTS_LOADER = 0;
    /**
     * Static, so one scroll position is shared by every instance of this fragment and outlives any
     * one of them. It is set only from a saved SCROLL_POSITION key, and while it stays
     * INVALID_POSITION no scroll is made.
     */
    private static int mPosition = AdapterView.INVALID_POSITION;
    ListView listview;
    /**
     * True until the first automatic fetch is posted, then false. It is saved as IS_REFRESH, so a
     * recreated view restores the flag instead of starting another fetch.
     */
    private boolean doFirstRefresh = true;
    /**
     * Holds this fragment so that the inner listener and tasks restart the loader with the same
     * callbacks. It is assigned in onCreateView, before the loader starts or any task can run.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
    private String mUserType;
    private AlertsAdapter mAdapter;
    private CoordinatorLayout mCordinateLayout;
    private TextView mNoAlerts;
    private SwipeRefreshLayout swipeContainer;
    private String mUserID;
    private String mStudentID;
    /**
     * Row count from the latest loader result. GetAlerts shows the empty label only when its fetch
     * brings nothing and this count is 0.
     */
    private int mDataCount;
    private SharedPreferences sharedPreferences = null;
    private ProgressBar progressBar;
    /**
     * Handed to the adapter, which calls back here for row taps and for delete actions.
     */
    AlertClickListener mAlertListener = new AlertClickListener() {
        @Override
        public void onClick(ClassAlerts alerts) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("is_read", "Y");
            // Sets is_read to Y for just this alert id in the local table. The loader restart then
            // redraws the list with the new state while the details screen opens with the alert as
            // an extra.
            getContext().getContentResolver().update(AppDatabaseContract.AlertTable.buildAlertURI(), contentValues, "alert_id = ?", new String[]{alerts.getAlert_id()});
            getLoaderManager().restartLoader(ALERTS_LOADER, null, loaderCallbacks);
            Intent mIntent = new Intent(getContext(), ClassAlertDetailsActivity.class);
            mIntent.putExtra("EXTRA_CLASS_ALERT", alerts);
            startActivity(mIntent);
        }

        @Override
        public void deleteAlert(ClassAlerts alerts) {
            // A delete needs the network. Without a connection only a Snackbar is shown and
            // nothing changes locally or on the server.
            if (!ConnectionDetector.isConnectingToInternet(getActivity())) {
                Snackbar.make(mCordinateLayout, getString(R.string.no_network),
                        Snackbar.LENGTH_SHORT).show();
            } else
                new DeleteAlert(alerts.getAlert_id()).execute();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.classalert_fragment, container, false);
        // Fills the user type and feature fields in CommonFragment that its options menu uses.
        afterCreateView();
        loaderCallbacks = this;
        sharedPreferences = getContext().getSharedPreferences(
                "myloginapp", Context.MODE_PRIVATE);
        mUserID = sharedPreferences.getString("user_id", "");
        // Falls back to "E" when no user type is stored. The value is passed on to the adapter.
        mUserType = sharedPreferences.getString("usertype", "E");
        mStudentID = sharedPreferences.getString("EXTRA_STUDENT_ID", "");
        // Each key is restored only if it is present, so a fresh start keeps the defaults: fetch
        // on first view, and a row count of 0.
        if (savedInstanceState != null && savedInstanceState.containsKey("IS_REFRESH")) {
            doFirstRefresh = savedInstanceState.getBoolean("IS_REFRESH");
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("DB_COUNT")) {
            mDataCount = savedInstanceState.getInt("DB_COUNT");
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("SCROLL_POSITION")) {
            mPosition = savedInstanceState.getInt("SCROLL_POSITION");
        }
        // The adapter starts with no cursor, and onLoadFinished swaps one in. Single mode lets
        // only one row at a time have its swipe actions open.
        mAdapter = new AlertsAdapter(getActivity(), null, 0, mUserType, mAlertListener, mUserID);
        mAdapter.setMode(Attributes.Mode.Single);
        mCordinateLayout = (CoordinatorLayout) rootView
                .findViewById(R.id.cordinateLayout);
        mNoAlerts = (TextView) rootView.findViewById(R.id.no_alerts);
        listview = (ListView) rootView.findViewById(R.id.classAlertList);
        listview.setAdapter(mAdapter);
        if (mPosition != ListView.INVALID_POSITION) {
            listview.smoothScrollToPosition(mPosition);
        }
        // Reuses the loader with this id if the LoaderManager already has one; otherwise it calls
        // onCreateLoader.
        getLoaderManager().initLoader(ALERTS_LOADER, null, this);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner shows at once. It is cleared right here when offline, or otherwise
                // in GetAlerts.onPostExecute once the fetch ends.
                swipeContainer.setRefreshing(true);
                if (!ConnectionDetector.isConnectingToInternet(getActivity())) {
                    Snackbar.make(mCordinateLayout, getString(R.string.no_network),
                            Snackbar.LENGTH_SHORT).show();
                    swipeContainer.setRefreshing(false);
                } else {
                    new GetAlerts().execute();
                }
            }
        });
        // Posting defers the fetch to the view's message queue. Clearing the flag inside the
        // runnable means a later onCreateView with the restored flag skips the automatic fetch,
        // and only pull-to-refresh fetches again.
        if (doFirstRefresh) swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                doFirstRefresh = false;
                new GetAlerts().execute();
            }
        });

        return rootView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The student id and the literal codes "P" and "E" are passed as selection arguments. The
        // selection, projection and sort order are all null, so which rows match is left to the
        // provider's handling of the student URI.
        String[] selectionArgs = new String[]{mStudentID, "P", "E"};
        return new CursorLoader(getActivity(),
                AppDatabaseContract.AlertTable.buildAlertURIForStudent(),
                null,
                null,
                selectionArgs,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The count is kept for the empty-label decision in GetAlerts. The progress bar is hidden
        // here only when local rows exist, so with an empty table it stays up until the fetch
        // finishes.
        cursor.moveToFirst();
        mDataCount = cursor.getCount();
        if (cursor.getCount() > 0)
            progressBar.setVisibility(View.GONE);
        while (!cursor.isAfterLast()) {
            cursor.moveToNext();

        }
        mAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Takes the cursor away from the adapter when the loader resets, so the list stops reading
        // from a cursor the loader is releasing.
        mAdapter.swapCursor(null);
    }

    private void bulkInsert(List<ClassAlerts> alerts) {


        // Each alert becomes one row tagged with the current student id, and the rows are
        // collected into the array form that ContentResolver.bulkInsert takes. For example, three
        // fetched alerts give a cArray of three ContentValues, each with student_id set.
        Vector<ContentValues> cVVector = new Vector<>(alerts.size());

        for (ClassAlerts a : alerts) {

            ContentValues values = a.convertAlertToContentValues();
            values.put("student_id", mStudentID);
            cVVector.add(values);

        }
        ContentValues[] cArray = new ContentValues[cVVector.size()];
        cVVector.toArray(cArray);
        // The task can finish after the fragment is detached, when getContext() returns null. In
        // that case nothing is written and the loader is not restarted.
        if (getContext() != null && getContext().getContentResolver() != null) {
            getContext().getContentResolver().bulkInsert(
                    AppDatabaseContract.AlertTable.buildAlertURIForStudent(),
                    cArray);
            getLoaderManager().restartLoader(ALERTS_LOADER, null, loaderCallbacks); // its loader misses a change notice that comes while it reads
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the refresh flag and the row count go into the saved state.
        outState.putBoolean("IS_REFRESH", doFirstRefresh);
        outState.putInt("DB_COUNT", mDataCount);
        super.onSaveInstanceState(outState);
    }

    /**
     * Contract between the adapter rows and this fragment: onClick opens an alert and deleteAlert
     * asks for its removal.
     */
    public interface AlertClickListener {
        void onClick(ClassAlerts alerts);

        void deleteAlert(ClassAlerts alerts);
    }

    /**
     * Runs the alert request off the main thread and applies the result on the main thread.
     */
    private class GetAlerts extends AsyncTask<Void, Void, List<ClassAlerts>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<ClassAlerts> doInBackground(Void... params) {

            List<NameValuePair> requestParams = new ArrayList<>();

            ServiceHandler sh = new ServiceHandler();
            // The request carries only the student id. An empty string is sent when no student id
            // is stored.
            requestParams.add(new BasicNameValuePair("studentId", mStudentID));

            String jsonStr = sh.makeServiceCall(Config.ALERTS_URL, 2, requestParams);
            // A null, empty or invalid JSON body gives null, which onPostExecute treats as a
            // failed fetch. Otherwise Gson maps the whole body onto AlertInfo, and the list comes
            // from getClassAlerts.
            if (!Util.isValueEmptyOrNull(jsonStr) && Util.isResponseValidJSON(jsonStr)) {
                Gson gson = new Gson();
                AlertInfo container = gson.fromJson(jsonStr, AlertInfo.class);
                return container.getClassAlerts();
            } else {
                return null;
            }

        }

        @Override
        protected void onPostExecute(List<ClassAlerts> alerts) {
            super.onPostExecute(alerts);
            swipeContainer.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            // Example: the fetch returns an empty list and the table already holds 4 rows
            // (mDataCount 4). The first branch is skipped, and the second inserts zero rows and
            // hides the label. With mDataCount 0, the same empty list shows the label and nothing
            // is inserted. A null result while local rows exist changes nothing.
            if ((alerts == null || alerts.isEmpty()) && mDataCount == 0) {
                mNoAlerts.setVisibility(View.VISIBLE);
            } else if (alerts != null) {
                bulkInsert(alerts);
                mNoAlerts.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the delete request for one alert id and, on success, changes that alert's local row.
     */
    private class DeleteAlert extends AsyncTask<Object, Object, Object> {

        private String result;
        private String id;
        /**
         * The resolver is taken when the task is created on the main thread. This lets the local
         * update in onPostExecute still run after the fragment is detached, when getContext()
         * would return null.
         */
        private ContentResolver resolver = getContext().getContentResolver();

        DeleteAlert(String id) {
            this.id = id;
        }

        @Override
        protected Object doInBackground(Object... params) {
            List<NameValuePair> requestParams = new ArrayList<>();
            ServiceHandler sh = new ServiceHandler();
            requestParams.add(new BasicNameValuePair("AlertId", id));
            String jsonStr = sh.makeServiceCall(Config.DELETE_ALERT, 2, requestParams);

            // Any failure here, such as a null body, bad JSON or a missing status key, leaves
            // result null, and onPostExecute treats that as failure.
            try {
                JSONObject resultObj = new JSONObject(jsonStr);
                result = resultObj.getString("status");
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object aVoid) {
            // Only the exact status "success" counts. The row is not removed; its publish_status
            // is set to X for this alert id. The local update runs even after detachment, but the
            // loader restart and Snackbar need the fragment attached, so they are skipped
            // otherwise.
            if ("success".equals(result)) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("publish_status", "X");
                resolver.update(AppDatabaseContract.AlertTable.buildAlertURI(), contentValues, "alert_id = ?", new String[]{id});
                if (!isAdded()) return;
                getLoaderManager().restartLoader(ALERTS_LOADER, null, loaderCallbacks);
                Snackbar.make(mCordinateLayout, getString(R.string.alert_deleted),
                        Snackbar.LENGTH_SHORT).show();
            } else if (isAdded())
                Snackbar.make(mCordinateLayout, getString(R.string.something_went_wrong),
                        Snackbar.LENGTH_SHORT).show();

        }
    }

}
