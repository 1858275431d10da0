/*
 * Shows one class alert: title, body, creation time, author and an attachment button. The alert
 * comes from the hosting activity's intent extra, else from fragment arguments, else from saved
 * state, and onSaveInstanceState writes it back under the same key. identifyUser reads the user
 * type and school id from the "myloginapp" preferences. updateUI uses the user type to choose the
 * author text, and the click handler uses the school id to build the attachment URL. A document
 * attachment opens through Util.loadAttachmentInWebView and an image opens
 * GalleryFullScreenPreviewActivity with a one-item list. The progress dialog goes through a
 * ProgressCallback and is dropped in onPause.
 */
package com.mibero.apps.discovery.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.config.UserType;
import com.mibero.apps.discovery.constant.AppConstants;
import com.mibero.apps.discovery.model.ClassAlerts;
import com.mibero.apps.discovery.model.GallerySlider;
import com.mibero.apps.discovery.ui.activity.GalleryFullScreenPreviewActivity;
import com.mibero.apps.discovery.util.ConnectionDetector;
import com.mibero.apps.discovery.util.ImageFilePath;
import com.mibero.apps.discovery.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClassAlertDetailsFragment extends Fragment {
    private TextView mCreatedBy, mCreatedOn;
    private ClassAlerts mClassAlerts;
    private TextView mSubTitle, mTitle;
    private Button mAttachmentBtn;
    private ProgressDialog pDialog;
    private String mUserType;
    private String mSchoolId;
    /**
     * Restored from "IS_DOWNLOADING" in saved state; when true, updateUI reopens the progress
     * dialog.
     */
    private boolean isLoading;

    /**
     * The fragment is retained across activity recreation, so the dialog, which is tied to the old
     * activity's context, is dismissed and its reference cleared here.
     */
    @Override
    public void onPause() {
        super.onPause();
        ///Dismiss the dialog
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        pDialog = null;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment keeps its fields when the activity is recreated; onCreate is not
        // repeated but onCreateView is.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.class_alert_details, container, false);
        setRetainInstance(true);
        initializeToolbar();
        // The intent is checked first, so an activity launched with the extra ignores arguments
        // and saved state.
        Intent intent = getActivity().getIntent();
        if (intent != null && intent.hasExtra("EXTRA_CLASS_ALERT")) {
            mClassAlerts = (ClassAlerts) intent.getSerializableExtra("EXTRA_CLASS_ALERT");
        } else if (getArguments() != null) {
            mClassAlerts = (ClassAlerts) getArguments().getSerializable("EXTRA_CLASS_ALERT");
        } else if (savedInstanceState != null && savedInstanceState.containsKey("EXTRA_CLASS_ALERT")) {
            // Saved state is used only when neither the intent extra nor arguments exist, and only
            // in this branch is isLoading restored.
            mClassAlerts = (ClassAlerts) savedInstanceState.getSerializable("EXTRA_CLASS_ALERT");
            isLoading = savedInstanceState.getBoolean("IS_DOWNLOADING");
        }
        // identifyUser must run before updateUI, which compares mUserType, and initView before
        // updateUI, which writes to the views it looks up.
        identifyUser();
        initView(rootView);
        updateUI();
        return rootView;
    }

    private void identifyUser() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
        // Both values are null when not stored.
        mUserType = sharedPreferences.getString("usertype", null);
        mSchoolId = sharedPreferences.getString("EXTRA_SCHOOL_ID", null);
    }

    private void initView(View rootView) {
        mTitle = (TextView) rootView.findViewById(R.id.title);
        mSubTitle = (TextView) rootView.findViewById(R.id.subtitle);
        mCreatedBy = (TextView) rootView.findViewById(R.id.created_by);
        mCreatedOn = (TextView) rootView.findViewById(R.id.created_on);
        mAttachmentBtn = (Button) rootView.findViewById(R.id.attachDownloadBtn);
        // mClassAlerts must be set by now; the button shows only for a non-null, non-empty
        // attachment path.
        if (mClassAlerts.getImage_path() != null && !mClassAlerts.getImage_path().isEmpty()) {
            mAttachmentBtn.setVisibility(View.VISIBLE);
        } else {
            mAttachmentBtn.setVisibility(View.GONE);
        }
        mAttachmentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // e.g. a path "notes.pdf" gives ext "pdf"; a path with no dot makes lastIndexOf
                // return -1, so substring(0) yields the whole path as ext.
                String url = AppConstants.GOOGLE_EMBEDDED_URL + Config.ALERT_ATTACHMENT + mSchoolId + "/" + mClassAlerts.getImage_path();
                String filename = mClassAlerts.getAlert_title();
                String ext = mClassAlerts.getImage_path().substring(mClassAlerts.getImage_path().lastIndexOf(".") + 1);
                //Check for the connectivity
                if (!ConnectionDetector.isConnectingToInternet(getContext())) {
                    Snackbar.make(getView(), "Check your internet Connection ", Snackbar.LENGTH_SHORT).show();
                } else {
                    // Document types are checked before image types; an extension matching neither
                    // does nothing on click.
                    if (ImageFilePath.isDocValid(ext)) {
                        Util.loadAttachmentInWebView(getContext(), url, filename);
                    } else if (ImageFilePath.isImageValid(ext)) {
                        GallerySlider gallerySlider = new GallerySlider();
                        gallerySlider.setImage_path(mClassAlerts.getImage_path());
                        List<GallerySlider> galleryList = new ArrayList<>();
                        galleryList.add(gallerySlider);
                        Intent intent = new Intent(getContext(), GalleryFullScreenPreviewActivity.class);
                        // The list is cast because putExtra needs a Serializable, which ArrayList
                        // is.
                        intent.putExtra("GALLERY_LIST", (Serializable) galleryList);
                        intent.putExtra("SCHOOL_ID", mSchoolId);
                        intent.putExtra("SUB_PATH", "alerts");
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void updateUI() {
        if (isLoading) {
            progressCallback.showProgressBar();
        }
        mTitle.setText(mClassAlerts.getAlert_title());
        mSubTitle.setText(mClassAlerts.getAlert_body());
        mCreatedOn.setText(mClassAlerts.getCreation_time());
        // equalsIgnoreCase is called on the enum value, so a null mUserType falls to the else
        // branch instead of throwing.
        if (UserType.Parent.getValue().equalsIgnoreCase(mUserType)) {
            mCreatedBy.setText(mClassAlerts.getFirst_name() + " " + mClassAlerts.getLast_name());
        } else {
            mCreatedBy.setText(mClassAlerts.getAssigned_to());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the same key read in onCreateView, together with the loading flag.
        outState.putSerializable("EXTRA_CLASS_ALERT", mClassAlerts);
        outState.putBoolean("IS_DOWNLOADING", isLoading);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initializeToolbar() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.details);
    }

    /**
     * showProgressBar builds a new dialog on each call and replaces the pDialog reference;
     * hideProgressBar also resets isLoading so a later restore does not reopen it.
     */
    private ProgressCallback progressCallback = new ProgressCallback() {
        @Override
        public void showProgressBar() {
            pDialog = new ProgressDialog(getContext());
            pDialog.setMessage(getString(R.string.please_wait));
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        public void hideProgressBar() {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            isLoading = false;
        }
    };

    /**
     * Lets code show or hide this fragment's blocking progress dialog without touching pDialog
     * directly.
     */
    public interface ProgressCallback {
        void showProgressBar();

        void hideProgressBar();
    }
}
