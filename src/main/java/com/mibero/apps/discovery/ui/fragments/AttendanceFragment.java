/*
 * Shows a parent the absences recorded for their children, fetched from the attendance service.
 * onActivityCreated checks connectivity and starts AttendancePost. The task's onPreExecute shows a
 * blocking progress dialog and resets the absence list. Its doInBackground fetches and parses the
 * JSON on a worker thread into Player rows, and onPostExecute dismisses the dialog and binds the
 * rows to the list view through PlayerListAdapter. The framework calls onCreateView before
 * onActivityCreated, so the list view and empty-state text the task touches already exist. The
 * progress dialog is a shared field, which lets onDestroy close a dialog that is still showing.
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceFragment extends Fragment {

    private RequestQueue requestQueue;
    private ListView listview;
    /**
     * Rows bound to the list. onPreExecute replaces this with a new list on each run, the worker
     * thread fills it, and the UI thread reads it only after doInBackground has returned.
     */
    private List<Player> absences = new ArrayList<Player>();

    /**
     * Holds the array from the latest parsed response; it stays set between runs.
     */
    private JSONArray students = null;
    private static String STUDENT_LIST = "Student_List";

    // JSON Node Names
    private static final String ATT_DATE = "att_date";
    private static final String FIRSTNAME = "first_name";
    private static final String LASTNAME = "last_name";
    private static final String ATTENDANCE_CODE = "attendance";
    private static final String LAST_UPDATE_DATE = "last_update_date";

    private static final String TAG_PARENT_ID = "parent_id";
    private static final String ROLL_NO = "roll_no";

    private TextView mNoAttendance;

    private String mUserType;

    /**
     * Created by the task on the UI thread and dismissed either by the task or by onDestroy,
     * whichever comes first.
     */
    private ProgressDialog pDialog;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestQueue = Volley.newRequestQueue(getContext());
         // Offline, only a toast is shown, so the task never runs: no dialog appears and the list
         // stays without an adapter.
         if (!ConnectionDetector.isConnectingToInternet(getContext())) {
             Toast.makeText(getContext(), "Check your internet Connection ", Toast.LENGTH_SHORT).show();
         } else {
             new AttendancePost().execute();
         }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View viewWall = inflater.inflate(R.layout.parent_attendance_fragment, container, false);
        listview = (ListView) viewWall.findViewById(R.id.classAttendance);
        mNoAttendance = (TextView) viewWall.findViewById(R.id.no_attendance);
        SharedPreferences prefs = getContext().getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
        // The preference file and key are read here, and "E" is used when "usertype" was never
        // stored.
        mUserType = prefs.getString("usertype", "E");
        return viewWall;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Closed before super so a dialog still open from an unfinished task goes away with the
        // fragment.
        dismissProgressDialog();
        super.onDestroy();
    }

    private class AttendancePost extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(getContext());
            pDialog.setMessage(getString(R.string.please_wait));
            pDialog.setCancelable(false);
            pDialog.show();
            // A fresh list each run keeps a repeated load from appending to the rows of an earlier
            // one.
            absences = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(Config.ATTENDANCE_FRAGMENT, 1);
            Log.d("Response: ", " Attendance response > " + jsonStr);

            // Parsing happens only for a non-empty, valid JSON reply. Otherwise the list stays
            // empty and the empty-state text stays hidden, since it is shown only in the
            // empty-array branch below.
            if (!Util.isValueEmptyOrNull(jsonStr) && Util.isResponseValidJSON(jsonStr)) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // getJSONArray throws when the key is missing or not an array. The catch below
                    // then leaves the list empty; a bad field later in the loop keeps the rows
                    // already added.
                    students = jsonObj.getJSONArray(STUDENT_LIST);
                    if (students != null && students.length() > 0) {
                        for (int i = 0; i < students.length(); i++) {
                            JSONObject c = students.getJSONObject(i);

                            String parentId = c.getString(TAG_PARENT_ID);
                            String dateValue = c.getString(ATT_DATE);
                            String fName = c.getString(FIRSTNAME);
                            String lName = c.getString(LASTNAME);
                            c.getString(ATTENDANCE_CODE);

                            String date = c.getString(LAST_UPDATE_DATE);


                            // For first "Ann", last "Lee" and att_date D this gives "Ann Lee  is
                            // marked absent for D", with two spaces before "is".
                            String textMessage = fName + " " + lName + "  is marked absent for " + dateValue;

                            // Each row carries the message, last_update_date as its second value
                            // and an empty third value, and it is keyed by parent_id.
                            Player player = new Player(textMessage, date, "");
                            player.setId(parentId);
                            absences.add(player);
                        }

                    } else {
                        // This runs on the worker thread, so the view change is posted to the UI
                        // thread. It is skipped when the fragment is no longer attached to an
                        // activity.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mNoAttendance.setVisibility(View.VISIBLE);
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

            // Dismiss the progress dialog
            dismissProgressDialog();

            // A new adapter replaces any earlier one, so the list shows only the rows of the
            // latest run.
            PlayerListAdapter adapter = new PlayerListAdapter(getActivity(),
                    absences, "MyAttendance");

            // Setting the new adapter
            listview.setAdapter(adapter);
        }

    }

    private ArrayList<String> populate(String url) {
        String error = null;
        ArrayList<String> list = new ArrayList<>();
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) (new URL(url).openConnection());
            con.setRequestMethod("GET");
            con.connect();
            // Reading response
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                JSONArray jArray = new JSONArray(line);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json = (JSONObject) jArray.get(i);
                    list.add(json.getString("text"));
                }
            }
        } catch (MalformedURLException e) {
            error = e.getMessage();
        } catch (IOException e) {
            error = e.getMessage();
        } catch (JSONException e) {
            error = e.getMessage();
        }
        Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
        return list;
    }

    private void dismissProgressDialog() {
        // The null check covers the case where the task never started. isShowing avoids a second
        // dismiss after onPostExecute has already closed the dialog.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

}
