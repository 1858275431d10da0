package com.mibero.apps.discovery.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.adapter.HorizontalImageAdapter;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.constant.AppConstants;
import com.mibero.apps.discovery.util.AccessPermission;
import com.mibero.apps.discovery.util.ConnectionDetector;
import com.mibero.apps.discovery.util.DateValidater;
import com.mibero.apps.discovery.util.ImageFileUpload;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Creates a gallery album with a title, a description and images; opened with ADD_IMAGE it adds
 * images to the album GALLERY_ID instead. The picked images are shown in a strip where each can
 * be removed, and are uploaded with the album's fields to Config.PUBLISH_GALLERY.
 */
public class CreateGalleryActivity extends AppCompatActivity {

    private static final int RC_CODE_PICKER = 2000;

    private EditText galleryTitle;
    private EditText galleryDescription;
    private boolean addImage;
    private String galleryId;
    private ArrayList<String> attachFileList = new ArrayList<>();
    private HorizontalImageAdapter imageAdapter;

    /** Called by HorizontalImageAdapter when the cancel button of the image at position is tapped. */
    public interface onItemClickedInterface {
        void onItemClicked(int position);
    }

    private onItemClickedInterface onCancel = new onItemClickedInterface() {
        @Override
        public void onItemClicked(int position) {
            attachFileList.remove(position);
            imageAdapter.updateImageAdapter(attachFileList);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_gallery);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        galleryTitle = (EditText) findViewById(R.id.galleryTitle);
        galleryDescription = (EditText) findViewById(R.id.galleryDescription);

        Bundle extras = getIntent().getExtras();
        addImage = extras != null && extras.getBoolean("ADD_IMAGE", false);
        if (addImage) {
            // The album's title and description are shown as they are; only images are added.
            galleryId = extras.getString("GALLERY_ID");
            galleryTitle.setText(extras.getString("GALLERY_TITLE"));
            galleryTitle.setKeyListener(null);
            galleryDescription.setText(extras.getString("GALLERY_DESC"));
            galleryDescription.setKeyListener(null);
            toolbar.setTitle(extras.getString("GALLERY_TITLE"));
        } else {
            toolbar.setTitle(R.string.new_album);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView imageStrip = (RecyclerView) findViewById(R.id.horizontal_recycle_view);
        imageStrip.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter keeps its own list: updateImageAdapter clears it before copying.
        imageAdapter = new HorizontalImageAdapter(new ArrayList<String>(), onCancel);
        imageStrip.setAdapter(imageAdapter);

        findViewById(R.id.pickImages).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccessPermission.checkPermission(CreateGalleryActivity.this)) {
                    pickPhoto();
                }
            }
        });

        findViewById(R.id.button_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ConnectionDetector.isConnectingToInternet(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
                } else if (!DateValidater.checkTitleLength(galleryTitle.getText().toString())) {
                    Toast.makeText(getBaseContext(), R.string.album_title_required, Toast.LENGTH_SHORT).show();
                } else if (attachFileList.isEmpty()) {
                    Toast.makeText(getBaseContext(), R.string.album_images_required, Toast.LENGTH_SHORT).show();
                } else {
                    new ImageFileUpload(CreateGalleryActivity.this, getGalleryParam(), null, attachFileList,
                            Config.PUBLISH_GALLERY).execute();
                }
            }
        });
    }

    /** Opens the picker with the images chosen so far ticked; its choice replaces them. */
    public void pickPhoto() {
        MultiImageSelector.create(getApplicationContext())
                .showCamera(false)
                .count(10)
                .origin(attachFileList)
                .start(this, RC_CODE_PICKER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_CODE_PICKER && resultCode == RESULT_OK && data != null) {
            attachFileList = data.getStringArrayListExtra(MultiImageSelector.EXTRA_RESULT);
            imageAdapter.updateImageAdapter(attachFileList);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == AppConstants.REQUEST_WRITE_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickPhoto();
        }
    }

    /** The album's fields; the last pair names the part the images go under. */
    private List<NameValuePair> getGalleryParam() {
        List<NameValuePair> postData = new ArrayList<>();
        if (addImage) {
            postData.add(new BasicNameValuePair("gallery_id", galleryId));
        }
        postData.add(new BasicNameValuePair("gallery_title", galleryTitle.getText().toString()));
        postData.add(new BasicNameValuePair("gallery_desc", galleryDescription.getText().toString()));
        postData.add(new BasicNameValuePair("galleryFile", "galleryFile[]"));
        return postData;
    }
}
