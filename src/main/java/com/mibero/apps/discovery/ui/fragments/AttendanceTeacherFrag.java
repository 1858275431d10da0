/*
 * Lets a teacher pick a date, load that day's students, mark absentees and submit them. The date
 * field takes no keyboard input. Tapping it opens a DatePickerDialog that keeps only dates
 * DateValidater.isLessThanTodaysDate accepts, writes them as yyyy-MM-dd, and returns the screen to
 * its load state. StudentList posts dateChosen to the student-list service and fills
 * attendanceList, which AttendanceAdapter displays. It then switches the screen to a marking state
 * with the submit button. Submit joins the adapter's marked set into a pipe-separated id string,
 * asks for confirmation, and SaveAttendance posts it with the date. The tasks and the picker share
 * pDialog, attendanceList, dateChosen and the visibility of the list, submit and load buttons.
 */
package com.mibero.apps.discovery.ui.fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.adapter.AttendanceAdapter;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.model.Attendance;
import com.mibero.apps.discovery.network.ServiceHandler;
import com.mibero.apps.discovery.util.ConnectionDetector;
import com.mibero.apps.discovery.util.DateValidater;
import com.mibero.apps.discovery.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceTeacherFrag extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener{

    private View view;
    private ListView lv;
    /**
     * Holds the picked date as yyyy-MM-dd. It is empty after a rejected pick, which blocks both
     * loading and submitting.
     */
    private EditText datepick;

    private SimpleDateFormat dateFormatter;

    private static String STUDENT_LIST = "Student_List";
    private static String STUDENTID = "student_id";
    private static String FIRST_NAME = "first_name";
    private static String LAST_NAME = "last_name";
    private static final String ROLL_NO = "roll_no";
    private static final String ATT_STATUS = "att_status";

    private DatePickerDialog fromDatePickerDialog;
    private FragmentTransaction fragmentTransaction;

    private DatePickerDialog.OnDateSetListener onDateSetListener;

    /**
     * Rebuilt on each submit click, then read by getDataForAttendance on the worker thread.
     */
    private String absentiesList;
    /**
     * Set only when StudentList finishes, the same step that makes the submit button visible.
     */
    private AttendanceAdapter attendanceAdapter;
    private Button submit;
    private ProgressDialog pDialog;
    private SharedPreferences sharedPreferences = null;

    private Button studentListButton;
    private RequestQueue requestQueue;

    /**
     * The date sent as SelectedDate when loading. It changes only on accepted picks, so after a
     * rejected pick it still holds the previous accepted date while the field is blank.
     */
    private String dateChosen;

    @Override
    public void onClick(View v) {
        if (view == datepick) {
            fromDatePickerDialog.show();
        }
    }

    private JSONArray students = null;

    /**
     * Row models by list position. StudentList clears and refills it, and a successful save clears
     * it.
     */
    private ArrayList<Attendance> attendanceList = new ArrayList<>();

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Maps the toggled checkbox to its row. INVALID_POSITION means the view is not currently a
        // list row, and the change is then ignored.
        final int position = lv.getPositionForView(buttonView);
        if (position != ListView.INVALID_POSITION) {
            Attendance attendanceObj = attendanceList.get(position);
            attendanceObj.setSelected(isChecked);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        requestQueue = Volley.newRequestQueue(getContext());
        fragmentTransaction = getFragmentManager().beginTransaction();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        View RootView = inflater.inflate(R.layout.attendance_t_frag, container, false);
        sharedPreferences = getContext().getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
        // Locale.US keeps the digits and the yyyy-MM-dd layout fixed whatever the device locale.
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        datepick = (EditText) RootView.findViewById(R.id.editText_attendance);
        // TYPE_NULL keeps the soft keyboard away, so the date changes only through the picker.
        datepick.setInputType(InputType.TYPE_NULL);
        datepick.setText(dateFormatter.format(new Date().getTime()));

        lv = (ListView) RootView.findViewById(R.id.listview);
        submit = (Button) RootView.findViewById(R.id.AttendanceSubmitButton);
        studentListButton = (Button) RootView.findViewById(R.id.studentListButton);
        // For a field reading "Y-M-D" this gives "Y-M-D 00:00:00.000000", matching what an
        // accepted pick produces.
        dateChosen = datepick.getText().toString()+" 00:00:00.000000";
        setDateTimeField();

        studentListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ConnectionDetector.isConnectingToInternet(getContext())) {
                    Toast.makeText(getContext(), "Check your internet Connection ", Toast.LENGTH_SHORT).show();
                } else {
                    // An empty field means the last pick was rejected, so nothing loads until a
                    // valid date is chosen.
                    if (datepick.getText().toString().isEmpty()) {
                        return;
                    } else {
                        lv.setVisibility(View.VISIBLE);
                        new StudentList().execute();
                    }
                }
            }
        });

        if (!ConnectionDetector.isConnectingToInternet(getContext())) {
            Toast.makeText(getContext(), "Check your internet Connection ", Toast.LENGTH_SHORT).show();
        }
        // The click checks the connection itself, so the button works once the device is back online
        submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Started empty on every click so repeated taps do not accumulate ids.
                absentiesList = new String();
                // The adapter's marked students as a TreeSet, so entries equal under its ordering
                // appear once.
                TreeSet<Attendance> markedStudents=attendanceAdapter.getList();
                for(Attendance attendance:markedStudents)
                {
                    // A student whose first and last names are both empty gets the name " " from
                    // StudentList, and such entries add no id.
                    if (!attendance.getName().equals(" ")) {
                        absentiesList += attendance.getStudId()+"|";
                    }
                }
                // Drops the trailing pipe: ids 12 and 15 give "12|15|" and then "12|15". With no
                // ids the string stays empty.
                if(absentiesList.length()!= 0)
                     absentiesList = absentiesList.substring(0,absentiesList.length()-1);

                if (datepick.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getContext(), getString(R.string.please_enter_date), Toast.LENGTH_LONG).show();
                } else if (!ConnectionDetector.isConnectingToInternet(getContext())) {
                    Toast.makeText(getContext(), "Check your internet Connection ", Toast.LENGTH_SHORT).show();
                } else {
                    // Saving starts only from the Yes button of this confirmation.
                    showWarningPopup(markedStudents.size());
                }
            }
        });
        return RootView;
    }
    public void showWarningPopup(int count){

        // Joins the count, the localized text and the field's date; a count of 3 gives "3"
        // followed by that text and the date.
        String message = Integer.toString(count)+ getString(R.string.student_absent)+datepick.getText().toString();

        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(R.string.confirmation).setMessage(message)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new SaveAttendance().execute();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();

    }

    public void update(){
        fragmentTransaction.detach(this);
        fragmentTransaction.attach(this);
    }

    /**
     * Loads the student rows for dateChosen, showing a blocking progress dialog until they are
     * bound.
     */
    private class StudentList extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(getContext());
            pDialog.setMessage(getString(R.string.please_wait));
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();

            // Clearing first means a reload replaces the rows instead of adding to them.
            attendanceList.clear();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("SelectedDate", dateChosen));
            String jsonStr = sh.makeServiceCall(Config.GET_STUD_LIST, 2, nameValuePairs);

            // Only null or empty replies are rejected here. Malformed JSON throws inside the try,
            // which keeps any rows parsed before the failure.
            if (jsonStr != null && !"".equals(jsonStr)) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    students = jsonObj.getJSONArray(STUDENT_LIST);
                    // looping through all students
                    for (int i = 0; i < students.length(); i++) {
                        JSONObject c = students.getJSONObject(i);
                        String id = c.getString(STUDENTID);
                        String fName = c.getString(FIRST_NAME);
                        String lName = c.getString(LAST_NAME);
                        String rollNo = c.getString(ROLL_NO);
                        String attendStatus = c.getString(ATT_STATUS);
                        // The display name is first and last name joined by one space, so two
                        // empty names give " ".
                        attendanceList.add(new Attendance(fName + " " + lName,  id,rollNo , attendStatus));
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

            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }

            // A new adapter over the refreshed list replaces the old one. The buttons then switch
            // to the marking state: submit shown, load button hidden.
            attendanceAdapter = new AttendanceAdapter(attendanceList, getActivity());

            lv.setAdapter(attendanceAdapter);
            submit.setVisibility(View.VISIBLE);
            studentListButton.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);

        }

    }


    /**
     * Builds the save request on the worker thread. The date comes from the field text with the
     * same midnight suffix as dateChosen, the students come from absentiesList (for example
     * "12|15"), and classId is sent as an empty string.
     */
    private List<NameValuePair> getDataForAttendance() {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        BasicNameValuePair dateParam = new BasicNameValuePair("SelectedDate", datepick.getText().toString()+" 00:00:00.000000");
        BasicNameValuePair studentsParam = new BasicNameValuePair("SelectedStudentsName", absentiesList);
        BasicNameValuePair classParam = new BasicNameValuePair("classId", "");
        nameValuePairs.add(dateParam);
        nameValuePairs.add(studentsParam);
        nameValuePairs.add(classParam);

        return nameValuePairs;
    }

    private class SaveAttendance extends AsyncTask<Void, Void, String> {

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(getContext());
            pDialog.setMessage(getString(R.string.please_wait));
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(Void... params) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(Config.SAVE_ABSENTEES, 2, getDataForAttendance());


            Log.d("Response: ", "new Attendance response > " + jsonStr);

                // Failure is only logged here. The raw reply is returned either way, and
                // onPostExecute decides from it.
                if (Util.isValueEmptyOrNull(jsonStr) || !Util.isResponseValidJSON(jsonStr)) {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }

            return jsonStr;
        }


        @Override
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);

            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }

            // A failed save keeps the list, to submit it again. The list's context gives the texts,
            // as the user may have left the screen meanwhile.
            if (!jsonStr.contains("success")) {
                // Any reply containing "success" anywhere counts as saved.
                Toast.makeText(lv.getContext(), lv.getContext().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(lv.getContext(), lv.getContext().getString(R.string.attendace_sub) + datepick.getText().toString(), Toast.LENGTH_LONG).show();
            // After a save the rows are dropped and the screen returns to the load state, so the
            // next date starts fresh.
            attendanceList.clear();
            lv.setVisibility(View.GONE);
            submit.setVisibility(View.GONE);
            studentListButton.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Must run after datepick and dateFormatter are set, which onCreateView does just before
     * calling it. The picker opens on today's date.
     */
    private void setDateTimeField() {

        datepick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromDatePickerDialog.show();
            }
        });

        Calendar newCalendar = Calendar.getInstance();
        fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // The month arrives zero-based, as Calendar.set expects. The current time of day
                // stays, but only the date is formatted.
                newDate.set(year, monthOfYear, dayOfMonth);
                // Accepted dates update both the field and dateChosen. A rejected one blanks the
                // field and leaves dateChosen as it was.
                if (DateValidater.isLessThanTodaysDate(year, monthOfYear, dayOfMonth)) {
                    datepick.setText(dateFormatter.format(newDate.getTime()));
                    dateChosen = datepick.getText().toString()+" 00:00:00.000000";
                } else {
                    Toast.makeText(getActivity(), getString(R.string.date_exceeds), Toast.LENGTH_LONG).show();
                    datepick.setText("");
                }
                // Any pick, accepted or not, hides the list and submit and shows the load button,
                // so marks made for one date cannot be submitted under another.
                lv.setVisibility(View.GONE);

                submit.setVisibility(View.GONE);
                studentListButton.setVisibility(View.VISIBLE);
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

}
