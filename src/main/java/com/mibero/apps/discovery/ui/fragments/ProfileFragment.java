/*
 * Shows the signed-in user's profile details in a list and sends the user's edits back to the
 * server. When the view is created, it reads the user type from the "myloginapp" preferences,
 * attaches an AssignedClassFragment in the branch the code marks as teacher view and, when online,
 * loads the details with GetStudentDetails into an adapter that starts empty. When the adapter
 * reports an edit through studentDetailChangeInterface, the edited StudentDetail is kept in a
 * field, and two tasks post the name and contact fields and then the birthday. The birthday task's
 * result handler reads the flag the first task set, reports the outcome and, on success, sends the
 * user to the login screen.
 */
package com.mibero.apps.discovery.ui.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.adapter.ProfileDetailAdapter;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.model.StudentDetail;
import com.mibero.apps.discovery.network.ServiceHandler;
import com.mibero.apps.discovery.ui.activity.ChangePasswordActivity;
import com.mibero.apps.discovery.ui.activity.LoginActivity;
import com.mibero.apps.discovery.ui.activity.LogoutActivity;
import com.mibero.apps.discovery.util.ConnectionDetector;
import com.mibero.apps.discovery.util.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {

    private SharedPreferences sharedPreferences;
    private ArrayList<StudentDetail> studentDetails;
    private ProgressBar mProgressBar;
    private RecyclerView mRecycleView;
    private ProfileDetailAdapter profileDetailAdapter;
    private Snackbar snackbar;
    private RelativeLayout mRelativeLayout;
    private LinearLayout mStudentdetails;
    /**
     * Holds the most recent edit from the adapter; both update tasks read it on their background
     * threads, so it must be set before they are started.
     */
    private StudentDetail studentDetail;
    private UpdateStudentDetails updateStudentDetails;
    private UpdateDOBDetails updateDOBDetails;
    /**
     * True only when the last name/contact reply contained "success"; read by
     * UpdateDOBDetails.onPostExecute to decide which snackbar to show.
     */
    private boolean detailsSaved;
    /**
     * Holds the "usertype" preference, falling back to "E"; it picks the teacher or student branch
     * here, in the adapter and in UpdateStudentDetails.
     */
    private String  mUserType;

    public ProfileFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.profile_fragment, container, false);
        sharedPreferences = getContext().getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
        mUserType = sharedPreferences.getString("usertype", "E");
        String profileLabel = getString(R.string.profile);

        // check for teacher view
        if (!Util.identifyUserType(mUserType) ) {
            String studentName = sharedPreferences.getString("EXTRA_STUDENT_NAME", "");
            profileLabel = studentName + "'s" + profileLabel;
        } else {
            // In the teacher branch, an AssignedClassFragment replaces whatever is in the host
            // activity's R.id.assignedClassFragment container.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.assignedClassFragment, new AssignedClassFragment());
            ft.commit();
        }
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        mRecycleView = (RecyclerView) rootView.findViewById(R.id.vertical_recycle_view);
        mRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.student_details);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecycleView.setLayoutManager(layoutManager);
        // The adapter starts with an empty list and receives the callback and user type, so edits
        // made in its rows come back to studentDetailChangeInterface; GetStudentDetails fills it
        // later.
        profileDetailAdapter = new ProfileDetailAdapter(new ArrayList<StudentDetail>(), getContext(), studentDetailChangeInterface, mUserType);
        mRecycleView.setAdapter(profileDetailAdapter);

        // Offline, only a toast is shown and the spinner is hidden; the recycler view is not made
        // visible, because only GetStudentDetails.onPostExecute does that.
        if (!ConnectionDetector.isConnectingToInternet(getContext())) {
            Toast.makeText(getContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            mProgressBar.setVisibility(View.GONE);
        } else {
            new GetStudentDetails().execute();
        }
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    private class GetStudentDetails extends AsyncTask<Void, Void, List<StudentDetail>> {

        @Override
        protected List<StudentDetail> doInBackground(Void... params) {
            List<StudentDetail> studentDetailList = new ArrayList<>();
            ServiceHandler sh = new ServiceHandler();
            String jsonStr = sh.makeServiceCall(Config.GET_STUDENT_SETINGS, 1);
            // An empty or non-JSON reply is logged and yields the empty list created above, so the
            // adapter gets zero rows.
            if (!Util.isValueEmptyOrNull(jsonStr) && Util.isResponseValidJSON(jsonStr)){
                try {
                    // If the "settingsDetails" key is absent, get throws JSONException and the
                    // empty list is returned.
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Getting JSON Array node
                    String settingsDetails = jsonObj.get("settingsDetails").toString();
                    // The node is turned back into JSON text and parsed by Gson; the anonymous
                    // TypeToken subclass keeps the generic ArrayList<StudentDetail> type that
                    // erasure would otherwise lose.
                    Type listType = new TypeToken<ArrayList<StudentDetail>>(){}.getType();
                    studentDetailList = new Gson().fromJson(settingsDetails, listType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

            return studentDetailList;
        }


        @Override
        protected void onPostExecute(List<StudentDetail> result) {
            super.onPostExecute(result);
            // Runs on the main thread, so the views can be updated here once the download ends.
            mProgressBar.setVisibility(View.GONE);
            profileDetailAdapter.setData(result);
            mRecycleView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Lets ProfileDetailAdapter hand the edited detail back to this fragment.
     */
    public interface StudentDetailChangeInterface {
        public void studentDetailsChanged(StudentDetail studentDetail);
    }

    /*
    updated details call back from adapter class
     */
    private StudentDetailChangeInterface studentDetailChangeInterface = new StudentDetailChangeInterface() {
        @Override
        public void studentDetailsChanged(StudentDetail stDetail) {
            // Kept in a field because neither task takes parameters; both read it from here.
            studentDetail = stDetail;
            // The snackbar is indefinite, so it stays up until UpdateDOBDetails.onPostExecute
            // dismisses it.
            snackbar = Snackbar.make(mRelativeLayout, getString(R.string.update_details), Snackbar.LENGTH_INDEFINITE);
            snackbar.show();
            // With execute's default serial executor, the two requests run one after the other on
            // a single background thread, names and contacts first.
            updateStudentDetails = new UpdateStudentDetails();
            updateStudentDetails.execute();
            updateDOBDetails = new UpdateDOBDetails();
            updateDOBDetails.execute();
        }
    };

    private class UpdateStudentDetails extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            List<NameValuePair> nameValuePairs = new ArrayList<>();

            BasicNameValuePair firstName;
            BasicNameValuePair midName;
            BasicNameValuePair lastName;
            // check for teacher view
            if (Util.identifyUserType(mUserType) ) {
                // In the teacher branch the plain keys are used; the student branch sends the same
                // three values under keys ending in "student".
                firstName = new BasicNameValuePair("Firstname", studentDetail.getFirstName());
                midName = new BasicNameValuePair("Middlename", studentDetail.getStud_middle_name());
                lastName = new BasicNameValuePair("Lastname", studentDetail.getStud_last_name());
            } else { // student view
                firstName = new BasicNameValuePair("Firstnamestudent", studentDetail.getFirstName());
                midName = new BasicNameValuePair("Middlenamestudent", studentDetail.getStud_middle_name());
                lastName = new BasicNameValuePair("Lastnamestudent", studentDetail.getStud_last_name());
            }
            // The two phone numbers use the same keys for either user type.
            BasicNameValuePair contact1 = new BasicNameValuePair("Contact1", studentDetail.getTelephone1());
            BasicNameValuePair contact2 = new BasicNameValuePair("Contact2", studentDetail.getTelephone2());


            nameValuePairs.add(firstName);
            nameValuePairs.add(midName);
            nameValuePairs.add(lastName);
            nameValuePairs.add(contact1);
            nameValuePairs.add(contact2);

            ServiceHandler sh = new ServiceHandler();
            return sh.makeServiceCall
                    (Config.UPDATE_STUDENT_INFO, 2, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Any reply containing "success" anywhere counts as saved; for example,
            // {"status":"success"} gives true.
            detailsSaved = result.contains("success");

            SharedPreferences.Editor sharedPrefEditor = sharedPreferences.edit();
            // FORCE_LOGOUT is set whatever the reply was, and commit writes it synchronously
            // before returning.
            sharedPrefEditor.putBoolean("FORCE_LOGOUT", true);
            sharedPrefEditor.commit();
        }
    }

    /**
     * Posts the birthday alone, as "post_birthday", for either user type.
     */
    private class UpdateDOBDetails extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            List<NameValuePair> nameValuePairs = new ArrayList<>();

            BasicNameValuePair dob = new BasicNameValuePair("post_birthday", studentDetail.getStud_dob());
            nameValuePairs.add(dob);

            ServiceHandler sh = new ServiceHandler();
            return sh.makeServiceCall
                    (Config.UPDATE_STUDENT_BIRTHDAY, 2, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Removes the indefinite "updating" snackbar first. In the test below, && binds before
            // ||: with the teacher branch, details saved and birthday reply "error", the test is
            // false || (false && true) = false, so success is shown; in the student branch the
            // same replies give false || (true && true) = true and the error snackbar.
            snackbar.dismiss();
            // The details must be saved, and for a parent the child's birthday too (staff send none)
            if (!detailsSaved || !Util.identifyUserType(mUserType) && !result.contains("success")) {
                Snackbar.make(mRelativeLayout, getString(R.string.something_went_wrong), Snackbar.LENGTH_SHORT).show();
                return;
            }
            // On success, a confirmation snackbar is shown and showLogoutMessagePopup then sends
            // the user to login.
            Snackbar snackbar = Snackbar.make(mRelativeLayout, getString(R.string.details_updated), Snackbar.LENGTH_SHORT);
            snackbar.show();
            showLogoutMessagePopup();
        }
    }

    private void changePassword() {
        Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
        startActivity(intent);
    }

    /**
     * Logs out only when a connection is present and the user confirms; offline, it only shows a
     * snackbar.
     */
    public void logOutUser() {
        if (!ConnectionDetector.isConnectingToInternet(getContext())) {
            Snackbar.make(mRelativeLayout, getString(R.string.no_network), Snackbar.LENGTH_SHORT).show();
        } else {
            // The dialog has only a positive button; closing it any other way leaves the user
            // logged in.
            AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                    .setTitle(getString(R.string.logout))
                    .setMessage(getString(R.string.confirm_logout))
                    .setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Starts LogoutActivity and finishes the host activity, so
                                    // back does not return to this screen.
                                    Intent intent = new Intent(getActivity(), LogoutActivity.class);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            })
                    .create();
            alertDialog.show();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        // Clears the items already in the menu so that only profile_menu's items appear while this
        // fragment is shown.
        menu.clear();
        inflater.inflate(R.menu.profile_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            case R.id.change_password:
                changePassword();
                return true;
            case R.id.logout:
                logOutUser();
                return true;
            default:break;
        }
        // Other item ids fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a non-cancelable progress dialog for one second, then opens LoginActivity as a fresh
     * task.
     */
    private void showLogoutMessagePopup() {
        final ProgressDialog pDialog = new ProgressDialog(getContext());
        pDialog.setTitle(getString(R.string.profile_updated));
        pDialog.setMessage(getString(R.string.redirect));
            pDialog.setCancelable(false);
            pDialog.show();
        // This method will be executed once the timer is over
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pDialog.hide();
                // The dialog's context stays when the screen is gone meanwhile (e.g. the device turned)
                Intent intent = new Intent(pDialog.getContext(), LoginActivity.class);
                // CLEAR_TASK removes the task's existing activities and works only together with
                // NEW_TASK, so back cannot return to the profile after the redirect.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
                pDialog.getContext().startActivity(intent);
            }
        }, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels update tasks that are still running; after cancel(true), onCancelled runs
        // instead of onPostExecute, so these tasks attempt neither a snackbar nor the redirect
        // once the fragment is destroyed.
        if(updateStudentDetails != null && updateStudentDetails.getStatus() == AsyncTask.Status.RUNNING) {
            updateStudentDetails.cancel(true);
        }
        if(updateDOBDetails != null && updateDOBDetails.getStatus() == AsyncTask.Status.RUNNING) {
            updateDOBDetails.cancel(true);
        }
    }
}
