/*
 * Loads the event list from Config.EVENT_DISPLAY and shows it in a ListView, with a "no events"
 * label when nothing comes back. onCreateView only finds the views; onActivityCreated runs after
 * it, checks the connection and starts GetEvents, so the views exist when the task finishes.
 * GetEvents shows a blocking progress dialog, resets the shared events field, then fetches and
 * parses the response on a background thread. It then dismisses the dialog and binds the result on
 * the UI thread. onDestroy also dismisses the dialog in case the fragment is destroyed before the
 * request finishes.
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

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.adapter.EventsListAdapter;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.model.Events;
import com.mibero.apps.discovery.network.ServiceHandler;
import com.mibero.apps.discovery.util.ConnectionDetector;
import com.mibero.apps.discovery.util.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventParentFragment extends Fragment {
    private ListView listView;
    private String mStudentID;
    /**
     * Written by GetEvents on its background thread and read in its onPostExecute. It is reset to
     * an empty list before each fetch and replaced only when the response's events value is not
     * null.
     */
    private List<Events> events = new ArrayList<>();
    private ProgressDialog pDialog;
    private SharedPreferences sharedPreferences = null;
    private TextView mNoEvents;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sharedPreferences = getActivity().getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
        mStudentID = sharedPreferences.getString("EXTRA_STUDENT_ID", "");

        // When offline, only a toast is shown and no request is made, so the list stays empty and
        // the no-events label keeps its inflated state.
        if (!ConnectionDetector.isConnectingToInternet(getContext())) {
            Toast.makeText(getContext(), "Check your internet Connection ", Toast.LENGTH_SHORT)
                    .show();
        } else {
            new GetEvents().execute();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.events_fragment, container, false);

        listView = (ListView) rootView.findViewById(R.id.eventList);
        mNoEvents = (TextView) rootView.findViewById(R.id.no_events);

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        // Needed because the fragment can be destroyed while GetEvents is still running, before
        // its onPostExecute dismisses the dialog.
        dismissProgressDialog();
        super.onDestroy();
    }

    private void dismissProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Async task class to get json by making HTTP call
     */
    private class GetEvents extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is not cancelable, so back cannot close it while the request runs.
            pDialog = new ProgressDialog(getContext());
            pDialog.setMessage(getString(R.string.please_wait));
            pDialog.setCancelable(false);
            pDialog.show();

            // The reset makes a failed fetch leave an empty list instead of events from an earlier
            // run.
            events = new ArrayList<>();

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            ServiceHandler sh = new ServiceHandler();

            // 1 selects the GET request method. The request carries no parameters.
            String jsonStr = sh.makeServiceCall(Config.EVENT_DISPLAY, 1);

            Log.d("Response: ", " Events > " + jsonStr);

            // An empty or non-JSON response is only logged, and the list stays empty.
            if (!Util.isValueEmptyOrNull(jsonStr) && Util.isResponseValidJSON(jsonStr)) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // A response without "status" throws JSONException, which is caught below and
                    // leaves the list empty.
                    String status = jsonObj.get("status").toString();

                    // When the status is anything other than "success", or the events are null, the
                    // list is left empty.
                    if (status.equals("success") && !jsonObj.isNull("events")) {

                        // The events value is turned back into JSON text so Gson can parse it into
                        // Events objects.
                        String response = jsonObj.get("events").toString();
                        Type listType = new TypeToken<ArrayList<Events>>() {
                        }.getType();
                        events = new Gson().fromJson(response, listType);
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            dismissProgressDialog();

            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }

            // The label is only ever made visible here, and the adapter is set even when the list
            // is empty.
            if (events.isEmpty()) {
                mNoEvents.setVisibility(View.VISIBLE);
            }

            EventsListAdapter eventsListAdapter = new EventsListAdapter(getActivity(), events, "events");
            listView.setAdapter(eventsListAdapter);

        }

    }
}
