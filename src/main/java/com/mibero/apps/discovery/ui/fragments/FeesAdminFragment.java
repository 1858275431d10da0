/*
 * Lets an admin pick a class, load the students with outstanding fees for it, and post the chosen
 * student ids to a notification endpoint. onCreateView fills the spinner through GetClassList. The
 * student-list button runs StudentList, which refills pendingFeesList and builds a new adapter
 * from it. The submit button joins the adapter's students into a comma-separated string, and after
 * a confirmation dialog SaveAttendance posts it. All three tasks share the one pDialog field, and
 * assigned_to holds the spinner's current text, which blocks both buttons while it equals the
 * select_class placeholder.
 */
package com.mibero.apps.discovery.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.adapter.PendingFeesAdapter;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.model.PendingFees;
import com.mibero.apps.discovery.network.ServiceHandler;
import com.mibero.apps.discovery.util.ConnectionDetector;
import com.mibero.apps.discovery.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeesAdminFragment extends Fragment implements
		CompoundButton.OnCheckedChangeListener,
		AdapterView.OnItemSelectedListener {
	/**
	 * Set in onAttach; the toasts and the adapter built in the tasks' onPostExecute use it instead
	 * of getContext().
	 */
	Activity mActivity;
	private ListView lv;
	private Button submit;
	/**
	 * Holds the last parsed report array; StudentList writes it on its background thread.
	 */
	private JSONArray outstandingFees = null;
	/**
	 * Shared by every task: each onPreExecute replaces it with a new dialog, so it always refers
	 * to the most recently created one.
	 */
	private ProgressDialog pDialog;
	private PendingFeesAdapter pendingFeesAdapter;
	private static String STUDENTID = "student_id";
	private static String STUDENTNAME = "student_name";
	private static final String ROLL_NO = "roll_no";
	/**
	 * Comma-separated student ids, built on the UI thread by the submit click and read on the
	 * background thread through getNotificationQueryParams.
	 */
	private String pendingList;
	/**
	 * Cleared and refilled by StudentList; onCheckedChanged indexes it by list row, so rows and
	 * entries must stay in the same order.
	 */
	private ArrayList<PendingFees> pendingFeesList = new ArrayList<>();
	private Spinner classList;
	/**
	 * Backs the spinner adapter: entry 0 is the placeholder, and the class ids from GetClassList
	 * are appended after it.
	 */
	private List<String> categories;
	/**
	 * The spinner's selected text, sent as pos_class_id; equal to the placeholder until a class is
	 * picked.
	 */
	private String assigned_to;
	private Button studentListBtn;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fees_admin_fragment,
				container, false);
		lv = (ListView) rootView.findViewById(R.id.listview);
		submit = (Button) rootView.findViewById(R.id.AttendanceSubmitButton);
		studentListBtn = (Button) rootView.findViewById(R.id.studentListButton);
		classList = (Spinner) rootView.findViewById(R.id.admin_attendance_spinner);
		categories = new ArrayList<>();
		// The placeholder goes first so the spinner opens on it, which matches the initial value
		// of assigned_to set below.
		categories.add(getString(R.string.select_class));
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(),
				android.R.layout.simple_spinner_item, categories);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		classList.setAdapter(dataAdapter);
		classList.setOnItemSelectedListener(this);
		assigned_to = getString(R.string.select_class);
		// The class list loads as soon as the view is built; until it arrives the spinner offers
		// only the placeholder.
		new GetClassList().execute();
		studentListBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Being offline only produces a warning here; the class check below still runs and
				// may still start the request.
				if (!ConnectionDetector.isConnectingToInternet(getContext())) {
					Toast.makeText(
							getContext(),
							"Check your internet Connection ", Toast.LENGTH_SHORT)
							.show();
				}
				if (assigned_to.equalsIgnoreCase(getString(R.string.select_class))) {
					Toast.makeText(getContext(),
							getString(R.string.please_select_class),
							Toast.LENGTH_LONG).show();
				} else {
					// The list becomes visible at once but stays empty until StudentList's
					// onPostExecute sets a new adapter.
					new StudentList().execute();
					lv.setVisibility(View.VISIBLE);
				}

			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(!assigned_to.equalsIgnoreCase(getString(R.string.select_class))) {
					pendingList = new String();
					TreeSet<PendingFees> selectedStudents = pendingFeesAdapter.getList();
					Iterator<PendingFees> iterator = selectedStudents.iterator();
					while (iterator.hasNext()) {
						PendingFees pend = iterator.next();
						// Entries whose name is exactly one space are left out of the id string.
						if (!pend.getName().equals(" ")) {
							// For students with ids 12 and 15, this builds "12,15,", and the trim
							// below turns it into "12,15".
							pendingList += pend.getStudId() + ",";
						}
					}
					// An empty string has no trailing comma, so the trim is skipped when no id was
					// added.
					if (pendingList.length() != 0) {
						pendingList = pendingList.substring(0,
								pendingList.length() - 1);
					}
					if (ConnectionDetector.isConnectingToInternet(getContext())
							&& !assigned_to.equalsIgnoreCase("Select a class")) {
						// The confirmation dialog opens only when online; a class has already been
						// chosen at this point.
						showWarningPopup(selectedStudents.size());
					}
				} else {
					Toast.makeText(getContext(),
							getString(R.string.please_select_class),
							Toast.LENGTH_LONG).show();
				}
			}

		});
		return rootView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Maps the toggled checkbox back to its row; INVALID_POSITION means the view is not
		// currently part of the list, so the change is ignored.
		int position = lv.getPositionForView(buttonView);
		if (position != ListView.INVALID_POSITION) {
			PendingFees p = pendingFeesList.get(position);
			p.setSelected(isChecked);
		}
	}

	/**
	 * Sends the pending fees student list
	 *
	 */
	private class SaveAttendance extends AsyncTask<Void, Void, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getContext());
			pDialog.setMessage(getString(R.string.please_wait));
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			ServiceHandler sh = new ServiceHandler();
			// The POST body holds one pair, DropStudent, set to the comma-separated ids.
			List<NameValuePair> nameValuePairs = getNotificationQueryParams();

			// method 2 = POST
			return sh.makeServiceCall(Config.NOTIFY_PENDING_FEES_LIST,
					2,
					nameValuePairs);
		}

		/**
		 * After completing background task Dismiss the progress dialog *
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Success is decided by a substring match on the raw response text.
			if (result.contains("success")) {
				Toast.makeText(mActivity,
						" " + mActivity.getString(R.string.pending_fees_success),
						Toast.LENGTH_LONG).show();
				// Hiding submit and the list stops the same list from being sent twice; a new
				// student-list load shows them again.
				submit.setVisibility(View.GONE);
				lv.setVisibility(View.INVISIBLE);
			} else {
				// The list stays, to send it again
				Toast.makeText(mActivity, mActivity.getString(R.string.something_went_wrong),
						Toast.LENGTH_LONG).show();
			}
			if (pDialog != null && pDialog.isShowing()) {
				// A local copy keeps the delayed dismiss on this task's dialog, even if another
				// task replaces pDialog within the delay.
				final ProgressDialog sendDialog = pDialog;
				// onPostExecute runs on the UI thread, so this Handler posts to the main looper,
				// and the dialog closes one second after the toast appears.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						sendDialog.dismiss();
					}
				}, 1000);
			}
		}

	}

	/**
	 * Fetches the class list for the spinner
	 */
	private class GetClassList extends AsyncTask<Void, Void, Void> {

		// Read off the UI thread; the spinner's list takes them on it, in onPostExecute
		private final List<String> classes = new ArrayList<>();

		/**
		 * Before starting background thread Show Progress Dialog
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getContext());
			pDialog.setMessage(getString(R.string.please_wait));
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			ServiceHandler sh = new ServiceHandler();

			// method 1 = GET
			String jsonStr = sh.makeServiceCall(
					Config.GET_CLASS_LIST,
					1);

			if (!Util.isValueEmptyOrNull(jsonStr)
					&& Util.isResponseValidJSON(jsonStr)) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					// The response must be an object with a "ClassList" array; each element's
					// class_id is added in array order.
					JSONArray classListArray = jsonObj.getJSONArray("ClassList");

					for (int classCount = 0; classCount < classListArray.length(); classCount++) {
						JSONObject c = classListArray.getJSONObject(classCount);
						String class_id = c.get("class_id").toString();
						classes.add(class_id);
					}

				} catch (JSONException e) {
					// On a parse error, ids read before the failing element are kept and still
					// added to the spinner.
					e.printStackTrace();
				}
			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The list is changed here, on the UI thread, before the adapter is notified; doing it
			// from doInBackground would change the adapter's data off the main thread.
			categories.addAll(classes);
			((ArrayAdapter) classList.getAdapter()).notifyDataSetChanged();
			if (pDialog != null && pDialog.isShowing()) {
				// This task's dialog: a later task's own dialog is dismissed by that task
				final ProgressDialog classesDialog = pDialog;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						classesDialog.dismiss();
					}
				}, 1000);
			}
		}

	}

	private class StudentList extends AsyncTask<Void, Void, Void> {

		/**
		 * Before starting background thread Show Progress Dialog
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getContext());
			pDialog.setMessage(getString(R.string.please_wait));
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			ServiceHandler sh = new ServiceHandler();
			// The shared list is emptied before the request, so a failed load leaves an empty list
			// for the new adapter.
			pendingFeesList.clear();
			List<NameValuePair> nameValuePairs = new ArrayList<>();
			// The server receives the spinner text as the class id, for example the class_id
			// string that GetClassList added.
			nameValuePairs.add(new BasicNameValuePair("pos_class_id",
					assigned_to));
			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(
					Config.PENDING_FEES_LIST,
					2, nameValuePairs);

			// A non-empty but non-JSON body throws a JSONException below, and the raw response is
			// then logged to Crashlytics.
			if (jsonStr != null && !"".equals(jsonStr)) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					// Getting JSON Array node
					outstandingFees = jsonObj.getJSONArray("Outstanding_Fees_Report");

					for (int i = 0; i < outstandingFees.length(); i++) {
						JSONObject c = outstandingFees.getJSONObject(i);
						String studentId = c.getString(STUDENTID);
						String studentName = c.getString(STUDENTNAME);
						String rollNo = c.getString(ROLL_NO);
						String outFee = c.getString("total_pending_fee");
						PendingFees p = new PendingFees(studentName, studentId, rollNo, null, outFee);
						pendingFeesList.add(p);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Crashlytics.log("Attendance admin get student list "
							+ jsonStr);
				}
			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Unlike the other two tasks, this one closes its dialog immediately instead of after
			// a delay.
			dismissProgressDialog();
			submit.setVisibility(View.VISIBLE);
			// Each load builds a new adapter over the same pendingFeesList instance, which
			// replaces the previous one on the list.
			pendingFeesAdapter = new PendingFeesAdapter(pendingFeesList,
					mActivity);
			lv.setAdapter(pendingFeesAdapter);
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
							   long id) {
		// Every selection, including the placeholder, updates assigned_to and hides submit, so a
		// list loaded for another class must be reloaded before sending.
		assigned_to = parent.getItemAtPosition(position).toString();
		submit.setVisibility(View.GONE);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	/**
	 * Asks for confirmation before sending the pending fees list
	 */
	public void showWarningPopup(int totalPendingFees) {
		new AlertDialog.Builder(getContext())
				.setTitle(R.string.confirmation)
				.setMessage(getString(R.string.notification_message))
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Only the positive button starts the post; the cancel button closes the
						// dialog without sending anything.
						new SaveAttendance().execute();
					}
				})
				.setNegativeButton(getString(R.string.cancel), null).show();
	}

	/**
	 * Builds the parameters for sending the pending fees list
	 *
	 * @return List<NameValuePair>
	 */
	private List<NameValuePair> getNotificationQueryParams() {
		List<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("DropStudent", pendingList));
		return nameValuePairs;
	}

	@Override
	public void onDestroy() {
		// The most recent dialog is closed before the fragment goes away, so its window does not
		// outlive the fragment.
		dismissProgressDialog();
		super.onDestroy();
	}

	/**
	 * Closes only the dialog now held in pDialog; earlier dialogs are closed by their own delayed
	 * runnables.
	 */
	private void dismissProgressDialog() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

}
