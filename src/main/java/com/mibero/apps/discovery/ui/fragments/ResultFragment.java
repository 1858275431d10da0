/*
 * Shows a student's exam results. When the view is created, a placeholder pair is placed at index
 * 0 of the two parallel exam lists, and get_Exam_ids appends the exam ids and names from the
 * server to them. The Go button removes the table rows left from the last search, finds the index
 * of the selected exam name, and starts two tasks with the matching id. GetResultSubjectWise adds
 * one table row per subject, and GetOverallResult fills the summary text views and reveals their
 * panel. The lists and views are shared fields that the button handler and the three AsyncTasks
 * read and change on the UI thread.
 */
package com.mibero.apps.discovery.ui.fragments;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.network.ServiceHandler;
import com.mibero.apps.discovery.util.ConnectionDetector;
import com.mibero.apps.discovery.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultFragment extends Fragment {

    private LinearLayout examSelectorLayout;
    private TextView mFirstName, mMarksObtained, mTotaltMarksObtained, mGrade, mPercenage;
    private ProgressBar loader;
    /**
     * Summary panel: hidden on every Go click and made visible again only when the overall result
     * parses.
     */
    LinearLayout ll2;
    RelativeLayout rl;
    HorizontalScrollView sv;
    /**
     * Result table: its first child is kept across searches, and rows after it are removed on Go
     * and added once per subject.
     */
    TableLayout t2;
    Spinner sp;
    /**
     * Index-aligned with exam_name_list, so the id at position i belongs to the name at position
     * i; position 0 holds the placeholder pair.
     */
    ArrayList<String> exam_id_list;
    ArrayList<String> exam_name_list;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // Both lists are recreated with each new view, so entries from an earlier view do not
        // accumulate.
        exam_id_list = new ArrayList<String>();
        exam_name_list = new ArrayList<String>();
        // The placeholder shows first in the spinner, and the Go handler rejects it by comparing
        // the text.
        exam_name_list.add("Select an Exam");
        exam_id_list.add("dummy");
        View v= inflater.inflate(R.layout.activity_result, container, false);
        loader = (ProgressBar) v.findViewById(R.id.loader);
        examSelectorLayout = (LinearLayout) v.findViewById(R.id.examSelectorLayout);
        mFirstName = (TextView) v.findViewById(R.id.firstName);
        mMarksObtained = (TextView) v.findViewById(R.id.marksObtained);
        mTotaltMarksObtained = (TextView) v.findViewById(R.id.totalMarks);
        mGrade = (TextView) v.findViewById(R.id.grade);
        mPercenage = (TextView) v.findViewById(R.id.percentage);
        ll2 = (LinearLayout) v.findViewById(R.id.ll2);
        rl = (RelativeLayout) v.findViewById(R.id.rl);
        sv = (HorizontalScrollView) v.findViewById(R.id.horizontal_scroll_view);

        sp = (Spinner) v.findViewById(R.id.spinner2);
        t2 = (TableLayout) v.findViewById(R.id.t2);
        Button bGo = (Button) v.findViewById(R.id.bGo);

        bGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ll2.setVisibility(View.INVISIBLE);
                // Removes the last child until only the first one remains; for example, a header
                // plus five subject rows takes five removals.
                while(t2.getChildCount() > 1) {
                    View child = t2.getChildAt(t2.getChildCount()-1);
                    t2.removeView(child);
                }
                String st = "";
                if (sp.getSelectedItem() != null) {
                    st = sp.getSelectedItem().toString();
                }

                // For example, choosing the exam at name index 2 sends exam_id_list.get(2)
                // together with that name.
                if (!st.equals("Select an Exam") && exam_name_list.contains(st) && exam_id_list != null) {
                    // indexOf returns the first match, so two exams with the same name both
                    // resolve to the first id.
                    int i = exam_name_list.indexOf(st);
                    if (!ConnectionDetector.isConnectingToInternet(getActivity())) {
                        Snackbar.make(rl, getString(R.string.no_network), Snackbar.LENGTH_SHORT).show();
                    } else {
                        // The loader is hidden again only by GetOverallResult.onPostExecute; the
                        // subject-wise task does not touch it.
                        loader.setVisibility(View.VISIBLE);
                        new GetResultSubjectWise().execute(exam_id_list.get(i), st);
                        new GetOverallResult().execute(exam_id_list.get(i));
                    }
                } else {
                    Snackbar.make(rl, "Please Select an Exam", Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        // The adapter is given exam_name_list itself, the same list object that get_Exam_ids later
        // appends to.
        ArrayAdapter adapter=new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item,exam_name_list);
        sp.setAdapter(adapter);

        // When offline, no exam list is fetched and the spinner holds only the placeholder.
        if(!ConnectionDetector.isConnectingToInternet(getActivity()))
        {
            Toast.makeText(getContext(), "Check your internet Connection ", Toast.LENGTH_SHORT).show();
            loader.setVisibility(View.GONE);
        }else{
            new get_Exam_ids().execute();
        }


        return v;

    }

    /**
     * Posts the exam id and shows the overall name, marks, total, percentage and grade in the
     * summary views.
     */
    private class GetOverallResult extends  AsyncTask<String , Void, String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(final String... params) {
            ServiceHandler sh = new ServiceHandler();
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            NameValuePair nameValuePair1 = new BasicNameValuePair("exam_id", params[0]);

            nameValuePair.add(nameValuePair1);
            String jsonStr = sh.makeServiceCall(Config.OVERALL_RESULT_URL, 2, nameValuePair);
            return jsonStr.toString();
        }

        @Override
        protected void onPostExecute(final String response) {

            try {
                loader.setVisibility(View.INVISIBLE);
                // Parses only a non-empty, valid JSON response; otherwise the panel stays hidden,
                // though the loader is already hidden.
                if (!Util.isValueEmptyOrNull(response) && Util.isResponseValidJSON(response)) {
                    JSONObject jsonObject = new JSONObject(response);
                    ll2.setVisibility(View.VISIBLE);
                    JSONArray result = jsonObject.getJSONArray("resultDetailsOverall");
                    String result_full_name;
                    String result_obtained_marks;
                    String result_total_marks;
                    String result_percentage;
                    String result_grade;
                    JSONObject row = null;
                    // Every entry writes into the same five views, so when several entries come
                    // back only the last one stays visible.
                    for (int i = 0; i < result.length(); i++) {
                        row = result.getJSONObject(i);
                        result_full_name = row.getString("full_name");
                        result_obtained_marks = row.getString("obtained_marks");
                        result_total_marks = row.getString("total_marks");
                        result_percentage = row.getString("Percentage");
                        result_grade = row.getString("Grade");
                        mFirstName.setText(result_full_name);
                        mMarksObtained.setText(result_obtained_marks);
                        mTotaltMarksObtained.setText(result_total_marks);
                        mPercenage.setText(result_percentage);
                        mGrade.setText(result_grade);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the exam id and name and adds one table row per subject from the resultDetails array.
     */
    private class GetResultSubjectWise extends  AsyncTask<String ,Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(final String... params) {
            ServiceHandler sh = new ServiceHandler();
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            NameValuePair nameValuePair1 = new BasicNameValuePair("exam_id", params[0]);
            NameValuePair nameValuePair2 = new BasicNameValuePair("exam_name", params[1]);
            nameValuePair.add(nameValuePair1);
            nameValuePair.add(nameValuePair2);
            String jsonStr = sh.makeServiceCall(Config.RESULT_URL, 2, nameValuePair);
            Log.d("Result",jsonStr);
            return jsonStr.toString();
        }

        @Override
        protected void onPostExecute(final String response) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(response);
                JSONArray result;

                // Rows are built only on Android KITKAT (API 19) and later; on older devices the
                // table keeps only its first child.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                    result = jsonObject.getJSONArray("resultDetails");
                    String group_name;
                    String obtained_marks;
                    String total_marks;
                    String grade;
                    JSONObject row = null;
                    for (int i = 0; i < result.length(); i++) {
                        Log.d("Result", result.toString());
                        row = result.getJSONObject(i);
                        group_name = row.getString("group_name");
                        obtained_marks = row.getString("obtained_marks");
                        total_marks = row.getString("total_marks");
                        grade = row.getString("Grade");


                        // Each new row holds four cells in the order group name, obtained marks,
                        // total marks, grade, and is added after any rows already in the table.
                        TableRow r2 = new TableRow(getContext());
                        //for creating textviews dynamically.....
                        TextView t1 = new TextView(getContext());
                        TextView t25 = new TextView(getContext());
                        TextView t3 = new TextView(getContext());
                        TextView t4 = new TextView(getContext());

                        t1.setText(group_name);
                        t1.setTextSize(15);
                        t1.setPadding(20,20,20,20);
                        r2.addView(t1);

                        t25.setText(obtained_marks);
                        t25.setTextSize(15);
                        t25.setPadding(20,20,20,20);
                        r2.addView(t25);

                        t3.setText(total_marks);
                        t3.setTextSize(15);
                        t3.setPadding(20,20,20,20);
                        r2.addView(t3);

                        t4.setText(grade);
                        t4.setTextSize(15);
                        t4.setPadding(20,20,20,20);
                        r2.addView(t4);
                        t2.addView(r2);

                    }
                }
            }catch(Exception e){


            }
        }
    }

    /**
     * Fetches the list of exams and adds each id and name to the shared lists behind the spinner.
     */
    public class get_Exam_ids extends AsyncTask<Void, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();

            String json= sh.makeServiceCall(Config.GET_EXAM_NAME,2);
            return json.toString();
        }

        @Override
        protected void onPostExecute(final String s) {

            // Hide the loader
            loader.setVisibility(View.GONE);
            JSONObject jsonObject;
            // If the response is empty or not valid JSON, the exam selector is not revealed and
            // the lists keep only the placeholder.
            if (!Util.isValueEmptyOrNull(s) && Util.isResponseValidJSON(s)) {
                try {
                    jsonObject = new JSONObject(s);

                    JSONArray result = jsonObject.getJSONArray("Exam_Name");
                    // The selector is shown only once a response with an Exam_Name array has
                    // parsed.
                    examSelectorLayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < result.length(); i++) {
                        // The id and name are appended in the same iteration, which keeps both
                        // lists aligned after the placeholder at index 0.
                        exam_id_list.add(result.getJSONObject(i).getString("exam_id"));
                        exam_name_list.add(result.getJSONObject(i).getString("exam_name"));
                    }
                    // The summary panel stays hidden until a result is requested with Go.
                    ll2.setVisibility(View.INVISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }



    }

}
