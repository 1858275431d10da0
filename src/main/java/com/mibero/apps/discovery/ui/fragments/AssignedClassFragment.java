/*
 * A fragment that shows a card listing the classes the user is class teacher of and the classes
 * assigned to the user, both fetched from the server. When a network is available, onCreateView
 * starts two AsyncTasks. Each task POSTs to its Config endpoint through ServiceHandler on a
 * background thread. Each onPostExecute then parses the JSON on the UI thread, joins the class ids
 * into its TextView and makes the card visible. Without a network, only a toast appears. onDestroy
 * cancels any task still running.
 */
package com.mibero.apps.discovery.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.network.ServiceHandler;
import com.mibero.apps.discovery.util.ConnectionDetector;
import com.mibero.apps.discovery.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignedClassFragment extends Fragment {

    TextView classTeacherClass, assignedClasses, assignedClassesTxt;
    CardView cardView;
    /**
     * Both tasks are kept in fields so onDestroy can reach and cancel them.
     */
    private GetAssignedClass getAssignedClass;
    private GetClassTeacherClass getClassTeacherClass;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.assigne_class_block, container, false);

        classTeacherClass = (TextView)layout.findViewById(R.id.classTeacherClass);
        assignedClasses = (TextView)layout.findViewById(R.id.assignedClasses);
        assignedClassesTxt = (TextView)layout.findViewById(R.id.assignedClassesTxt);
        cardView = (CardView)layout.findViewById(R.id.cardView);

        if(!ConnectionDetector.isConnectingToInternet(getContext()))
        {
            Toast.makeText(getContext(),getString(R.string.no_network),Toast.LENGTH_SHORT).show();
        }
        else
        {
            // The two requests run independently and may finish in either order; each one shows
            // the card on its own.
            getClassTeacherClass = new GetClassTeacherClass();
            getClassTeacherClass.execute();

            getAssignedClass = new GetAssignedClass();
            getAssignedClass.execute();
        }
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only tasks still RUNNING are cancelled. cancel(true) also interrupts the worker thread,
        // and a cancelled AsyncTask calls onCancelled instead of onPostExecute, so these views are
        // not touched after destroy.
        if (getClassTeacherClass != null && getClassTeacherClass.getStatus() == AsyncTask.Status.RUNNING)
            getClassTeacherClass.cancel(true);

        if (getAssignedClass != null && getAssignedClass.getStatus() == AsyncTask.Status.RUNNING)
            getAssignedClass.cancel(true);
    }

    private class GetClassTeacherClass extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {

            ServiceHandler sh = new ServiceHandler();

            // 2 selects the POST request method
            return sh.makeServiceCall(Config.CLASS_TEACHER_CLASS, 2, null);
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);

            // An empty or null response and a non-JSON response are treated alike: nothing changes
            // on screen and only a log line is written.
            if (!Util.isValueEmptyOrNull(jsonStr) && Util.isResponseValidJSON(jsonStr)){
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);

                    // getJSONArray throws JSONException when "class_teacher" is missing. The catch
                    // below handles it and leaves the TextView's text unchanged.
                    JSONArray classTeacherJsonArray = jsonObject.getJSONArray("class_teacher");

                    String classTeacherClasses = "";

                    // Ids are joined with a trailing space: [{"class_id":"5A"},{"class_id":"6B"}]
                    // gives "5A 6B ".
                    for (int i = 0; i < classTeacherJsonArray.length(); i++){
                        classTeacherClasses += classTeacherJsonArray.getJSONObject(i).getString("class_id") + " ";
                    }

                    classTeacherClass.setText(classTeacherClasses);
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            // The card is shown whenever the response passed the validity check, even if parsing
            // threw above.
            cardView.setVisibility(View.VISIBLE);
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }
    }

    private class GetAssignedClass extends AsyncTask<Void, Void, String>{

        @Override
        protected String doInBackground(Void... voids) {

            ServiceHandler sh = new ServiceHandler();

            // 2 selects the POST request method
            return sh.makeServiceCall(Config.CLASS_TEACHER_ASSIGN_CLASS, 2, null);
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);

            if (!Util.isValueEmptyOrNull(jsonStr) && Util.isResponseValidJSON(jsonStr)){
                // Here the card and its label are shown before parsing, so they appear even when
                // "allClass" is missing.
                cardView.setVisibility(View.VISIBLE);
                assignedClassesTxt.setVisibility(View.VISIBLE);
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);

                    JSONArray assignedClassJsonArray = jsonObject.getJSONArray("allClass");

                    String assignedClasses = "";

                    for (int i = 0; i < assignedClassJsonArray.length(); i++){
                        // Same joining as for class_teacher: a single entry "7C" gives "7C ", and
                        // an empty array gives "".
                        assignedClasses += assignedClassJsonArray.getJSONObject(i).getString("class_id") + " ";
                    }

                    // The field is qualified because the local String assignedClasses shadows the
                    // TextView field of the same name.
                    AssignedClassFragment.this.assignedClasses.setText(assignedClasses);
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }
    }
}
