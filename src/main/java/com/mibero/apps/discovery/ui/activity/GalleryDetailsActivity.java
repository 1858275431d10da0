/*
 * Loads the images of one gallery from the server and shows them in a two-column grid. The title,
 * id and a Serializable Gallery come from the intent; the Gallery supplies the school id used by
 * the grid and the preview. When online, GetAllGalleryImages posts the gallery id, parses the
 * sliderImages array and hands it to the adapter, which fills galleryList; the first image's
 * description is then shown. Tapping an image opens a full-screen preview at that position, and
 * users whose Gallery privilege is "C" get a button that opens CreateGalleryActivity for this
 * gallery.
 */
package com.mibero.apps.discovery.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.adapter.GalleryDetailsAdapter;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.model.Gallery;
import com.mibero.apps.discovery.model.GallerySlider;
import com.mibero.apps.discovery.network.ServiceHandler;
import com.mibero.apps.discovery.util.ConnectionDetector;
import com.mibero.apps.discovery.util.Util;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryDetailsActivity extends AppCompatActivity {

    private FloatingActionButton floatingActionButton;

    /**
     * Taken from the extras only to read the school id.
     */
    private Gallery galleryItem;
    private String galleryTitle;
    private String galleryId;
    private String schoolId;
    private TextView disc;
    private LinearLayout GalleryLayout;
    /**
     * Filled from the first loaded image; it stays null until the load succeeds, so the add button
     * pressed earlier passes a null GALLERY_DESC.
     */
    private String description;

    private ProgressBar progressBar;
    private GalleryDetailsAdapter galleryDetailsAdapter;
    /**
     * The same list object is given to the adapter and later passed to the preview, so both read
     * what the adapter puts into it.
     */
    private List<GallerySlider> galleryList = new ArrayList<>();

    private RecyclerView vertical_recycle_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gallery_details_activiy);

        // The add button is only shown and wired when the privilege for "Gallery" is exactly "C";
        // otherwise it keeps whatever the layout defines.
        if(Util.getPrivilegeBasedOnFeature("Gallery" , this).equals("C")){
            floatingActionButton = (FloatingActionButton) findViewById(R.id.floatingButtonAtt);
            floatingActionButton.setVisibility(View.VISIBLE);

            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener reads galleryId, galleryTitle and description when tapped, not
                    // now, so values assigned further down or after loading are the ones sent.
                    Intent attIntent = new Intent(GalleryDetailsActivity.this, CreateGalleryActivity.class);
                    attIntent.putExtra("GALLERY_ID", galleryId);
                    attIntent.putExtra("ADD_IMAGE", true);
                    attIntent.putExtra("GALLERY_TITLE", galleryTitle);
                    attIntent.putExtra("GALLERY_DESC", description);
                    startActivity(attIntent);
                }
            });
        }

        galleryTitle =  getIntent().getExtras().getString("GALLERY_TITLE");
        galleryId =  getIntent().getExtras().getString("GALLERY_ID");
        galleryItem = (Gallery) getIntent().getExtras().getSerializable("GALLERY");
        // schoolId must be set here, before the adapter is built below, because the adapter
        // receives it at construction.
        schoolId = galleryItem.getSchool_id();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(galleryTitle);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        vertical_recycle_view = (RecyclerView) findViewById(R.id.vertical_recycle_view);
        // A span count of 2 lays the images out in two columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        vertical_recycle_view.setLayoutManager(gridLayoutManager);

        // The onImageClicked field is initialised when the activity object is constructed, before
        // onCreate runs, so the adapter receives a non-null listener.
        galleryDetailsAdapter = new GalleryDetailsAdapter(galleryList, schoolId, getApplicationContext(), onImageClicked);
        vertical_recycle_view.setAdapter(galleryDetailsAdapter);

        disc = (TextView) findViewById(R.id.description);
        GalleryLayout = (LinearLayout) findViewById(R.id.gallery_details);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        try {
            // With no connection the spinner is hidden and a toast shown; nothing retries the load
            // later.
            if(!ConnectionDetector.isConnectingToInternet(getApplicationContext())) {
                Toast.makeText(getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }else {
                new GetAllGalleryImages().execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private onImageClicked onImageClicked = new onImageClicked() {
        @Override
        public void onImageClicked(int position) {
            Intent intent = new Intent(getApplicationContext(), GalleryFullScreenPreviewActivity.class);
            // Passes the grid's own list (the published images), so positions match what the
            // grid shows.
            intent.putExtra("GALLERY_LIST", (Serializable) galleryList);
            intent.putExtra("SCHOOL_ID", schoolId);
            intent.putExtra("GALLERY_POSITION", position);
            startActivity(intent);
        }
    };

    public interface onImageClicked {
        void onImageClicked(int position);
    }

    /**
     * doInBackground runs the network call off the main thread, and onPostExecute runs on the main
     * thread, where it is allowed to touch the views.
     */
    public class GetAllGalleryImages extends AsyncTask<Void,Void,String> {
        protected void onPreExecute() {
            super.onPreExecute();
        }
        protected String doInBackground(Void... arg0) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The gallery id is the only request parameter.
            params.add(new BasicNameValuePair("gallery_id", galleryId));

            ServiceHandler sh = new ServiceHandler();
            return sh.makeServiceCall(Config.GET_GALLEY_SLIDER_URL, 2, params);
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // A null response changes nothing on screen, so the spinner keeps spinning and the
            // list stays hidden.
            if (response != null) {
                try {
                    // The spinner is hidden before parsing, so a failed call or a JSON error still
                    // hides it without showing a list, and a toast says so.
                    progressBar.setVisibility(View.GONE);
                    GalleryLayout.setVisibility(View.VISIBLE);

                    JSONObject jsonObject = new JSONObject(response);
                    // get throws JSONException when the key is absent, which the catch below turns
                    // into a toast; toString gives the array's JSON text for Gson.
                    String output = jsonObject.get("sliderImages").toString();

                    // The anonymous TypeToken subclass keeps the generic type, so Gson builds
                    // GallerySlider elements rather than plain maps.
                    Type type = new TypeToken<ArrayList<GallerySlider>>() {
                    }.getType();

                    // The adapter fills galleryList, the list it was built with, with the
                    // published images only; Gson may return null for a JSON null.
                    List<GallerySlider> sliderImages = new Gson().fromJson(output, type);
                    galleryDetailsAdapter.updateGalleryDetails(sliderImages);

                    // Only the first image's gallery_desc is used for the shown description and
                    // for the add button's extra.
                    if (galleryList != null && !galleryList.isEmpty()){
                        disc.setText(galleryList.get(0).getGallery_desc());
                        description = galleryList.get(0).getGallery_desc();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
