/*
 * Shows a parent the fees already paid, loaded once when the view is created, and opens a fee
 * receipt when one is tapped. onCreateView reads the saved login values and starts GetPaidFees if
 * the device is online. It also sets up the RecyclerView with an adapter over a list that starts
 * empty. The task parses the "Fees_Report" array with Gson and hands the result to that adapter.
 * The click callback builds the receipt address from the school id and the fee's receipt path.
 * pDialog is shared between the task and the lifecycle methods that close it.
 */
package com.mibero.apps.discovery.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.adapter.PaidFeeListAdapter;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.constant.AppConstants;
import com.mibero.apps.discovery.model.Fees;
import com.mibero.apps.discovery.network.ServiceHandler;
import com.mibero.apps.discovery.util.ConnectionDetector;
import com.mibero.apps.discovery.util.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeesPaidParentFragment extends Fragment {

    private ProgressDialog pDialog;

    private String mSchoolID, mUserType, mStudentID;

    private RecyclerView.LayoutManager mLayoutManager;

    private CoordinatorLayout mCordinateLayout;

    private RecyclerView mRecyclerView;

    private PaidFeeListAdapter mAdapter;

    private List<Fees> paidFeesList = new ArrayList<>();

    private TextView mNoFees;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.parent_paid_fragment, container, false);
        mCordinateLayout = (CoordinatorLayout) rootView
                .findViewById(R.id.cordinateLayout);
        mNoFees = (TextView) rootView.findViewById(R.id.no_fees);

        // Values come from the "myloginapp" preferences; if absent, the user type defaults to "E"
        // and both ids default to empty strings.
        SharedPreferences pref = getContext().getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
        mUserType = pref.getString("usertype", "E");
        mStudentID = pref.getString("EXTRA_STUDENT_ID", "");
        mSchoolID = pref.getString("EXTRA_SCHOOL_ID", "");

        if (!ConnectionDetector.isConnectingToInternet(getActivity())) {
            Snackbar.make(mCordinateLayout, getString(R.string.no_network), Snackbar.LENGTH_SHORT).show();
        } else {
            // The task starts before mAdapter is assigned below, but its onPostExecute runs on the
            // UI thread after onCreateView has returned, so the adapter exists by then.
            new GetPaidFees().execute();
        }

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.movieTrailerView);
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an mAdapter
        mAdapter = new PaidFeeListAdapter(paidFeesList, feeRecieptClickInterface);
        mRecyclerView.setAdapter(mAdapter);

        return rootView;
    }

    public interface FeeRecieptClickInterface{
        void OnClick(Fees fees);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
        // Clearing the field means a later onPostExecute finds no dialog and closes nothing.
        pDialog = null;
    }

    @Override
    public void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }

    private class GetPaidFees extends AsyncTask<Void, Void, List<Fees>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getContext());
            pDialog.setMessage(getString(R.string.please_wait));
            pDialog.setCancelable(false);
            if (pDialog != null && !pDialog.isShowing())
                pDialog.show();
        }

        @Override
        protected List<Fees> doInBackground(Void... voids) {
            // Starts as an empty list, so a failed request or a parse error hands an empty list,
            // not null, to onPostExecute.
            List<Fees> fees = new ArrayList<>();
            ServiceHandler sh = new ServiceHandler();
            // method 1 = GET
            String strJSon = sh.makeServiceCall(
                    Config.PAID_FEES_PARENT,
                    1);

            Log.d("Response: ", "Paid Fees response > " + strJSon);

            if (!Util.isValueEmptyOrNull(strJSon)
                    && Util.isResponseValidJSON(strJSon)) {
                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(strJSon);
                    // The array is turned back into JSON text for Gson; the TypeToken carries the
                    // generic type ArrayList<Fees>, which a plain Class object cannot express.
                    String feesList = jsonObj.get("Fees_Report").toString();
                    Type typeToken = new TypeToken<ArrayList<Fees>>() {}.getType();
                    fees =  new Gson().fromJson(feesList, typeToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return fees;
        }

        @Override
        protected void onPostExecute(List<Fees> feeList) {
            dismissProgressDialog();
            // feeList is null only when Gson returns null, for example when "Fees_Report" is JSON
            // null; an empty list goes to the adapter and the no-fees text stays hidden.
            if (feeList == null) {
                mNoFees.setVisibility(View.VISIBLE);
            } else {
                mAdapter.setPaidFeesList(feeList);
            }
            super.onPostExecute(feeList);
        }
    }

    private void dismissProgressDialog() {
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    private FeeRecieptClickInterface feeRecieptClickInterface = new FeeRecieptClickInterface() {
        @Override
        public void OnClick(Fees fees) {
            // The receipt address is the embedded-viewer prefix, then the receipts base, the
            // school id, a slash and the fee's path; for school id 7 and path r1.pdf it ends in
            // "/7/r1.pdf".
            String url = AppConstants.GOOGLE_EMBEDDED_URL
                    + "https://www.school-portal.example/attachments/feereceipts/"
                    + mSchoolID
                    + "/"
                    + fees.getFee_receipt_path();

            Util.loadAttachmentInWebView(getContext(), url, "Fee receipt");
        }
    };

    /**
     * Keeps its own dialog, pDialog1, apart from pDialog; every call to showProgressBar creates
     * and shows a new non-cancelable dialog.
     */
    private ClassAlertDetailsFragment.ProgressCallback progressCallback = new ClassAlertDetailsFragment.ProgressCallback() {

        private ProgressDialog pDialog1;

        @Override
        public void showProgressBar() {
            pDialog1 = new ProgressDialog(getContext());
            pDialog1.setMessage(getString(R.string.please_wait));
            pDialog1.setCancelable(false);
            pDialog1.show();
        }

        @Override
        public void hideProgressBar() {
            // Closes only the dialog created by the latest showProgressBar call.
            if (pDialog1 != null && pDialog1.isShowing())
                pDialog1.dismiss();
        }
    };

}
