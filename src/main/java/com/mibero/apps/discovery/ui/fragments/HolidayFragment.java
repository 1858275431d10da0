/*
 * Shows the holiday list, using a copy cached in the "myloginapp" preferences and refreshing it
 * from the server. onCreateView starts the getHolidayList task when a connection is detected and
 * at once shows the cached JSON, if there is any. The task later saves the fresh JSON text under
 * "HOLIDAY_LIST" and replaces the adapter with the parsed list. The getHolidayList(String) method
 * parses both the cached and the fetched text.
 */
package com.mibero.apps.discovery.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.adapter.HolidayListAdapter;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.model.Holiday;
import com.mibero.apps.discovery.network.ServiceHandler;
import com.mibero.apps.discovery.util.ConnectionDetector;
import com.mibero.apps.discovery.util.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HolidayFragment extends Fragment{
    private ProgressBar mProgressBar;
    private RecyclerView mRecycleView;
    private TextView noHoliday;
    private HolidayListAdapter holidayListAdapter;
    private CoordinatorLayout mCordinateLayout;
    private SharedPreferences sharedPreferences = null;

    /**
     * Gson reads the JSON array text into Holiday objects; a null string gives a null list.
     */
    public List<Holiday> getHolidayList(String holidayList)
    {
        Type listType = new TypeToken<ArrayList<Holiday>>() {
        }.getType();
        Gson gson = new Gson();
        return gson.fromJson(holidayList, listType);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable  ViewGroup container, @Nullable Bundle savedInstanceState) {

        View holidayView = inflater.inflate(R.layout.holiday_fragment, container, false);
        mProgressBar = (ProgressBar) holidayView.findViewById(R.id.progressBar);
        mRecycleView = (RecyclerView) holidayView.findViewById(R.id.vertical_recycle_view);
        mCordinateLayout = (CoordinatorLayout) holidayView.findViewById(R.id.cordinateLayout);
        noHoliday = (TextView) holidayView.findViewById(R.id.noHoliday);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecycleView.setLayoutManager(mLayoutManager);

       // Must be set before the task starts, because doInBackground writes the fetched JSON
       // through this field.
       sharedPreferences = getActivity().getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
        if(!ConnectionDetector.isConnectingToInternet(getContext())){
            Toast.makeText(getContext(),getString(R.string.no_network),Toast.LENGTH_SHORT).show();
            // When offline, the spinner is hidden and the cached list below is the only content
            // shown.
            mProgressBar.setVisibility(View.GONE);
        }else {
            new getHolidayList().execute();
            }

        // Runs right after the task is started, so cached holidays appear at once and are replaced
        // when the fetch completes.
        if(sharedPreferences.contains("HOLIDAY_LIST")){
                String holiday_list = sharedPreferences.getString("HOLIDAY_LIST" , null);
                List<Holiday> holidayList = getHolidayList(holiday_list);
                holidayListAdapter = new HolidayListAdapter(holidayList);
                mRecycleView.setAdapter(holidayListAdapter);
                mRecycleView.setVisibility(View.VISIBLE);
        }
        return holidayView;
    }

    public class getHolidayList extends AsyncTask<Void,Void,List<Holiday>> {

        @Override
        protected List<Holiday> doInBackground(Void... voids) {

            ServiceHandler sh = new ServiceHandler();

            String jsonStr = sh.makeServiceCall(Config.HOLIDAY_LIST, 1);
            // Starts as an empty list, so a failed request or parse reaches onPostExecute as an
            // empty result rather than null.
            List<Holiday> holidayLists = new ArrayList<>();
            if (!Util.isValueEmptyOrNull(jsonStr) && Util.isResponseValidJSON(jsonStr)) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);

                    String holidayList = jsonObject.get("holidayList").toString();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // The raw text is stored so a later onCreateView can parse it with
                    // getHolidayList; commit writes synchronously, which is acceptable here
                    // because this runs off the UI thread.
                    editor.putString("HOLIDAY_LIST",holidayList);
                    editor.commit();
                    holidayLists = getHolidayList(holidayList);
                    return holidayLists;

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");

            }

            return holidayLists;
        }

        @Override
        protected void onPostExecute(List<Holiday> result) {
            super.onPostExecute(result);
            mProgressBar.setVisibility(View.GONE);
            // On an empty or failed result noHoliday is shown, but a cached list set in
            // onCreateView stays visible too, since the recycler view is not hidden.
            if(result != null && !result.isEmpty()){
                holidayListAdapter = new HolidayListAdapter(result);
                mRecycleView.setAdapter(holidayListAdapter);
                mRecycleView.setVisibility(View.VISIBLE);
            }else {
                noHoliday.setVisibility(View.VISIBLE);
            }
        }
    }
}
