/*
 * Shows an exam timetable chosen from a spinner. On view creation it starts get_Exam_ids, which
 * posts to Config.GET_TIMETABLE_EXAM_NAME and fills two parallel lists after a placeholder entry:
 * exam names for the spinner and exam ids, in matching order. The Go button looks up the id at the
 * selected name's index and starts getExamtimeTable. That task posts the id to
 * Config.EXAM_TIMETABLE_URL and appends one table row per exam entry to t2. The loader, the
 * selector layout and the ll2 panel are shown and hidden by these steps to follow the state of
 * each request.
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

public class ExamTimeTableFragment extends Fragment {

    private TextView mPercenage, mGrade, mTotaltMarksObtained, mMarksObtained, mFirstName;
    private LinearLayout examSelectorLayout;
    private ProgressBar loader;

    LinearLayout ll2;
    Spinner sp;
    HorizontalScrollView sv;
    TableLayout t2;
    RelativeLayout rl;

    /**
     * Parallel to exam_name_list: the id at an index belongs to the name at the same index, which
     * is how the Go button turns a spinner choice into an id.
     */
    ArrayList<String> exam_id_list;
    ArrayList<String> exam_name_list;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Index 0 of both lists is a placeholder pair, so real exams start at index 1 in each and
        // the indexes stay aligned.
        exam_id_list = new ArrayList<>();
        exam_name_list = new ArrayList<>();
        exam_name_list.add("Select an Exam");
        exam_id_list.add("dummy");

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.exam_timetable_fragment, container, false);
        loader = (ProgressBar) view.findViewById(R.id.loader);
        examSelectorLayout = (LinearLayout) view.findViewById(R.id.examSelectorLayout);
        mFirstName = (TextView) view.findViewById(R.id.firstName);
        mMarksObtained = (TextView) view.findViewById(R.id.marksObtained);
        mTotaltMarksObtained = (TextView) view.findViewById(R.id.totalMarks);
        mGrade = (TextView) view.findViewById(R.id.grade);
        mPercenage = (TextView) view.findViewById(R.id.percentage);
        ll2 = (LinearLayout) view.findViewById(R.id.ll2);
        rl = (RelativeLayout) view.findViewById(R.id.rl);
        sv = (HorizontalScrollView) view.findViewById(R.id.horizontal_scroll_view);
        sp = (Spinner) view.findViewById(R.id.spinner2);
        t2 = (TableLayout) view.findViewById(R.id.t2);
        Button bGo = (Button) view.findViewById(R.id.bGo);
        bGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each Go press hides the results panel and clears old rows before checking the
                // selection, so a rejected selection leaves an empty, hidden table.
                ll2.setVisibility(View.INVISIBLE);
                // Removes children from the end until only the table's first row is left.
                while (t2.getChildCount() > 1)
                    t2.removeView(t2.getChildAt(t2.getChildCount() - 1));
                String exam_name = "";
                if (sp.getSelectedItem() != null) {
                    exam_name = sp.getSelectedItem().toString();

                }

                // The placeholder name, or a name not in the list, is rejected with a snackbar and
                // no request is sent.
                if (exam_name.equals("Select an Exam") || exam_name_list.contains(exam_name) == false || exam_id_list == null) {
                    // In case the array of all exams is empty or the exam name doesnt match
                    Snackbar.make(rl, "Please Select an Exam", Snackbar.LENGTH_SHORT).show();
                } else {
                    // indexOf returns the first match, so exams that share a name all resolve to
                    // the first one's id. For example, with names [Select an Exam, Term 1, Term 2]
                    // and ids [dummy, 31, 32], choosing Term 2 gives index 2 and id 32.
                    int index = exam_name_list.indexOf(exam_name);
                    String exam_id = exam_id_list.get(index);
                    if (!ConnectionDetector.isConnectingToInternet(getActivity())){
                        loader.setVisibility(View.INVISIBLE);
                        Snackbar.make(rl, getString(R.string.no_network), Snackbar.LENGTH_SHORT).show();
                    }else {
                        // The loader stays visible until getExamtimeTable's onPostExecute hides
                        // it.
                        loader.setVisibility(View.VISIBLE);
                        new getExamtimeTable().execute(exam_id);
                    }

                }

            }
        });

        // The exam list is requested once per view creation; when offline, the spinner holds only
        // the placeholder until the view is created again.
        if (!ConnectionDetector.isConnectingToInternet(getActivity())) {
            Toast.makeText(getContext(), "Check your internet Connection ", Toast.LENGTH_SHORT).show();
        } else {
            new get_Exam_ids().execute();
        }

        // The adapter wraps exam_name_list directly, so names appended later by get_Exam_ids show
        // up in the spinner once it notifies the adapter.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, exam_name_list);
        sp.setAdapter(spinnerArrayAdapter);


        return view;

    }


    private class getExamtimeTable extends AsyncTask<String, Void,String> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {


            ServiceHandler sh = new ServiceHandler();

            // 2 selects the POST request method. This call sends the exam id as the
            // "post_exam_id" form field.
            List<NameValuePair> examIdList = new ArrayList<>();

            // params[0] is the exam id the Go button passed to execute.
            examIdList.add(new BasicNameValuePair("post_exam_id", params[0]));
            String resultResponse = sh.makeServiceCall(Config.EXAM_TIMETABLE_URL, 2, examIdList);
            return resultResponse.toString();
        }

        protected void onPostExecute(String result) {
            Log.d("EXAM",result);
            JSONObject jsonObject=null;
            JSONArray jsonArray=null;
            int i=0;
            // The loader is hidden before parsing, so it goes away even when parsing fails.
            loader.setVisibility(View.INVISIBLE);

            try {
                jsonObject = new JSONObject(result);

                // Rows are built only on KitKat or later; on older versions nothing is added to
                // the table.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
                    jsonArray= jsonObject.getJSONArray("examDetails");
                // If any entry is missing a field or fails in another way, the loop ends there.
                // Rows added before that entry stay in the table, and no message is shown.
                try {
                    for(i=0;i<jsonArray.length();i++) {
                        // Each entry becomes one row of four cells: date, exam group name and
                        // subject joined by a dash, total marks, and topics. For example,
                        // exam_group_name "Term 1" with subject_name "Maths" gives the cell "Term
                        // 1-Maths".
                        JSONObject json = jsonArray.getJSONObject(i);
                        String date = json.getString("exam_date");
                        String subject = json.getString("subject_name");
                        String marks = json.getString("total_marks");
                        String topics = json.getString("topics");
                        String exam_name = json.getString("exam_group_name");

                        TableRow r = new TableRow(getContext());
                        TextView t1v = new TextView(getContext());
                        TextView t2v = new TextView(getContext());
                        TextView t3v = new TextView(getContext());
                        TextView t4v = new TextView(getContext());

                        t1v.setText(date);
                        t1v.setTextSize(15);
                        t1v.setPadding(20, 20, 20, 20);
                        r.addView(t1v);

                        t2v.setText(exam_name + "-" + subject);
                        t2v.setTextSize(15);
                        t2v.setPadding(20, 20, 20, 20);
                        r.addView(t2v);

                        t3v.setText(marks);
                        t3v.setTextSize(15);
                        t3v.setPadding(20, 20, 20, 20);
                        r.addView(t3v);

                        t4v.setText(topics);
                        t4v.setTextSize(15);
                        t4v.setPadding(20, 20, 20, 20);
                        r.addView(t4v);
                        t2.addView(r);
                        // The panel becomes visible once a row is added; if examDetails is empty
                        // it stays hidden, as the Go press left it.
                        ll2.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e){
                }
            }

            } catch (Exception e) {
            }

        }}


    public class get_Exam_ids extends AsyncTask<Void, Void,String> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {


            ServiceHandler sh = new ServiceHandler();

            // 2 selects POST, as in getExamtimeTable, but this call sends no form fields.
            String resultResponse = sh.makeServiceCall(Config.GET_TIMETABLE_EXAM_NAME, 2);
            return resultResponse.toString();
        }

        protected void onPostExecute(String result) {

            // The loader is set to GONE rather than INVISIBLE, so it gives up its space once the
            // response arrives, whether or not the response parses.
            loader.setVisibility(ProgressBar.GONE);
            if (!Util.isValueEmptyOrNull(result) && Util.isResponseValidJSON(result)) {
                try {
                    JSONObject jsonObj = new JSONObject(result);

                    JSONArray exam_name_json = jsonObj.getJSONArray("Exam_Name_Timetable");
                    // The selector is shown only once the response is found to hold an
                    // Exam_Name_Timetable array.
                    examSelectorLayout.setVisibility(View.VISIBLE);

                    for (int i = 0; i < exam_name_json.length(); i++) {
                        // The id and name are appended in the same pass, so both lists grow
                        // together and their indexes stay matched.
                        exam_id_list.add(exam_name_json.getJSONObject(i).getString("exam_id"));
                        exam_name_list.add(exam_name_json.getJSONObject(i).getString("exam_name"));
                    }
                    ((ArrayAdapter) sp.getAdapter()).notifyDataSetChanged();
                    // Keeps the results panel hidden until a timetable is loaded with Go.
                    ll2.setVisibility(View.INVISIBLE);


                } catch (JSONException e) {
                    // A parse failure skips the spinner refresh and the hiding of ll2, although
                    // the selector may already be visible.
                    e.printStackTrace();
                }
                }
            }

    }

}
