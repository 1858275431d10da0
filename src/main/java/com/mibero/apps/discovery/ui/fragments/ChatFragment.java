/*
 * A list fragment whose only action, once its activity exists, is to create a Volley request queue
 * and open ChatActivity. It also holds two loaders. populate reads a URL line by line, parses each
 * line as a JSON array and collects each element's "text" field. GetAlerts is an AsyncTask that
 * fetches Config.ALERTS_URL and turns each entry of its "ClassAlerts" array into a Player appended
 * to alertPlayerList.
 */
package com.mibero.apps.discovery.ui.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.model.Player;
import com.mibero.apps.discovery.network.ServiceHandler;
import com.mibero.apps.discovery.ui.activity.ChatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends ListFragment {
    private RequestQueue requestQueue;
    ArrayList<HashMap<String, String>> alertList = new ArrayList<HashMap<String, String>>();
    /**
     * GetAlerts fetches only while this list is empty, so a repeated run does not add the same
     * alerts twice.
     */
    List<Player> alertPlayerList = new ArrayList<Player>();
    private static final String TAG_STUDENT_ID = "StudentClassId";
    private static final String TAG_CLASS_ALERTS = "ClassAlerts";
    private static final String TAG_ALERT_ID = "alert_id";
    private static final String TAG_CREATED_BY = "created_by";
    private static final String TAG_ALERT_BODY = "alert_body";
    /**
     * Holds the last parsed "ClassAlerts" array and is overwritten by each fetch.
     */
    JSONArray alerts = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestQueue = Volley.newRequestQueue(getContext());
        // ChatActivity is launched each time onActivityCreated runs, including when the fragment's
        // activity is recreated.
        Intent intent = new Intent(getContext(), ChatActivity.class);
        startActivity(intent);

    }

    /**
     * Performs blocking network I/O on the calling thread and returns whatever entries were parsed
     * before any failure.
     */
    private ArrayList<String> populate(String urlString) {
        ArrayList<String> list = new ArrayList<String>();
        String error;
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(urlString).openConnection();
            con.setRequestMethod("GET");
            con.connect();
            BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()));
            // Each line must be a complete JSON array; e.g. a one-line body
            // [{"text":"a"},{"text":"b"}] yields ["a", "b"].
            for (String line; (line = rd.readLine()) != null; ) {
                JSONArray values = new JSONArray(line);
                for (int i = 0; i < values.length(); i++) {
                    list.add(((JSONObject) values.get(i)).getString("text"));
                }
            }
            // error ends as null on success or as the exception's message; the toast below is
            // shown in both cases.
            error = null;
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

    private class GetAlerts extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The fetch happens only when the list exists and is still empty; otherwise
            // doInBackground returns at once.
            if (alertPlayerList != null) {
                if(alertPlayerList.isEmpty()){


            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(Config.ALERTS_URL, 1);


            // A null or empty response skips parsing and is only logged.
            if (jsonStr != null && !"".equals(jsonStr)) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    alerts = jsonObj.getJSONArray(TAG_CLASS_ALERTS);

                    // looping through all alerts
                    for (int i = 0; i < alerts.length(); i++) {
                        // Each element needs alert_id, alert_body and created_by; a missing one
                        // throws and stops the loop, keeping players already added.
                        JSONObject c = alerts.getJSONObject(i);

                        String id = c.getString(TAG_ALERT_ID);
                        String body = c.getString(TAG_ALERT_BODY);
                        String name = c.getString(TAG_CREATED_BY);

                        // Player takes creator name, body and id in that order.
                        Player player = new Player(name,body,id);
                        alertPlayerList.add(player);

                    }
                } catch (JSONException e) {
                   e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }}
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread after doInBackground and only writes to the log.
            Log.d("Error", "" + alertList);
        }

    }

}
