/*
 * Lets an administrator record absent students for one class on one day. On creation the spinner
 * is filled with class ids from a server call, after a placeholder entry. The user picks a class
 * and a day, loads that class's students, marks the absent ones and submits. Submitting swaps the
 * input area for a confirmation panel listing the marked students. Confirming posts the date, the
 * class and the pipe-joined student ids. The three background tasks share the fields `pDialog`,
 * `assigned_to`, `attendanceList` and `absentiesList`, so each task relies on values set by the
 * user's earlier steps.
 */
package com.mibero.apps.discovery.ui.fragments;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Student_Attendance
 * This class handles fetching and displaying of student attendance in a particular class
 */

public class AttendanceAdminFrag extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Keys read from each student object in the server's student-list response.
     */
    private static final String ROLL_NO = "roll_no";
    private static final String ATT_STATUS = "att_status";
    private static String STUDENTID = "student_id";
    private static String FIRST_NAME = "first_name";
    private static String LAST_NAME = "last_name";
    private static String STUDENT_LIST = "Student_List";
    /**
     * Holds the array last parsed by StudentList; each load replaces it.
     */
    private JSONArray students = null;
    private ListView lv;
    private EditText datepick;
    private SimpleDateFormat dateFormatter;
    private DatePickerDialog fromDatePickerDialog;
    /**
     * Rows for the student list view; StudentList clears and refills it, and onCheckedChanged
     * updates its selection flags by list position.
     */
    private ArrayList<Attendance> attendanceList = new ArrayList<Attendance>();
    private Button submit;
    private Button studentListBtn;
    private Button confirmBtn, cancelBtn;
    private AttendanceAdapter attendanceAdapter;
    private Spinner classList;
    private List<String> categories;
    private ProgressDialog pDialog;
    private FragmentTransaction fragmentTransaction;
    private RequestQueue requestQueue;
    Activity mActivity;
    private DatePickerDialog.OnDateSetListener onDateSetListener;
    /**
     * Marked student ids joined by "|", for example "12|15"; it is rebuilt on each submit tap and
     * sent by getDataForAttendance.
     */
    private String absentiesList;
    /**
     * The day sent with the student-list request: the picker text in yyyy-MM-dd form followed by "
     * 00:00:00.000000".
     */
    private String dateChosen;
    private View view;
    /**
     * Text of the current spinner entry; it is either the placeholder from R.string.select_class
     * or a class id from the server.
     */
    private String assigned_to;
    /**
     * Only one of these two panels is meant to be visible at a time; the submit, cancel and save
     * paths switch between them.
     */
    private LinearLayout inputLayout, confirmScreen;
    private TextView confirmDate, confirmClass;
    private ListView confirmListView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The queue and transaction are created here, after the activity exists, because both need
        // its context or fragment manager.
        requestQueue = Volley.newRequestQueue(getContext());
        fragmentTransaction = getFragmentManager().beginTransaction();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.attendance_admin_frag, container, false);
        // The same yyyy-MM-dd pattern is used for the default text, for picked dates and for the
        // date sent to the server.
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        datepick = (EditText) view.findViewById(R.id.editText_attendance);
        lv = (ListView) view.findViewById(R.id.listview);
        submit = (Button) view.findViewById(R.id.AttendanceSubmitButton);
        studentListBtn = (Button) view.findViewById(R.id.studentListButton);
        inputLayout = (LinearLayout) view.findViewById(R.id.inputLayout);
        confirmScreen = (LinearLayout) view.findViewById(R.id.confirmScreen);
        cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        confirmBtn = (Button) view.findViewById(R.id.confirmBtn);
        confirmClass = (TextView) view.findViewById(R.id.confirmClass);
        confirmDate = (TextView) view.findViewById(R.id.confirmDate);
        confirmListView = (ListView) view.findViewById(R.id.confirmListView);
        // Cancel returns from the confirmation panel to the input panel. The input layout is shown
        // 100 ms later, so the panel hide and the input show happen one after the other.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit.setVisibility(View.VISIBLE);
                cancelBtn.setVisibility(View.GONE);
                confirmScreen.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        inputLayout.setVisibility(View.VISIBLE);
                        cancelBtn.setVisibility(View.VISIBLE);
                    }
                }, 100L);

            }
        });
        // A save needs both a network connection and a class other than the literal text "Select a
        // class"; if either fails, the user sees the connection toast.
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ConnectionDetector.isConnectingToInternet(getContext()) && !assigned_to.equalsIgnoreCase("Select a class")) {
                    new SaveAttendance().execute();
                } else {
                    Toast.makeText(getContext(), "Check your internet Connection ", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // With TYPE_NULL no keyboard opens, so the date can only change through the picker dialog.
        datepick.setInputType(InputType.TYPE_NULL);
        // The field starts on today's date, so a list can be loaded without opening the picker.
        datepick.setText(dateFormatter.format(new Date().getTime()));
        classList = (Spinner) view.findViewById(R.id.admin_attendance_spinner);
        categories = new ArrayList<String>();
        // Index 0 is always the placeholder; the class ids from GetClassList are appended after
        // it.
        categories.add(getString(R.string.select_class));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        classList.setAdapter(dataAdapter);
        classList.setOnItemSelectedListener(this);
        // Runs at once, so the spinner first shows only the placeholder until the task's
        // onPostExecute adds the classes.
        new GetClassList().execute();
        setDateTimeField();
        studentListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The offline toast does not stop the flow; the class check below still runs and
                // may start the request.
                if (!ConnectionDetector.isConnectingToInternet(getContext())) {
                    Toast.makeText(getContext(), "Check your internet Connection ", Toast.LENGTH_SHORT).show();
                }
                if (assigned_to.equalsIgnoreCase(getString(R.string.select_class))) {
                    Toast.makeText(getContext(), getString(R.string.please_select_class), Toast.LENGTH_LONG).show();
                } else {
                    // The time suffix turns the picked day into the start of that day for the
                    // server, for example "yyyy-MM-dd 00:00:00.000000".
                    dateChosen = datepick.getText().toString() + " 00:00:00.000000";
                    new StudentList().execute();
                    lv.setVisibility(View.VISIBLE);
                }
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Submit is only shown after StudentList has built attendanceAdapter, so the
                // adapter here belongs to the last loaded class.
                if (!assigned_to.equalsIgnoreCase(getString(R.string.select_class))) {
                    absentiesList = new String();
                    List<String> absentStudentList = new ArrayList<>();
                    // The adapter's set of marked students; iteration follows the set's order,
                    // which decides the order in the confirmation list and in the id string.
                    TreeSet<Attendance> markedStudents = attendanceAdapter.getList();
                    // The toast does not end the handler. An empty set still leads to the
                    // confirmation panel, with only the header row and an empty id string.
                    if (markedStudents.isEmpty()) {
                        Toast.makeText(getContext(), getString(R.string.select_absent_students), Toast.LENGTH_LONG).show();
                    }
                    Iterator<Attendance> iterator = markedStudents.iterator();
                    // The first row acts as a column header; each later row has the form "(roll) -
                    // name".
                    absentStudentList.add("Role No"+" - "+"Name");
                    while (iterator.hasNext()) {
                        Attendance attendance = iterator.next();
                        absentStudentList.add("("+attendance.getRollNo()+") - "+attendance.getName());
                        // A name of a single space comes from an empty first and last name. Such a
                        // row is still shown, but its id is not added to the list that is sent.
                        if (!attendance.getName().equals(" ")) {
                            absentiesList += attendance.getStudId() + "|";
                        }
                    }
                    // Removes the trailing separator: ids 12 and 15 give "12|15|", which becomes
                    // "12|15". An empty string is left as it is.
                    if (absentiesList.length() != 0) {
                        absentiesList = absentiesList.substring(0, absentiesList.length() - 1);
                    }

                    if (datepick.getText().toString().trim().isEmpty()) {
                        Toast.makeText(getContext(), getString(R.string.please_enter_date), Toast.LENGTH_LONG).show();
                    } else {
                        // enableTransitionType needs API 16, so older devices switch panels
                        // without these animations.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            inputLayout.getLayoutTransition().enableTransitionType(LayoutTransition.DISAPPEARING);
                            confirmScreen.getLayoutTransition().enableTransitionType(LayoutTransition.APPEARING);
                        }
                        ArrayAdapter<String> confirmAdapter = new ArrayAdapter<String>(getActivity(),
                                android.R.layout.simple_list_item_1, absentStudentList);
                        confirmListView.setAdapter(confirmAdapter);
                        confirmClass.setText(assigned_to);
                        confirmDate.setText(datepick.getText());
                        submit.setVisibility(View.GONE);
                        inputLayout.setVisibility(View.GONE);
                        // The confirmation panel appears 100 ms after the input panel hides, so
                        // the disappearing and appearing transitions do not overlap.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                confirmScreen.setVisibility(View.VISIBLE);
                            }
                        }, 100L);

                    }
                } else {
                    Toast.makeText(getContext(), getString(R.string.please_select_class), Toast.LENGTH_LONG).show();
                }
            }
        });
        return view;
    }

    @Override
    public void onClick(View view) {
        // Compares the `view` field, not the clicked argument; the date field's own listener, set
        // in setDateTimeField, opens the picker.
        if (this.view == datepick) {
            fromDatePickerDialog.show();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Maps the checkbox back to its row. INVALID_POSITION means the view is not a current
        // child of the list, so no row is changed.
        int position = lv.getPositionForView(compoundButton);
        if (position != ListView.INVALID_POSITION) {
            attendanceList.get(position).setSelected(isChecked);
        }
    }

    /**
     * Async task getClassList fetching the list of classes
     */
    private class GetClassList extends AsyncTask<Void, Void, Void> {
        // Read off the UI thread; the spinner's list takes them on it, in onPostExecute
        private final List<String> classes = new ArrayList<String>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each task assigns its own dialog to the shared `pDialog` field; a later task
            // replaces the reference the earlier one set.
            pDialog = new ProgressDialog(getContext());
            pDialog.setMessage(getString(R.string.please_wait));
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            // The response must be non-empty and valid JSON before parsing; otherwise only an
            // error is logged and the spinner keeps just the placeholder.
            String jsonStr = sh.makeServiceCall(Config.GET_CLASS_LIST, 1);
            if (!Util.isValueEmptyOrNull(jsonStr) && Util.isResponseValidJSON(jsonStr)) {
                try {
                    JSONObject mainJsonObject = new JSONObject(jsonStr);
                    JSONArray classListArray = mainJsonObject.getJSONArray("ClassList");
                    // Each entry's class_id becomes one spinner item. If parsing fails midway, the
                    // ids read before the failure are kept.
                    for (int n = 0; n < classListArray.length(); n++) {
                        JSONObject classListJSONObject = classListArray.getJSONObject(n);
                        classes.add(classListJSONObject.get("class_id").toString());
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
            // The list is changed on the UI thread, and the adapter is then notified so the
            // spinner shows the new entries.
            categories.addAll(classes);
            ((ArrayAdapter) classList.getAdapter()).notifyDataSetChanged();
            // Dismissal of this task's dialog is delayed by one second, and only if the dialog is
            // still showing. If the view is already gone, nothing is scheduled.
            if (pDialog != null && pDialog.isShowing()) {
                final ProgressDialog classesDialog = pDialog;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        classesDialog.dismiss();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Async task StudentsList fetching list of students studying in a particular class
     */
    private class StudentList extends AsyncTask<Void, Void, Void> {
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
            // The list is cleared before the request, so a failed load leaves an empty list rather
            // than the previous class's students.
            attendanceList.clear();
            List<NameValuePair> headers = new ArrayList<NameValuePair>();
            // The class text and the day with its time suffix are sent as two pairs under the
            // names the student-list endpoint reads.
            NameValuePair classNVP = new BasicNameValuePair("ClassName", assigned_to);
            NameValuePair dateNvp = new BasicNameValuePair("SelectedDate", dateChosen);
            headers.add(classNVP);
            headers.add(dateNvp);

            // Unlike GetClassList, this call passes the request pairs and checks only for a null
            // or empty reply before parsing.
            String jsonStr = sh.makeServiceCall(Config.GET_STUD_LIST, 2, headers);
            if (jsonStr != null && !"".equals(jsonStr)) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    students = jsonObj.getJSONArray(STUDENT_LIST);
                    for (int i = 0; i < students.length(); i++) {
                        JSONObject c = students.getJSONObject(i);
                        String studentID = c.getString(STUDENTID);
                        String firstName = c.getString(FIRST_NAME);
                        String lastName = c.getString(LAST_NAME);
                        // The first and last names are joined with one space, so two empty names
                        // give " ", which the submit handler checks for.
                        String name = firstName + " " + lastName;
                        String rollNo = c.getString(ROLL_NO);
                        String attendanceStatus = c.getString(ATT_STATUS);
                        // A missing key in any object throws; the rows parsed before it stay in
                        // the list and the error is reported.
                        attendanceList.add(new Attendance(name, studentID, rollNo,attendanceStatus));
                    }
                } catch (JSONException e) {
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
            // Closes whichever dialog `pDialog` holds at this moment, without the one-second delay
            // the other tasks use.
            dismissProgressDialog();
            submit.setVisibility(View.VISIBLE);
            // A new adapter is built on each load, so the marked set starts empty for every newly
            // loaded class or date.
            attendanceAdapter = new AttendanceAdapter(attendanceList, mActivity);
            lv.setAdapter(attendanceAdapter);
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Any spinner change, including a return to the placeholder, updates the class used by
        // later requests.
        assigned_to = adapterView.getItemAtPosition(i).toString();
        // Hiding submit forces a fresh student load for the new class before anything can be
        // submitted.
        submit.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so the adapter and the delayed save messages have a context.
        mActivity = activity;
    }

    private void setDateTimeField() {
        // Opening the picker hides submit, so a changed date needs a new student load before
        // submitting.
        datepick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromDatePickerDialog.show();
                submit.setVisibility(View.GONE);
            }
        });
        Calendar newCalendar = Calendar.getInstance();
        // The dialog opens on the current year, month and day; Calendar months are zero-based, and
        // the picker uses the same numbering.
        fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // The same zero-based month goes straight into Calendar.set, so the formatted text
                // matches the day the user picked.
                newDate.set(year, monthOfYear, dayOfMonth);
                datepick.setText(dateFormatter.format(newDate.getTime()));
                // Only days that DateValidater accepts as not later than today are kept; otherwise
                // the field is cleared, and the submit check for an empty date then blocks the
                // flow.
                if (DateValidater.isLessThanTodaysDate(year, monthOfYear, dayOfMonth)) {
                    datepick.setText(dateFormatter.format(newDate.getTime()));
                } else {
                    Toast.makeText(getActivity(), getString(R.string.date_exceeds), Toast.LENGTH_LONG).show();
                    datepick.setText("");
                }
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    public void showWarningPopup(int numberAbsent) {
        // The message is the count, the resource text and the date joined with no separators added
        // here.
        String caption = numberAbsent + getString(R.string.student_absent) + datepick.getText().toString();
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle(R.string.confirmation);
        alert.setMessage(caption);
        // Yes shows the submitted toast and starts SaveAttendance; cancel has no listener and just
        // closes the dialog.
        alert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Toast.makeText(getContext(), " " + getString(R.string.attendace_sub) + "  " + datepick.getText().toString(), Toast.LENGTH_LONG).show();
                new SaveAttendance().execute();
            }
        });
        alert.setNegativeButton(getString(R.string.cancel), null);
        alert.show();
    }


    /**
     * Queues a detach and an attach of this fragment on the transaction begun in
     * onActivityCreated.
     */
    public void update() {
        fragmentTransaction.detach(this);
        fragmentTransaction.attach(this);
    }

    /**
     * Async task SaveAttendance saving the absentee list for the selected class and date
     */
    private class SaveAttendance extends AsyncTask<Void, Void, String> {
        /**
         * Begun when the task object is built, which happens on the UI thread in the click
         * handlers.
         */
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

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
            // The request pairs are built here, on the background thread, from the current date
            // text, id string and class.
            return sh.makeServiceCall(Config.SAVE_ABSENTEES, 2, getDataForAttendance());
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            if (pDialog != null && pDialog.isShowing()) {
                final ProgressDialog saveDialog = pDialog;
                Handler handler = new Handler();
                // After the one-second delay, a saved list returns the screen to the input state.
                // The student list is hidden, so another save needs a new list load. A failed save
                // keeps the confirmation panel, to confirm again. The activity, not the fragment,
                // gives the texts: the user may have left the screen meanwhile.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        saveDialog.dismiss();
                        // Success is decided by whether the reply text contains "success"
                        // anywhere.
                        if (!result.contains("success")) {
                            Toast.makeText(mActivity, mActivity.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                            return;
                        }
                        Toast.makeText(mActivity, " " + mActivity.getString(R.string.attendace_sub) + "  " + datepick.getText().toString(), Toast.LENGTH_LONG).show();
                        confirmScreen.setVisibility(View.GONE);
                        inputLayout.setVisibility(View.VISIBLE);
                        submit.setVisibility(View.GONE);
                        lv.setVisibility(View.INVISIBLE);
                    }
                }, 1000);
            }
        }
    }

    private List<NameValuePair> getDataForAttendance() {
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        // Reads the date field at send time and adds the same midnight suffix used for the
        // student-list request.
        NameValuePair dateNvp = new BasicNameValuePair("SelectedDate", datepick.getText().toString() + " 00:00:00.000000");
        NameValuePair studentNVP = new BasicNameValuePair("SelectedStudentsName", absentiesList);
        NameValuePair classNVP = new BasicNameValuePair("classId", assigned_to);
        headers.add(dateNvp);
        headers.add(studentNVP);
        headers.add(classNVP);
        return headers;
    }

    @Override
    public void onDestroy() {
        // Closes any dialog still open so it does not outlive the fragment.
        dismissProgressDialog();
        super.onDestroy();
    }

    private void dismissProgressDialog() {
        // Both checks let this be called more than once, or when no task has run.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
