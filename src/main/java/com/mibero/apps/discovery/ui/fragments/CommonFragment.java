/*
 * Base for feature screens that puts a create action in the options menu for teachers and admins
 * holding the needed privilege. afterCreateView reads the user type and current feature number
 * from the login preferences. onCreateOptionsMenu uses them to choose the menu, and
 * onOptionsItemSelected opens the create screen mapped to that feature. Subclasses must call
 * afterCreateView, as both list fragments do in onCreateView.
 */
package com.mibero.apps.discovery.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.config.UserType;
import com.mibero.apps.discovery.util.Util;

public abstract class CommonFragment extends Fragment {

    private int onFeature;
    private String titleKey, userType;
    private boolean isTeacher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields across configuration changes. setHasOptionsMenu
        // makes onCreateOptionsMenu run for this fragment.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    public void afterCreateView() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                "myloginapp", Context.MODE_PRIVATE);
        // Defaults to the Parent user type and feature 1. The case-insensitive match counts either
        // a teacher or an admin as a teacher.
        userType = sharedPreferences.getString("usertype", UserType.Parent.getValue());
        onFeature = sharedPreferences.getInt("ON_FEATURE", 1);
        isTeacher = userType.equalsIgnoreCase(UserType.Teacher.getValue()) ||
                userType.equalsIgnoreCase(UserType.Admin.getValue());
        // titleKey is the feature-map key whose value equals onFeature, and it is used for the
        // privilege lookup.
        titleKey = Util.getKeyFromMapByValue(Util.getFeatureMap(), onFeature);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears the host's items, then inflates the teacher menu only when both checks pass. If
        // afterCreateView has not run, isTeacher is false, so the short circuit skips the
        // privilege lookup with a null titleKey.
        menu.clear();
        if (isTeacher &&
                Util.getPrivilegeBasedOnFeature(titleKey, getContext()).equals("C")) {
            inflater.inflate(R.menu.extra_menu_teacher, menu);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.add) {
            // Picks the create screen for the current feature number, read in afterCreateView.
            Class mClass = Util.getCreateFeatureMap(onFeature);

            Intent mpostIntent = new Intent(getActivity(), mClass);
            startActivity(mpostIntent);
            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
