/*
 * Lists the user's discussion notes from a local content provider and keeps the store in step with
 * the server, reusing the messages layout with the empty text set to a notes string. A
 * CursorLoader queries the notes table and feeds NotesListAdapter. GetNotes fetches the
 * "DiscussionInfo" array on first display or on swipe-to-refresh, bulk-inserts it tagged with the
 * stored student id, then restarts the loader. Deleting a note posts its discussion id to the
 * server and, only on a "success" status, marks the local row with notes_state "X". doFirstRefresh
 * and mDataCount are saved in the instance bundle so a recreated fragment keeps them.
 */
package com.mibero.apps.discovery.ui.fragments;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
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
import com.mibero.apps.discovery.adapter.NotesListAdapter;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.database.AppDatabaseContract;
import com.mibero.apps.discovery.model.Notes;
import com.mibero.apps.discovery.network.ServiceHandler;
import com.mibero.apps.discovery.ui.activity.NotesChatActivity;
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

public class NotesFragment extends CommonFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Id for this fragment's own LoaderManager; every restartLoader call reuses it so the query is
	 * replaced, not duplicated.
	 */
	public static final int NOTES_LIST_LOADER = 1;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View rootview = inflater.inflate(R.layout.messages_fragment, container,
				false);

		// Called before the fields below are filled.
		afterCreateView();

		SharedPreferences pref = getContext().getSharedPreferences("myloginapp",
				Context.MODE_PRIVATE);

		mUserID = pref.getString("user_id", "");
		mUserType = pref.getString("usertype", null);
		mStudentId = pref.getString("EXTRA_STUDENT_ID","");
		mUserName = pref.getString("username","");
		listView = (ListView) rootview.findViewById(R.id.messagesList);
		progressBar = (ProgressBar) rootview.findViewById(R.id.progressBar);
		// Stored so the inner tasks can pass this fragment back to restartLoader.
		loaderCallbacks = this;
		coordinatorLayout = (CoordinatorLayout) rootview
				.findViewById(R.id.cordinateLayout);
		NoMessages = (TextView) rootview.findViewById(R.id.no_message);
		// The shared layout carries message wording, so the empty-state text is swapped for the
		// notes string.
		NoMessages.setText(R.string.no_notes);

		mAdapter = new NotesListAdapter(getContext(), onNoteClickListener,
				mUserName, mUserType, mUserID);

		listView.setAdapter(mAdapter);

		// Saved values replace the field defaults only when the bundle holds each key.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("DB_COUNT")) {
			mDataCount = savedInstanceState.getInt("DB_COUNT");
		}

		if (savedInstanceState != null
				&& savedInstanceState.containsKey("IS_REFRESH")) {
			doFirstRefresh = savedInstanceState.getBoolean("IS_REFRESH");
		}

		swipeContainer = (SwipeRefreshLayout) rootview
				.findViewById(R.id.swipeContainer);
		swipeContainer.setColorSchemeResources(R.color.colorPrimary,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		swipeContainer
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						swipeContainer.setRefreshing(true);
						// Offline, the spinner is stopped at once and no fetch starts; otherwise
						// GetNotes.onPostExecute stops it.
						if (!ConnectionDetector
								.isConnectingToInternet(getActivity())) {
							Snackbar.make(coordinatorLayout,
									getString(R.string.no_network),
									Snackbar.LENGTH_SHORT).show();
							swipeContainer.setRefreshing(false);
						} else {
							new GetNotes().execute();
						}
					}
				});

		if (doFirstRefresh) {
			// Runs from the refresh layout's message queue after view creation; the flag clears
			// only when the runnable runs, and the saved bundle then keeps later recreations from
			// fetching again.
			swipeContainer.post(new Runnable() {
				@Override
				public void run() {
					new GetNotes().execute();
					doFirstRefresh = false;
				}
			});
		}

		// Reuses an existing loader after a configuration change, so cached notes show before the
		// network answers.
		getLoaderManager().initLoader(NOTES_LIST_LOADER, null, this);

		return rootview;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri notesQueryUri = AppDatabaseContract.NotesTable.buildNotesURIForAll();

		String selection = null;
		// Selection is null while mStudentId, "P" and "E" are still passed, leaving their use to
		// the provider behind this URI.
		String[] selectionArgs = { mStudentId, "P", "E" };
		String sortOrder = null;

		return new CursorLoader(getActivity(), notesQueryUri, null,
				selection, selectionArgs, sortOrder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		data.moveToFirst();
		// Count kept for GetNotes' empty-state choice; the progress bar is hidden here only when
		// at least one row exists.
		mDataCount = data.getCount();
		while (!data.isAfterLast()) {
			data.moveToNext();
		}
		if (data.getCount() > 0) {
			progressBar.setVisibility(View.GONE);
		}

		mAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Clears the adapter's cursor so it stops reading one the loader is releasing.
		mAdapter.swapCursor(null);
	}

	private class DeleteNote extends AsyncTask<Object, Object, Object> {
		private String id, result;
		/**
		 * Resolver captured on the UI thread at construction, so the local update still runs after
		 * detach.
		 */
		private ContentResolver resolver = getContext().getContentResolver();

		DeleteNote(String threadId) {
			this.id = threadId;
		}

		@Override
		protected Object doInBackground(Object... params) {
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("post_discussion_id", id));

			ServiceHandler serviceHandler = new ServiceHandler();
			String jsonStr = serviceHandler.makeServiceCall(Config.DELETE_NOTES,
					2, postParams);

			// Any failure, such as a null response, bad JSON or no "status", is swallowed and
			// leaves result null, which counts as failure below.
			try {
				JSONObject jsonObj = new JSONObject(jsonStr);
				result = jsonObj.getString("status");
			} catch (Exception e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object o) {

			if ("success".equals(result)) {
				ContentValues contentValues = new ContentValues();
				// The note is marked "X" rather than deleted, matched on discussion_id, and only
				// after the server confirms.
				contentValues.put("notes_state", "X");

				resolver.update(AppDatabaseContract.NotesTable.buildNotesURI(),
								contentValues,
								"discussion_id = ?", new String[] { id });

				// Loader restart and notices need an attached fragment; the store update above
				// does not.
				if (!isAdded()) return;
				getLoaderManager().restartLoader(NOTES_LIST_LOADER, null,
						loaderCallbacks);
				Snackbar.make(coordinatorLayout,
						getString(R.string.message_deleted),
						Snackbar.LENGTH_SHORT).show();
			} else if (isAdded()) {
				Snackbar.make(coordinatorLayout,
						getString(R.string.something_went_wrong),
						Snackbar.LENGTH_SHORT).show();
			}
		}
	}

	private class GetNotes extends
			AsyncTask<Void, Void, List<Notes>> {

		GetNotes() {
		}

		@Override
		protected List<Notes> doInBackground(Void... arg0) {

			ServiceHandler serviceHandler = new ServiceHandler();
			// Making a request to url and getting response
			String jsonStr = serviceHandler.makeServiceCall(Config.MY_DISCUSSION_URL,
					1);

			// An empty or invalid response, or a JSONException, all return null, which
			// onPostExecute reads as a failed fetch.
			if (!Util.isValueEmptyOrNull(jsonStr)
					&& Util.isResponseValidJSON(jsonStr)) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					// Getting JSON Array node

					String discussionInfo = jsonObj.get("DiscussionInfo")
							.toString();

					Gson gson = new Gson();

					// The TypeToken subclass carries the ArrayList<Notes> element type for Gson.
					Type type = new TypeToken<ArrayList<Notes>>() {
					}.getType();
					return gson.fromJson(discussionInfo, type);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}

			return null;
		}

		@Override
		protected void onPostExecute(List<Notes> notes) {
			super.onPostExecute(notes);

			swipeContainer.setRefreshing(false);

			progressBar.setVisibility(View.GONE);

			// Null with 0 cached rows shows the empty text; a fetched list is stored and hides it;
			// null with cached rows also hides it.
			if (notes == null && mDataCount == 0) {
				NoMessages.setVisibility(View.VISIBLE);
			} else if (notes != null) {
				bulkInsertNotesList(notes);
				NoMessages.setVisibility(View.GONE);
			} else {
				NoMessages.setVisibility(View.GONE);
			}
		}

	}

	private void bulkInsertNotesList(List<Notes> notesList) {

		// Each Notes becomes one ContentValues row, with student_id added so stored notes are tied
		// to the logged-in student.
		Vector<ContentValues> cVVector = new Vector<>(notesList.size());

		for (Notes notes : notesList) {
			ContentValues contentValues = notes.convertNotesToContentValues();
			contentValues.put("student_id",mStudentId);
			cVVector.add(contentValues);
		}
		ContentValues cvArray[] = new ContentValues[cVVector.size()];
		cVVector.toArray(cvArray);

		// With no context after detach the fetched notes are discarded and the loader is not
		// restarted.
		if (getContext() != null && getContext().getContentResolver() != null) {
			getContext()
					.getContentResolver()
					.bulkInsert(
							AppDatabaseContract.NotesTable.buildNotesURIForAll(),
							cvArray);
			getLoaderManager().restartLoader(NOTES_LIST_LOADER, null, loaderCallbacks); // its loader misses a change notice that comes while it reads
		}
	}

	/**
	 * Row callbacks passed to NotesListAdapter and implemented just below.
	 */
	public interface onNoteClickListener {
		void onNoteClicked(Notes notes);

		void onDeleteClicked(Notes notes);
	}

	private onNoteClickListener onNoteClickListener = new onNoteClickListener() {
		@Override
		public void onNoteClicked(Notes notes) {

			// Opens NotesChatActivity under the same extra keys the wall screen uses, with the
			// discussion id as "THREAD_ID" and the title as "MESSAGE_SUBJECT".
			Intent i = new Intent(getContext(), NotesChatActivity.class);
			i.putExtra("THREAD_ID", notes.getDiscussion_id());
			i.putExtra("MESSAGE_SUBJECT",notes.getDiscussion_title());
			startActivity(i);

		}

		@Override
		public void onDeleteClicked(Notes notes) {
			// Offline, only a notice is shown; no request is sent and no row changes.
			if (!ConnectionDetector.isConnectingToInternet(getActivity())) {
				Snackbar.make(coordinatorLayout,
						getString(R.string.no_network), Snackbar.LENGTH_SHORT)
						.show();
			} else {
				new DeleteNote(notes.getDiscussion_id()).execute();
			}
		}
	};

	private ListView listView;
	private TextView NoMessages;
	private SwipeRefreshLayout swipeContainer;
	private CoordinatorLayout coordinatorLayout;
	private NotesListAdapter mAdapter;
	private String mUserName, mUserType, mUserID, mStudentId;
	/**
	 * Row count of the last loaded cursor, restored from "DB_COUNT", so a failed fetch on a
	 * recreated fragment still knows whether cached notes exist.
	 */
	private int mDataCount;
	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
	/**
	 * True until the first automatic GetNotes has run; saved as "IS_REFRESH".
	 */
	private boolean doFirstRefresh = true;
	private ProgressBar progressBar;

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Both values go in before super, into the bundle onCreateView later reads.
		savedInstanceState.putBoolean("IS_REFRESH", doFirstRefresh);
		savedInstanceState.putInt("DB_COUNT", mDataCount);
		super.onSaveInstanceState(savedInstanceState);
	}
}
