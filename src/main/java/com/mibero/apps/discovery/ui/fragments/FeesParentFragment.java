/*
 * Shows a list of fee reminders fetched from the server. When the activity is created, and only if
 * a connection is detected, a GetFeesData task fetches the reminder JSON off the UI thread, turns
 * each entry into a Player row and hands the list to a PlayerListAdapter on the list view. The
 * task shares the reminders list and the pDialog field with the fragment, and onPause and
 * onDestroy dismiss that dialog so it doesn't outlive the screen. The views are bound in
 * onCreateView, which runs before onActivityCreated, so they exist before the task starts.
 */
package com.mibero.apps.discovery.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.adapter.PlayerListAdapter;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.model.Player;
import com.mibero.apps.discovery.network.ServiceHandler;
import com.mibero.apps.discovery.util.ConnectionDetector;
import com.mibero.apps.discovery.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeesParentFragment extends Fragment {



    private ProgressDialog pDialog;
    private RequestQueue requestQueue;

    /**
     * Filled by doInBackground and read by onPostExecute; onPreExecute replaces it with a new
     * list, so each fetch starts empty instead of appending to the previous one.
     */
    private List<Player> reminders = new ArrayList<Player>();
    private JSONArray students = null;
    private ListView listview;

    private static String STUDENT_LIST = "Student_List1";
    private static final String FIRSTNAME = "first_name";
    private static final String LASTNAME = "last_name";
    /**
     * Key whose value becomes the body text of each reminder row.
     */
    private static final String FEE_PERIOD = "reminder_text";
    private static final String TAG_PARENT_ID = "parent_id";
    private static final String LAST_UPDATE_DATE = "Date";

    private String mUserType;
    private String mStudentID;

    private TextView mNoFees;

    public FeesParentFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestQueue = Volley.newRequestQueue(getContext());

        // When offline there is no fetch and no dialog, so the list gets no adapter and the
        // no-fees label keeps its layout visibility.
        if(!ConnectionDetector.isConnectingToInternet(getContext())){
            Toast.makeText(getContext(), "Check your internet Connection ", Toast.LENGTH_SHORT).show();
        }else{
            new GetFeesData().execute();
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.parent_fees_fragment, container, false);

        listview = (ListView) v.findViewById(R.id.classFeesList);
        mNoFees = (TextView) v.findViewById(R.id.no_fees);

        SharedPreferences prefs = getContext().getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
        mUserType = prefs.getString("usertype", "E");
        mStudentID = prefs.getString("EXTRA_STUDENT_ID", "");



        return v;
    }

    @Override
    public void onResume() {
        super.onResume();



    }

    @Override
    public void onPause() {
        super.onPause();
        // Nulling the field means an onPostExecute that arrives after the pause finds no dialog;
        // dismissProgressDialog accepts a null dialog.
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();

        pDialog = null;

    }

    @Override
    public void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();

    }



    private class GetFeesData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A new dialog is made on each run and cannot be cancelled by the user; it is closed
            // in onPostExecute, onPause or onDestroy.
            pDialog = new ProgressDialog(getContext());
            pDialog.setMessage(getString(R.string.please_wait));
            pDialog.setCancelable(false);
            if (pDialog != null && !pDialog.isShowing())
                pDialog.show();

            Log.d("Fees Fragment", "On pre " + pDialog.isShowing());


            reminders = new ArrayList<Player>();



        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(Config.GET_FEES_DETAILS, 1);

            Log.d("Response: ", "new Fees response > " + jsonStr);

            if (!Util.isValueEmptyOrNull(jsonStr) && Util.isResponseValidJSON(jsonStr)) {

                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);

                    // getJSONArray throws when the key is absent, which lands in the catch below:
                    // no rows are added and the empty-state label is not shown.
                    students = jsonObject.getJSONArray(STUDENT_LIST);
                    if (students != null && students.length() > 0) {
                        for (int i = 0; i < students.length(); i++) {
                            JSONObject c = students.getJSONObject(i);

                            // Each getString throws JSONException if its key is missing, and the
                            // try wraps the whole loop, so one bad entry ends the loop while rows
                            // added before it are kept: with three entries where the second lacks
                            // "Date", only the first is shown.
                            String id = c.getString(TAG_PARENT_ID);
                            String firstName = c.getString(FIRSTNAME);
                            String lastName = c.getString(LASTNAME);
                            String reminderText = c.getString(FEE_PERIOD);
                            String date = c.getString(LAST_UPDATE_DATE);


                            String info = reminderText + "\n";
                            // With first_name "A" and last_name "B" the title is "Fees Reminder
                            // for A B"; the info text is the reminder text plus a trailing
                            // newline.
                            String title = "Fees Reminder for " + firstName + " " + lastName;

                            Player reminder = new Player(title, info, date );
                            reminder.setId(id);
                            reminders.add(reminder);
                        }
                    }else{

                        // Views may only be changed on the UI thread, so the label is shown
                        // through runOnUiThread; once the fragment is detached getActivity()
                        // returns null and the label is left as it was.
                        if (getActivity() != null){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mNoFees.setVisibility(View.VISIBLE);
                                }
                            });

                        }


                    }

                } catch (JSONException e) {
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

            Log.d("Fees Fragment", "On post 1 " + pDialog);
            dismissProgressDialog();


            // A new adapter is set on every run, even when reminders is empty, which replaces
            // whatever the list showed before.
            PlayerListAdapter adapter = new PlayerListAdapter(getActivity(), reminders,"MyAttendance" );
            listview.setAdapter(adapter);

        }
    }

    private void dismissProgressDialog() {
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

}
