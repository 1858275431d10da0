/*
 * Shows class notes in a list read from a local content provider table that is refilled from a web
 * service. GetNotes downloads the note list, and bulkInsertNotesList stores each note under the
 * current student id and restarts the loader, whose cursor feeds the adapter. The adapter reports
 * taps and deletes through onNoteClickListener. A tap opens the chat screen for that note, and a
 * delete calls the service, then marks the note locally only after a "success" status.
 * doFirstRefresh and the loaded row count are saved with the fragment state so a recreated view
 * does not fetch again on its own.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.adapter.ClassNotesListAdapter;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.database.AppDatabaseContract;
import com.mibero.apps.discovery.model.ClassNotes;
import com.mibero.apps.discovery.network.ServiceHandler;
import com.mibero.apps.discovery.ui.activity.ClassNotesChatActivity;
import com.mibero.apps.discovery.util.ConnectionDetector;
import com.mibero.apps.discovery.util.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassNotesFragment extends CommonFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader id used in initLoader and in every restart made from this fragment.
     */
    public static final int NOTES_LIST_LOADER = 1;
    /**
     * Cleared once the first automatic fetch is posted, and saved as IS_REFRESH.
     */
    private boolean doFirstRefresh = true;
    private ListView listView;
    private ClassNotesListAdapter mAdapter;
    private TextView NoMessages;
    private SwipeRefreshLayout swipeContainer;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Row count from the latest loader result. After a null fetch result, the empty label is shown
     * only when this count is 0.
     */
    private int mDataCount;
    private ProgressBar progressBar;
    private String mUserType;
    private String mUserID;
    private String mStudentId;
    /**
     * This fragment as callbacks, so the delete task can restart the loader. It is assigned in
     * onCreateView before any fetch is posted.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
    private String mUserName;
    /**
     * Handed to the adapter, which calls back here for note taps and delete actions.
     */
    private onNoteClickListener onNoteClickListener = new onNoteClickListener() {
        @Override
        public void onNoteClicked(ClassNotes notes) {
            Intent mIntent = new Intent(getContext(), ClassNotesChatActivity.class);
            // The note id is sent as THREAD_ID and its title as MESSAGE_SUBJECT for the chat
            // screen.
            mIntent.putExtra("THREAD_ID", notes.getClass_notes_id());
            mIntent.putExtra("MESSAGE_SUBJECT", notes.getClass_notes_title());
            startActivity(mIntent);
        }

        @Override
        public void onDeleteClicked(ClassNotes notes) {
            // Without a connection, only a Snackbar is shown and nothing is deleted.
            if (!ConnectionDetector.isConnectingToInternet(getActivity())) {
                Snackbar.make(coordinatorLayout, getString(R.string.no_network),
                        Snackbar.LENGTH_SHORT).show();
            } else {
                new DeleteClassNote(notes.getClass_notes_id()).execute();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.messages_fragment, container, false);
        // Fills the user type and feature fields in CommonFragment that its options menu uses.
        afterCreateView();
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(
                "myloginapp", Context.MODE_PRIVATE);
        mUserID = sharedPreferences.getString("user_id", "");
        // There is no default here, so a missing usertype reaches the adapter as null.
        mUserType = sharedPreferences.getString("usertype", null);
        mStudentId = sharedPreferences.getString("EXTRA_STUDENT_ID", "");
        mUserName = sharedPreferences.getString("username", "");
        listView = (ListView) rootView.findViewById(R.id.messagesList);
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.cordinateLayout);
        NoMessages = (TextView) rootView.findViewById(R.id.no_message);
        // Reuses the messages layout and replaces its empty-label text with the class-notes
        // message.
        NoMessages.setText(R.string.no_class_notes);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        mAdapter = new ClassNotesListAdapter(getActivity(), onNoteClickListener, mUserName, mUserType, mUserID);
        listView.setAdapter(mAdapter);
        loaderCallbacks = this;
        // Each key is restored only if present, so a fresh start fetches on first view with a
        // count of 0.
        if (savedInstanceState != null && savedInstanceState.containsKey("IS_REFRESH")) {
            doFirstRefresh = savedInstanceState.getBoolean("IS_REFRESH");
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("DB_COUNT")) {
            mDataCount = savedInstanceState.getInt("DB_COUNT");
        }
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner shows at once. It is cleared here when offline, or in
                // GetNotes.onPostExecute once the fetch ends.
                swipeContainer.setRefreshing(true);
                if (!ConnectionDetector.isConnectingToInternet(getActivity())) {
                    Snackbar.make(coordinatorLayout, getString(R.string.no_network),
                            Snackbar.LENGTH_SHORT).show();
                    swipeContainer.setRefreshing(false);
                } else {
                    new GetNotes().execute();
                }
            }
        });
        // Posting defers the fetch to the view's message queue. The task starts and the flag is
        // cleared in the same main-thread run, so the saved flag is false from then on.
        if (doFirstRefresh) swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                new GetNotes().execute();
                doFirstRefresh = false;
            }
        });
        // onLoadFinished uses progressBar and mAdapter, and both are assigned above before the
        // loader starts.
        getLoaderManager().initLoader(NOTES_LIST_LOADER, null, this);
        return rootView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The student id and the literal codes "P" and "E" are passed as selection arguments with
        // a null selection, projection and sort order. Which rows match is left to the provider's
        // handling of this URI.
        String[] selectionArgs = new String[]{mStudentId, "P", "E"};
        return new CursorLoader(getActivity(),
                AppDatabaseContract.ClassNotesTable.buildClassNotesURIForAll(),
                null,
                null,
                selectionArgs,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        cursor.moveToFirst();
        // The count is kept for the empty-label decision in GetNotes. The progress bar is hidden
        // only when local rows exist; otherwise it stays until the fetch finishes.
        mDataCount = cursor.getCount();
        while (!cursor.isAfterLast()) {
            cursor.moveToNext();
        }
        if (cursor.getCount() > 0)
            progressBar.setVisibility(View.GONE);
        mAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Takes the cursor away from the adapter when the loader resets, so the list stops reading
        // from a cursor the loader is releasing.
        mAdapter.swapCursor(null);
    }

    private void bulkInsertNotesList(List<ClassNotes> values) {

        // Each note becomes one row tagged with the current student id, and the rows are collected
        // into the array form that bulkInsert takes. For example, five fetched notes give five
        // ContentValues.
        Vector<ContentValues> cVVector = new Vector<>(values.size());

        for (ClassNotes n : values) {
            ContentValues mValue = n.convertNotesToContentValues();
            mValue.put("student_id", mStudentId);
            cVVector.add(mValue);
        }
        ContentValues[] cArray = new ContentValues[cVVector.size()];
        cVVector.toArray(cArray);
        // A task that finishes after detachment finds getContext() null. It then writes nothing
        // and does not restart the loader.
        if (getContext() != null && getContext().getContentResolver() != null) {
            getContext().getContentResolver().bulkInsert(
                    AppDatabaseContract.ClassNotesTable.buildClassNotesURIForAll(),
                    cArray
            );
            getLoaderManager().restartLoader(NOTES_LIST_LOADER, null, loaderCallbacks); // its loader misses a change notice that comes while it reads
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
     * Contract between the adapter rows and this fragment: open a note, or ask for its deletion.
     */
    public interface onNoteClickListener {
        void onNoteClicked(ClassNotes notes);

        void onDeleteClicked(ClassNotes notes);
    }

    /**
     * Downloads the note list off the main thread and stores it on the main thread.
     */
    private class GetNotes extends AsyncTask<Void, Void, List<ClassNotes>> {

        @Override
        protected List<ClassNotes> doInBackground(Void... params) {

            ServiceHandler sh = new ServiceHandler();
            // The request carries no parameters, so the stored student id does not go to the
            // server. The id is only added to the rows when they are inserted.
            String jsonStr = sh.makeServiceCall(Config.CLASS_NOTES_DISCUSSION_URL,
                    1);
            if (!Util.isValueEmptyOrNull(jsonStr) && Util.isResponseValidJSON(jsonStr)) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(jsonStr);
                    // The DiscussionInfo value is turned back into a string and parsed by Gson
                    // with a TypeToken, because a plain ArrayList class literal would lose the
                    // ClassNotes element type. A missing DiscussionInfo key throws JSONException,
                    // which is printed and ends in null.
                    String mArrayString = jsonObject.get("DiscussionInfo").toString();
                    Type collectionType = new TypeToken<ArrayList<ClassNotes>>() {
                    }.getType();
                    return (new Gson().fromJson(mArrayString, collectionType));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else

                Log.e("ServiceHandler", "Couldn't get any data from the url");
            return null;


        }

        @Override
        protected void onPostExecute(List<ClassNotes> notes) {
            super.onPostExecute(notes);
            swipeContainer.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            // Only null counts as a failed fetch. An empty list with mDataCount 0 takes the second
            // branch: it inserts nothing and hides the label, so no empty message appears. Null
            // with 0 local rows shows the label, and null while rows exist leaves the list as it
            // is.
            if (notes == null && mDataCount == 0) {
                NoMessages.setVisibility(View.VISIBLE);
            } else if (notes != null) {
                bulkInsertNotesList(notes);
                NoMessages.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the delete request for one note id and, on success, changes that note's local row.
     */
    private class DeleteClassNote extends AsyncTask<Object, Object, Object> {

        private String result;
        private String id;
        /**
         * The resolver is taken at creation on the main thread, so the local update in
         * onPostExecute still runs after the fragment is detached and getContext() would return
         * null.
         */
        private ContentResolver resolver = getContext().getContentResolver();

        DeleteClassNote(String class_note_id) {
            this.id = class_note_id;
        }

        @Override
        protected Object doInBackground(Object... params) {
            List<NameValuePair> requestParams = new ArrayList<>();
            ServiceHandler sh = new ServiceHandler();
            // The server receives the note id under post_class_notes_id.
            requestParams.add(new BasicNameValuePair("post_class_notes_id", id));
            String jsonStr = sh.makeServiceCall(Config.DELETE_CLASS_NOTES, 2, requestParams);

            // A null body, bad JSON or a missing status key leaves result null, and that counts as
            // failure below.
            try {
                JSONObject resultObj = new JSONObject(jsonStr);
                result = resultObj.getString("status");
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object aVoid) {
            // Only the exact status "success" counts. The row stays in the table with
            // class_notes_state set to X, matched on discussion_id. The loader restart and
            // Snackbar need the fragment attached, so they are skipped after detachment.
            if ("success".equals(result)) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("class_notes_state", "X");
                resolver.update(AppDatabaseContract.ClassNotesTable.buildClassNotesURI(), contentValues, "discussion_id = ?", new String[]{id});
                if (!isAdded()) return;
                getLoaderManager().restartLoader(NOTES_LIST_LOADER, null, loaderCallbacks);
                Snackbar.make(coordinatorLayout, getString(R.string.message_deleted),
                        Snackbar.LENGTH_SHORT).show();
            } else if (isAdded())
                Snackbar.make(coordinatorLayout, getString(R.string.something_went_wrong),
                        Snackbar.LENGTH_SHORT).show();

        }
    }

}
