/*
 * Shows the user's wall message threads in a list backed by a local content provider, and keeps
 * that store in step with the server. A CursorLoader queries the message table and feeds
 * MessageListAdapter. GetMyWallPosts fetches threads on first display or on swipe-to-refresh,
 * bulk-inserts them tagged with the stored student id, then restarts the loader so the list
 * re-reads. Deleting a thread posts to the server and, only on a "success" status, marks the local
 * row with state "X" and restarts the loader. doFirstRefresh and mDataCount go into the
 * saved-state bundle so a recreated fragment keeps both.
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
import com.mibero.apps.discovery.adapter.MessageListAdapter;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.database.AppDatabaseContract;
import com.mibero.apps.discovery.model.Messages;
import com.mibero.apps.discovery.network.ServiceHandler;
import com.mibero.apps.discovery.ui.activity.ChatActivity;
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

public class MyWallFragment extends CommonFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Loader id passed to initLoader and to every restartLoader; restarting with the same id
	 * replaces the running query rather than adding a second one.
	 */
	public static final int MESSAGE_LIST_LOADER = 1;
	private String mUserName, mUserType, mUserID, mStudentId;
	private ListView listView;
	private TextView NoMessages;
	private MessageListAdapter mAdapter;
	private SwipeRefreshLayout swipeContainer;
	private CoordinatorLayout coordinatorLayout;
	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
	/**
	 * Row count of the last cursor the loader delivered. GetMyWallPosts uses it to decide on the
	 * empty-state text: a failed fetch with 0 cached rows shows it, while a failed fetch with 5
	 * cached rows leaves the list as it is.
	 */
	private int mDataCount;
	/**
	 * True until the first automatic fetch has run; saved as "IS_REFRESH", so a recreated fragment
	 * skips the automatic fetch once it has happened.
	 */
	private boolean doFirstRefresh = true;
	private ProgressBar progressBar;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View rootview = inflater.inflate(R.layout.messages_fragment, container,
				false);

		afterCreateView();

		// Kept in a field so the inner AsyncTask classes can hand this fragment to restartLoader.
		loaderCallbacks = this;

		// Missing keys fall back to an empty string, except "usertype", which may come back null.
		SharedPreferences pref = getContext().getSharedPreferences("myloginapp",
				Context.MODE_PRIVATE);

		mUserType = pref.getString("usertype", null);
		mStudentId = pref.getString("EXTRA_STUDENT_ID","");
		mUserName = pref.getString("username","");
		listView = (ListView) rootview.findViewById(R.id.messagesList);
		coordinatorLayout = (CoordinatorLayout) rootview
				.findViewById(R.id.cordinateLayout);
		NoMessages = (TextView) rootview.findViewById(R.id.no_message);
		mUserID = pref.getString("user_id", "");
		mUserType = pref.getString("usertype", null);
		// The adapter gets the listener defined further down, so taps and delete requests on rows
		// come back to this fragment.
		mAdapter = new MessageListAdapter(getActivity(),
				onMessageClickListener, mUserName, mUserType, mUserID);
		listView.setAdapter(mAdapter);
		progressBar = (ProgressBar) rootview.findViewById(R.id.progressBar);

		// Restored values replace the field defaults only when the bundle actually holds the key.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("IS_REFRESH")) {
			doFirstRefresh = savedInstanceState.getBoolean("IS_REFRESH");
		}

		if (savedInstanceState != null
				&& savedInstanceState.containsKey("DB_COUNT")) {
			mDataCount = savedInstanceState.getInt("DB_COUNT");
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
						// Without a connection the spinner is stopped at once and no task starts;
						// otherwise GetMyWallPosts.onPostExecute stops it when the fetch ends.
						if (!ConnectionDetector
								.isConnectingToInternet(getActivity())) {
							Snackbar.make(coordinatorLayout,
									getString(R.string.no_network),
									Snackbar.LENGTH_SHORT).show();
							swipeContainer.setRefreshing(false);
						} else {
							new GetMyWallPosts().execute();
						}
					}
				});

		if (doFirstRefresh) {
			// Posted to the refresh layout so the fetch starts from the message queue after view
			// creation; the flag is cleared only once the runnable runs.
			swipeContainer.post(new Runnable() {
				@Override
				public void run() {
					new GetMyWallPosts().execute();
					doFirstRefresh = false;
				}
			});
		}

		// After a configuration change initLoader reuses the existing loader with this id, so
		// cached rows can show before any network result arrives.
		getLoaderManager().initLoader(MESSAGE_LIST_LOADER, null, this);

		return rootview;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri myMessageQueryUri = AppDatabaseContract.MessageTable.buildMessageURIForAll();

		String selection = null;
		// Selection is null while three arguments are passed, so the provider behind this URI
		// decides how mStudentId, "P" and "S" are applied.
		String[] selectionArgs = { mStudentId, "P", "S" };
		String sortOrder = null;

		return new CursorLoader(getActivity(), myMessageQueryUri, null,
				selection, selectionArgs, sortOrder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		data.moveToFirst();
		// The count is recorded before the cursor goes to the adapter. The progress bar is hidden
		// here only when rows exist; with none it stays until GetMyWallPosts finishes.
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
		// Drops the adapter's reference so it no longer reads a cursor the loader is about to
		// release.
		mAdapter.swapCursor(null);
	}

	private class DeleteMessageThread extends AsyncTask<Object, Object, Object> {
		private String id, result;
		/**
		 * The resolver is taken when the task is built on the UI thread, so the local update in
		 * onPostExecute works even if the fragment has detached by then.
		 */
		private ContentResolver resolver = getContext().getContentResolver();

		DeleteMessageThread(String id) {

			this.id = id;
		}

		@Override
		protected Object doInBackground(Object... params) {
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("post_thread_id", id));
			Log.d("MESSAGE", id);

			ServiceHandler serviceHandler = new ServiceHandler();
			String jsonStr = serviceHandler.makeServiceCall(Config.DELETE_MESSAGE,
					2, postParams);

			// A null response, unparsable JSON or a missing "status" is swallowed and leaves
			// result null, which onPostExecute treats as failure.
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
				// Rows are marked with state "X" rather than removed; the local row changes only
				// after the server reports success.
				contentValues.put("message_state", "X");

				resolver.update(AppDatabaseContract.MessageTable.buildMessageURI(),
								contentValues,
								"thread_id = ?", new String[] { id });
				// The store update above runs even when detached; only the UI steps need the
				// fragment attached.
				if (!isAdded()) return;
				getLoaderManager().restartLoader(MESSAGE_LIST_LOADER, null,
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

	private class GetMyWallPosts extends
			AsyncTask<Void, Void, List<Messages>> {

		GetMyWallPosts() {
		}

		@Override
		protected List<Messages> doInBackground(Void... arg0) {

			ServiceHandler serviceHandler = new ServiceHandler();
			// Making a request to url and getting response
			String jsonStr = serviceHandler.makeServiceCall(Config.MY_WALL_URL,
					1);

			// An empty or invalid response, or a JSONException, all end in a null return, which
			// onPostExecute reads as a failed fetch.
			if (!Util.isValueEmptyOrNull(jsonStr)
					&& Util.isResponseValidJSON(jsonStr)) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					// Getting JSON Array node

					String messages = jsonObj.get("LatestMessageDetails")
							.toString();

					Log.d("MESSAGE", messages);

					Gson gson = new Gson();

					// The anonymous TypeToken subclass keeps the generic element type so Gson
					// builds Messages objects rather than maps.
					Type type = new TypeToken<ArrayList<Messages>>() {
					}.getType();
					return gson.fromJson(messages, type);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}

			return null;
		}

		@Override
		protected void onPostExecute(List<Messages> myMessasges) {
			super.onPostExecute(myMessasges);

			swipeContainer.setRefreshing(false);

			progressBar.setVisibility(View.GONE);

			// Three cases: null with nothing cached shows the empty text; a list is stored and
			// hides it; null with cached rows leaves the text as it was.
			if (myMessasges == null && mDataCount == 0) {
				NoMessages.setVisibility(View.VISIBLE);
			} else if (myMessasges != null) {
				bulkInsertMessagesList(myMessasges);
				NoMessages.setVisibility(View.GONE);
			}
		}

	}

	private void bulkInsertMessagesList(List<Messages> myMessasges) {

		// Each server record becomes one ContentValues row, stamped with the logged-in student id
		// so rows are tied to that student.
		Vector<ContentValues> cVVector = new Vector<>(myMessasges.size());

		for (Messages messages : myMessasges) {
			ContentValues contentValues = messages.convertMessagesToContentValues();
			contentValues.put("student_id",mStudentId);
			cVVector.add(contentValues);
		}
		ContentValues cvArray[] = new ContentValues[cVVector.size()];
		cVVector.toArray(cvArray);

		// After detach getContext is null, so fetched data is dropped rather than inserted and no
		// loader restart happens.
		if (getContext() != null && getContext().getContentResolver() != null) {
			getContext()
					.getContentResolver()
					.bulkInsert(
							AppDatabaseContract.MessageTable.buildMessageURIForAll(),
							cvArray);
			getLoaderManager().restartLoader(MESSAGE_LIST_LOADER, null, loaderCallbacks); // its loader misses a change notice that comes while it reads
		}
	}

	/**
	 * Row callbacks passed to the adapter; the implementation below handles opening and deleting a
	 * thread.
	 */
	public interface onMessageClickListener {
		void onMessageClicked(Messages messages);

		void onDeleteClicked(Messages messages);
	}

	private onMessageClickListener onMessageClickListener = new onMessageClickListener() {
		@Override
		public void onMessageClicked(Messages messages) {

			// Stores the thread's latest message id as last seen in the local row before opening
			// ChatActivity with the thread id and subject.
			ContentValues contentValues = new ContentValues();
			contentValues.put("last_seen_msg_id",
					messages.getLatest_Message_ID());

			getContext().getContentResolver().update(
					AppDatabaseContract.MessageTable.buildMessageURI(),
					contentValues,
					"thread_id = ?",
					new String[] { messages.getThread_id() });

			Intent i = new Intent(getContext(), ChatActivity.class);
			i.putExtra("THREAD_ID", messages.getThread_id());
			i.putExtra("MESSAGE_SUBJECT", messages.getMessage_subject());
			startActivity(i);

		}

		@Override
		public void onDeleteClicked(Messages messages) {
			// A delete needs connectivity; with none only a notice is shown and nothing local
			// changes.
			if (!ConnectionDetector.isConnectingToInternet(getActivity())) {
				Snackbar.make(coordinatorLayout,
						getString(R.string.no_network), Snackbar.LENGTH_SHORT)
						.show();
			} else {
				new DeleteMessageThread(messages.getThread_id()).execute();
			}
		}
	};

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Written before super so both values land in the same bundle that onCreateView reads
		// back.
		savedInstanceState.putBoolean("IS_REFRESH", doFirstRefresh);
		savedInstanceState.putInt("DB_COUNT", mDataCount);
		super.onSaveInstanceState(savedInstanceState);
	}

}
