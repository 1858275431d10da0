/*
 * Builds the home dashboard: a collapsing toolbar with a school banner image and a four-column
 * grid of feature tiles. onCreateView reads the saved feature list, user type and school id from
 * the "myloginapp" preferences. It keeps the features that Util.getFeatureMap() knows and whose
 * privilege is not "D", adds the mobile add-on features, drops the result feature for teachers and
 * admins, and orders the tiles by their integer key. A tap on a tile is turned back into that
 * integer key and handed to the host activity through selectedFeatureInterface, which the host
 * must implement.
 */
package com.mibero.apps.discovery.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.adapter.DashboardGridAdapter;
import com.mibero.apps.discovery.config.UserType;
import com.mibero.apps.discovery.constant.AppConstants;
import com.mibero.apps.discovery.model.Feature;
import com.mibero.apps.discovery.model.FeatureList;
import com.mibero.apps.discovery.util.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DashboardFragment extends Fragment implements DashboardGridAdapter.ItemClickListener {

    RecyclerView gridView;

    private DashboardGridAdapter dashboardGridAdapter;

    private String userType;
    /**
     * Set in onAttach and used by onItemClick, so every tile tap goes to the host activity.
     */
    private selectedFeatureInterface mSelectedFeature;
    private SharedPreferences sharedPreferences = null;

    private List<Feature> mGridData = new ArrayList<>();

    /**
     * Implemented by the host activity; onInterfaceSelected receives the integer key that
     * Util.getFeatureMap() gives the tapped feature.
     */
    public interface selectedFeatureInterface {
        void onInterfaceSelected(int key);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // An activity that does not implement selectedFeatureInterface makes attaching fail at
        // once with ClassCastException, rather than failing later on the first tap.
        if (context instanceof selectedFeatureInterface) {
            mSelectedFeature = (selectedFeatureInterface) context;
        } else {
            throw new ClassCastException("not instance of onMovieSelectedListener");
        }
    }

    public DashboardFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter and preferences are created here because onCreate runs before onCreateView,
        // which reads both.
        dashboardGridAdapter = new DashboardGridAdapter(getActivity(), R.layout.dashboard_item, mGridData);
        sharedPreferences = getActivity().getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dashboard_fragment, container, false);

        // The default list is used when no FeatureList has been saved. Every entry has privilege
        // "V", so none of them is dropped by the "D" filter below.
        String featureString = sharedPreferences.getString(AppConstants.FEATURE_LIST, AppConstants.DEFAULT_LIST);
        userType = sharedPreferences.getString("usertype", UserType.Parent.getValue());
        String schoolId = sharedPreferences.getString("EXTRA_SCHOOL_ID", null);


        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar1);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) rootView.findViewById(R.id.CollapsingToolbarLayout1);

        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        // The fragment's own toolbar becomes the activity's action bar, and its collapsing title
        // is set to an empty string.
        appCompatActivity.setSupportActionBar(toolbar);

        collapsingToolbarLayout.setTitle("");


        final ImageView profileImageView = (ImageView) rootView.findViewById(R.id.profile_image);

        final String imagePath = "https://www.school-portal.example/images/" + schoolId + "/banner.png";

        // Removing Picasso's memory-cached copy first makes each view creation load the banner
        // again instead of reusing an image already in memory.
        Picasso.with(getContext()).invalidate(imagePath);

        Picasso.with(getContext())
                .load(imagePath)
                .placeholder(R.drawable.final_logo) //this is optional the image to display while the url image is downloading
                .into(profileImageView, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    // On failure the same URL is loaded once more, this time without a callback,
                    // so a second failure leaves the placeholder and starts no further retries.
                    @Override
                    public void onError() {
                        Picasso.with(profileImageView.getContext())
                                .load(imagePath)
                                .placeholder(R.drawable.final_logo)
                                .into(profileImageView);
                    }
                });

        gridView = (RecyclerView) rootView.findViewById(R.id.grid);

        gridView.setHasFixedSize(true);

        // Four tiles per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        gridView.setLayoutManager(gridLayoutManager);
        gridView.setAdapter(dashboardGridAdapter);
        dashboardGridAdapter.setClickListener(this);

        Type listType = new TypeToken<ArrayList<FeatureList>>() {
        }.getType();
        // Gson gives null for an empty string, and the null check below then skips setGridData.
        List<FeatureList> features = new Gson().fromJson(featureString, listType);

        // Keys are kept in ascending order, so the grid order comes from the Util.getFeatureMap()
        // values and not from the order of the saved list. Two features with the same key keep
        // only the one put last. For example, keys 7, 2 and 5 give tiles in the order 2, 5, 7.
        final Map<Integer, String> sortOrderMap = new TreeMap<>(new Comparator<Integer>() {
            @Override
            public int compare(Integer first, Integer second) {
                return first.compareTo(second);

            }
        });

        if(features != null) {

            for (FeatureList feature : features) {

                if(Util.getFeatureMap().containsKey(feature.getFeature())){
                    if(!"D".equals(feature.getPrivilege()))
                        sortOrderMap.put(Util.getFeatureMap().get(feature.getFeature()), feature.getFeature());
                }
            }
            // Add-on features are merged after the filter, so the "D" privilege check never
            // applies to them, and they replace any saved feature that has the same key.
            sortOrderMap.putAll(Util.getMobileAddOnFeature());


            // Teachers and admins lose the "Result" key whichever source added it, the saved list
            // or the add-on map.
            if(userType.equalsIgnoreCase(UserType.Teacher.getValue()) ||
                    userType.equalsIgnoreCase(UserType.Admin.getValue())){

                sortOrderMap.remove(Util.getFeatureMap().get("Result"));
            }

            List<Feature> featureList = new ArrayList<>();
            for (Map.Entry<Integer, String> entry : sortOrderMap.entrySet()) {

                // Title and image are looked up by feature name; a name missing from either map
                // gives the Feature a null title or image.
                featureList.add(new Feature(entry.getValue(),Util.getFeatureTitleMap().get(entry.getValue()),Util.getFeatureImageMap().get(entry.getValue())));
            }

            dashboardGridAdapter.setGridData(featureList);
        }


        return rootView;
    }


    @Override
    public void onItemClick(View view, int position) {

        Feature item = dashboardGridAdapter.getItem(position);

        // Maps the tile back to the integer key used for sorting. Unboxing the map value requires
        // the tile's key to be present in Util.getFeatureMap().
        int featureKey = Util.getFeatureMap().get(item.getKey());

        mSelectedFeature.onInterfaceSelected(featureKey);


    }
}
