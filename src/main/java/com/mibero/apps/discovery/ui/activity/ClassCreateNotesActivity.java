/*
 * Lets a user publish class notes to a chosen class, with an optional image, camera photo or
 * document, or add attachments to an existing discussion when launched with ADD_MORE_IMAGES.
 * onCreate builds the form and loads class ids into the spinner in the background. The attach
 * button leads to the multi-image picker, the camera or the document picker. onActivityResult, and
 * for storage grants onRequestPermissionsResult, store the choice in three flags plus path and
 * bitmap fields. Publish validates the form, then the first set flag picks ImageFileUpload,
 * UploadPdf or CreateNotice. The last two show a progress dialog and open MainActivity a second
 * after finishing.
 */
package com.mibero.apps.discovery.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.network.ServiceHandler;
import com.mibero.apps.discovery.util.AccessPermission;
import com.mibero.apps.discovery.util.ConnectionDetector;
import com.mibero.apps.discovery.util.DateValidater;
import com.mibero.apps.discovery.util.ImageCompression;
import com.mibero.apps.discovery.util.ImageFilePath;
import com.mibero.apps.discovery.util.ImageFileUpload;
import com.mibero.apps.discovery.util.Upload_File;
import com.mibero.apps.discovery.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassCreateNotesActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    /**
     * Request codes for startActivityForResult; onActivityResult compares them by value, so 0, 1,
     * 2 and 2000 must stay distinct from one another.
     */
    private static int REQUEST_CODE_IMAGE = 0;
    private static int REQUEST_CODE_DOC = 1;
    private static int REQUEST_CODE_CAPTURE_IMAGE = 2;
    /**
     * Used only for requestPermissions, so it travels through onRequestPermissionsResult and never
     * reaches onActivityResult.
     */
    private static final int REQUEST_CAMERA = 3;
    private static final int RC_CODE_PICKER = 2000;
    private static final int REQUEST_WRITE_STORAGE = 112;
    private String noticeId;
    /**
     * Holds the spinner's selected text, or the marker "AddMore" in add-more mode. Publish
     * compares it against the prompt string, and it is sent as DisClass for new notes.
     */
    private String assigned_to;
    /**
     * Extension of the most recently chosen file, fixed to "jpg" for camera shots; it is also the
     * suffix of FileFullPath.
     */
    private String FileExtension;
    /**
     * True when the launching intent carries ADD_MORE_IMAGES. It switches every request from the
     * new-note fields (DisClass, DisTitle, classnotesFile) to the existing-thread fields
     * (DiscussionId, notesFileThread).
     */
    private boolean AddMore;
    private String discussionId;
    private Uri uri;
    private Bitmap bitmap;
    /**
     * File name made of a random UUID, a dot and FileExtension; with extension "jpg" it becomes
     * "<uuid>.jpg". It names the saved camera file and is the single entry of the file list sent
     * with a captured image.
     */
    private String FileFullPath;
    /**
     * Backing list of the spinner adapter. Index 0 is always the select-class prompt, and class
     * ids are appended after it.
     */
    private List<String> categories;
    private Spinner noticeList;
    private EditText noticeTitle;
    private EditText noticeDescription;
    private Button publish;
    private ImageView imageView;
    private ProgressDialog pDialog;
    private CreateNotice createNotice;
    /**
     * Request code of the last onActivityResult call. The storage-permission callback reads it to
     * decide whether to redo image or document handling. The starting value 3 matches neither
     * branch there.
     */
    private int tempRequestCode = 3;
    private AlertDialog alert = null;
    /**
     * The three flags below record which attachment kind is pending. onActivityResult clears all
     * of them on every OK result, so only the latest choice is published.
     */
    private boolean uploadDocfileFlag = false;
    private boolean uploadImageFlag = false;
    private boolean uploadCapturedImage = false;
    /**
     * Gates the captured-image route in the publish handler; the camera paths set it to true.
     */
    private boolean isValidExtension = false;
    private Button discard;
    private Button uploadFileButton;
    /**
     * Filesystem path of the chosen document, opened as a FileBody by UploadPdf.
     */
    private String fullpath;
    private UploadPdf createNoticeUpload;
    private LinearLayout toLayout;
    private EditText fromDateEtxt;
    private EditText toDateEtxt;
    /**
     * Paths returned by the multi-image selector. The list is also passed back as origin, so
     * earlier picks show as preselected when the picker reopens.
     */
    private ArrayList<String> attachFileList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_notice);
        publish = (Button) findViewById(R.id.button_publish);
        discard = (Button) findViewById(R.id.button_discard);
        noticeDescription = (EditText) findViewById(R.id.noticeDescription);
        noticeList = (Spinner) findViewById(R.id.spinner);
        categories = new ArrayList<String>();
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        uploadFileButton = (Button) findViewById(R.id.takeFile);
        toLayout = (LinearLayout) findViewById(R.id.toLayout);
        setSupportActionBar(myToolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tIntent = new Intent(ClassCreateNotesActivity.this, MainActivity.class);
                startActivity(tIntent);
            }
        });
        noticeTitle = (EditText) findViewById(R.id.noticeTitle);
        // Added before the adapter exists so the prompt stays at index 0, ahead of the ids
        // GetClassList appends later.
        categories.add(getString(R.string.select_class));
        // When offline, the class list is never requested and the spinner holds only the prompt.
        if (ConnectionDetector.isConnectingToInternet(getApplicationContext())) {
            new GetClassList().execute();
        }
        // The adapter wraps categories directly, so GetClassList only has to append to that list
        // and call notifyDataSetChanged.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        noticeList.setAdapter(dataAdapter);
        noticeList.setOnItemSelectedListener(this);
        hideDateFields();
        // Preview area for the chosen attachment: a bitmap for single images and camera shots, an
        // icon for galleries and documents.
        imageView = (ImageView) findViewById(android.R.id.icon);
        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: network, class chosen, an attachment in add-more mode,
                // non-empty fields, then title length. Only after all of them pass does the first
                // set flag choose the upload route. For example, picking an image and then a
                // document leaves only uploadDocfileFlag set, so UploadPdf runs.
                if (!ConnectionDetector.isConnectingToInternet(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(),
                            R.string.no_network, Toast.LENGTH_SHORT).show();
                } else if (assigned_to.equals(getString(R.string.select_class))) {
                    Toast.makeText(getBaseContext(), "Please select Participant",
                            Toast.LENGTH_SHORT).show();
                } else if (AddMore && !uploadImageFlag && !uploadDocfileFlag && !uploadCapturedImage) {
                    Toast.makeText(getBaseContext(), "Please select attachment",
                            Toast.LENGTH_SHORT).show();
                } else if (Util.isValueEmptyOrNull(assigned_to,
                        noticeDescription.getText().toString(),
                        noticeTitle.getText().toString())) {
                    Toast.makeText(getBaseContext(), "Please enter values properly",
                            Toast.LENGTH_SHORT).show();
                } else if (!DateValidater.checkTitleLength(noticeTitle.getText().toString())) {
                    Toast.makeText(getBaseContext(), "Title length should be between 1 to 50", Toast.LENGTH_SHORT).show();

                } else if (uploadImageFlag) {
                    uploadImage();
                } else if (uploadCapturedImage) {
                    // A camera shot is sent as one-element lists: the in-memory bitmap and its
                    // generated file name, paired by index.
                    if (isValidExtension) {
                        List<NameValuePair> param = getNotesParam();
                        ArrayList<String> fileList = new ArrayList<>();
                        fileList.add(FileFullPath);
                        List<Bitmap> bitmapList = new ArrayList<>();
                        bitmapList.add(bitmap);
                        new ImageFileUpload(ClassCreateNotesActivity.this, param, bitmapList, fileList, Config.CLASS_NOTES_ATTACHMENT).execute();

                    } else {
                        Toast.makeText(getBaseContext(), "Attached file is not supported",
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (uploadDocfileFlag) {
                    // The task is kept in a field so onDestroy can cancel it if it is still
                    // running.
                    createNoticeUpload = new UploadPdf();
                    createNoticeUpload.execute();
                } else {
                    createNotice = new CreateNotice();
                    createNotice.execute();
                }
            }

        });

        discard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tIntent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(tIntent);
                finish();
            }
        });

        uploadFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item index 0, 1 or 2 in the click handler maps to the order of the option array
                // below; the two must change together.
                AlertDialog.Builder builder1 = new AlertDialog.Builder(ClassCreateNotesActivity.this);
                builder1.setTitle("Select Document Type");
                DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // alert is assigned before show(), so it is set by the time any item or
                        // Cancel is clicked.
                        alert.dismiss();
                        if (which == 0) {
                            // On Android M and later, the gallery opens only when
                            // AccessPermission.checkPermission returns true.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (AccessPermission.checkPermission(ClassCreateNotesActivity.this)) {
                                    pickPhoto();
                                }
                            } else {
                                pickPhoto();
                            }
                        } else if (which == 1) {
                            captureImage();
                        } else {
                            pickDocument();
                        }
                    }
                };
                CharSequence[] option = {"Upload Image", "Capture Image", "Upload Document"};
                builder1.setItems(option, click);
                builder1.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alert.dismiss();
                    }
                });
                alert = builder1.create();
                alert.show();
            }
        });
        // Extras are absent on a normal launch, and AddMore then stays false.
        if (getIntent().getExtras() != null) {
            AddMore = getIntent().getExtras().getBoolean("ADD_MORE_IMAGES", false);
        }
        if (AddMore) { // add more images/files
            // Id of the existing discussion. Every add-more request sends it as DiscussionId.
            discussionId = getIntent().getExtras().getString("DISC_ID", "");
            String noticeTitleString = getIntent().getExtras().getString("NOTES_TITLE", "");
            getSupportActionBar().setTitle("Add Attachment");
            noticeTitle.setText(noticeTitleString);
            // A null key listener keeps the inherited title visible but not editable.
            noticeTitle.setKeyListener(null);
            toLayout.setVisibility(View.GONE);
            assigned_to = "AddMore";  // for validation purpose, otherwise class name will be selected

        }
    }

    /**
     * Decodes and scales every picked path, keeping the bitmaps in the same order as
     * attachFileList. It then passes both lists, with the form fields from getNotesParam, to
     * ImageFileUpload.
     */
    private void uploadImage() {
        List<Bitmap> bitmapList = getBitmapList(attachFileList);
        List<NameValuePair> param = getNotesParam();
        new ImageFileUpload(this, param, bitmapList, attachFileList, Config.CLASS_NOTES_ATTACHMENT).execute();
    }

    /**
     * The camera opens at once if permission is already held. Otherwise it opens after a grant in
     * onRequestPermissionsResult.
     */
    public void captureImage() {
        checkCameraPermission();
    }

    /**
     * Allows up to five images. The picker's camera tile is hidden because capture is a separate
     * dialog option. Results arrive under RC_CODE_PICKER.
     */
    public void pickPhoto() {
        MultiImageSelector
                .create(getApplicationContext())
                .showCamera(false)
                .count(5)
                .origin(attachFileList)
                .start(ClassCreateNotesActivity.this, RC_CODE_PICKER);
    }

    /**
     * The result comes back under REQUEST_CODE_DOC. There the extension is checked again with
     * isDocValid before the file is accepted.
     */
    public void pickDocument() {
        Intent intent = new Intent(
                Intent.ACTION_GET_CONTENT);
        // restricts the picker to Word and PDF files
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/msword", "application/pdf"});
        // only offer files that can be opened as a stream
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_CODE_DOC);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Saved before the result check, so a later storage grant can replay the branch that
        // matches this request.
        tempRequestCode = requestCode;
        // Cancelled results leave the previous selection and flags untouched.
        if (resultCode == RESULT_OK) {
            uploadDocfileFlag = false;
            uploadCapturedImage = false;
            uploadImageFlag = false;
            // Multi-image result. If the returned list is empty, uploadImageFlag stays false and
            // publish falls back to the text-only route, unless add-more mode requires an
            // attachment.
            if (requestCode == RC_CODE_PICKER && resultCode == RESULT_OK && data != null) {
                attachFileList = data.getStringArrayListExtra(MultiImageSelector.EXTRA_RESULT);
                if (!attachFileList.isEmpty()) {
                    uploadImageFlag = true;
                }
                // A generic gallery icon is shown because several images may be selected.
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.gallery));
            } else if (requestCode == REQUEST_CODE_IMAGE) {
                uri = data.getData();
                // On M and later, work happens here only if the permission check passes. Otherwise
                // the REQUEST_WRITE_STORAGE branch of onRequestPermissionsResult redoes it from
                // the saved uri and tempRequestCode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (AccessPermission.checkPermission(this)) {
                        FileExtension = ImageFilePath.getFileExtension(this, uri);
                        if (ImageFilePath.isImageValid(FileExtension)) {
                            // getPath decodes and scales the image and also shows it in the
                            // preview; the return value is the same bitmap it stores in the field.
                            bitmap = getPath(data.getData());
                            FileFullPath = UUID.randomUUID().toString() + "." + FileExtension;
                            imageView.setImageBitmap(bitmap);
                            uploadImageFlag = true;
                            // This repeats the check just passed, so it sets isValidExtension to
                            // true.
                            isValidExtension = ImageFilePath.isImageValid(FileExtension);
                        } else {
                            Toast.makeText(this, "Selected attachment is not an image/picture", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    FileExtension = ImageFilePath.getFileExtension(this, uri);
                    if (ImageFilePath.isImageValid(FileExtension)) {
                        bitmap = getPath(data.getData());
                        FileFullPath = UUID.randomUUID().toString() + "." + FileExtension;
                        imageView.setImageBitmap(bitmap);
                        uploadImageFlag = true;
                        isValidExtension = ImageFilePath.isImageValid(FileExtension);
                    } else {
                        Toast.makeText(this, "Selected attachment is not an image/picture", Toast.LENGTH_LONG).show();
                    }
                }
            } else if (requestCode == REQUEST_CODE_DOC) {
                uri = data.getData();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (AccessPermission.checkPermission(this)) {
                        FileExtension = ImageFilePath.getFileExtension(this, uri);
                        if (ImageFilePath.isDocValid(FileExtension)) {
                            uploadDocfileFlag = true;
                            // Turns the content uri into a filesystem path, because UploadPdf
                            // builds a File from fullpath.
                            fullpath = ImageFilePath.getPath(this, uri);
                            imageView.setImageResource(R.drawable.document);
                            isValidExtension = ImageFilePath.isDocValid(FileExtension);
                        } else {
                            Toast.makeText(this, "Selected attachment is not document", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    FileExtension = ImageFilePath.getFileExtension(this, uri);
                    if (ImageFilePath.isDocValid(FileExtension)) {
                        uploadDocfileFlag = true;
                        fullpath = ImageFilePath.getPath(this, uri);
                        imageView.setImageResource(R.drawable.document);
                        isValidExtension = ImageFilePath.isDocValid(FileExtension);

                    } else {
                        Toast.makeText(this, "Selected attachment is not document", Toast.LENGTH_LONG).show();
                    }
                }
            } else if (requestCode == REQUEST_CODE_CAPTURE_IMAGE) {
                isValidExtension = true;
                Bundle extras = data.getExtras();
                FileExtension = "jpg";
                FileFullPath = UUID.randomUUID().toString() + "." + FileExtension;
                bitmap = (Bitmap) extras.get("data");
                imageView.setImageBitmap(bitmap);
                uploadCapturedImage = true;
                // A copy is saved as classnotes/camera/<uuid>.jpg under external storage. Each
                // directory is created separately because mkdir needs its parent to exist.
                File folder = Environment.getExternalStorageDirectory();
                File dir = new File(folder.getAbsolutePath(), "classnotes");
                if (!dir.exists()) {
                    dir.mkdir();
                }
                File innerDir = new File(dir.getAbsolutePath(), "camera");
                if (!innerDir.exists()) {
                    innerDir.mkdir();
                }

                File file = new File(innerDir.getAbsolutePath(), FileFullPath);
                try {
                    file.createNewFile();
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    // JPEG quality 10 out of 100. Write failures are only logged; the upload uses
                    // the in-memory bitmap, not this file.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 10, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Stores the item's display text. Position 0 yields the prompt string, which publish
        // rejects.
        assigned_to = parent.getItemAtPosition(position).toString();
    }


    public void onNothingSelected(AdapterView<?> parent){
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (createNotice != null) {
            if (createNotice.getStatus() == AsyncTask.Status.RUNNING)
                createNotice.cancel(true);
        }
        if (createNoticeUpload != null) {
            if (createNoticeUpload.getStatus() == AsyncTask.Status.RUNNING)
                createNoticeUpload.cancel(true);
        }
        dismissProgressDialog();
    }

    /**
     * Fetches Config.LIST_CLASS and reads the class_id of each entry in classListNames. For
     * {"classListNames":[{"class_id":"7A"},{"class_id":"7B"}]} it returns ["7A","7B"]. On a
     * JSONException it returns whatever was collected so far, possibly nothing.
     */
    private class GetClassList extends AsyncTask<Void, Void, List<String>> {

        @Override
        protected List<String> doInBackground(Void... params) {
            List<String> classList = new ArrayList<String>();
            String response = "";
            String url = Config.LIST_CLASS;
            ServiceHandler sh = new ServiceHandler();
            response = sh.makeServiceCall(url, 1);
            try {
                JSONObject jsonObj = new JSONObject(response);
                JSONArray jarray = jsonObj.getJSONArray("classListNames");
                for (int i = 0; i < jarray.length(); i++) {
                    classList.add(jarray.getJSONObject(i).get("class_id").toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            return classList;
        }

        /**
         * Runs on the UI thread, so the adapter's backing list is changed only on the main thread.
         */
        protected void onPostExecute(List<String> result) {
            // Adds to the list that backs the adapter, then tells the adapter.
            for (String classValue : result) {
                categories.add(classValue);
            }
            ((ArrayAdapter<?>) noticeList.getAdapter()).notifyDataSetChanged();
        }

    }

    /**
     * Publishes a text-only note by sending DisClass, DisContent and DisTitle to
     * Config.CLASS_CREATE_NOTES. An empty or non-JSON reply shows a failure toast through
     * runOnUiThread, since doInBackground is off the main thread. Either way onPostExecute returns
     * to MainActivity.
     */
    private class CreateNotice extends AsyncTask<Void, Void, Void> {
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        String url;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        /**
         * Builds the three form pairs from current field values; doInBackground calls it and
         * replaces the task's data field with the result.
         */
        public List<NameValuePair> setData() {
            List<NameValuePair> data = new ArrayList<NameValuePair>();
            BasicNameValuePair assigned = new BasicNameValuePair(
                    "DisClass", assigned_to);
            BasicNameValuePair content = new BasicNameValuePair(
                    "DisContent", noticeDescription.getText().toString());
            BasicNameValuePair title = new BasicNameValuePair(
                    "DisTitle", noticeTitle.getText().toString());
            data.add(assigned);
            data.add(content);
            data.add(title);
            return data;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected Void doInBackground(Void... params) {
            data = setData();
            url = Config.CLASS_CREATE_NOTES;
            ServiceHandler serviceHandler = new ServiceHandler();
            String response = serviceHandler.makeServiceCall(url, 2, data);
            if (Util.isValueEmptyOrNull(response)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Failed to create Notice", Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                // Any reply that parses as JSON counts as success. Nothing is read from the parsed
                // object, so no toast appears.
                if (Util.isResponseValidJSON(response)) {
                    try {
                        JSONObject jsonresponse = new JSONObject(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Failed to create Notice", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Waits one second, then closes the dialog and opens MainActivity. This activity is
            // not finished here.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    Intent tIntent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(tIntent);
                }
            }, 1000);
        }
    }

    /**
     * The guard lets onDestroy call this even when no dialog was ever created or it was already
     * closed.
     */
    private void dismissProgressDialog() {
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Creates a new dialog on every call and keeps only the latest in pDialog. It cannot be
     * cancelled, so it stays until dismissProgressDialog runs.
     */
    private void showLoadingDialog() {
        pDialog = new ProgressDialog(ClassCreateNotesActivity.this);
        pDialog.setMessage("Publishing Class Notes..");
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Uploads the chosen document from fullpath as a multipart request to
     * Config.CLASS_NOTES_ATTACHMENT, then returns to MainActivity one second later, like
     * CreateNotice.
     */
    private class UploadPdf extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        /**
         * Builds the multipart body in one of two layouts set by AddMore. A new note sends
         * DisClass, DisContent, DisTitle, CreationType "classnotesFile" and the file part
         * "classnotesFile[]". Add-more sends DiscussionId, DisContent, CreationType
         * "notesFileThread" and the file part "notesFileThread[]". An encoding error yields "",
         * which doInBackground treats as failure.
         */
        public String upload() {
            Upload_File uploader = new Upload_File(ClassCreateNotesActivity.this);
            Charset chars = Charset.forName("UTF-8");
            File file = new File(fullpath);
            FileBody bin = new FileBody(file);
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            String url = Config.CLASS_NOTES_ATTACHMENT;
            String response;
            try {
                if (AddMore) {
                    reqEntity.addPart("DiscussionId", new StringBody(discussionId, chars));
                    reqEntity.addPart("DisContent", new StringBody(
                            noticeDescription.getText().toString(),
                            chars));
                    reqEntity.addPart("CreationType", new StringBody(
                            "notesFileThread", chars));
                    reqEntity.addPart("notesFileThread[]", bin);
                } else {
                    reqEntity.addPart("DisClass", new StringBody(
                            assigned_to, chars));
                    reqEntity.addPart("DisContent", new StringBody(
                            noticeDescription.getText().toString(),
                            chars));
                    reqEntity.addPart("DisTitle", new StringBody(
                            noticeTitle.getText().toString(),
                            chars));
                    reqEntity.addPart("CreationType", new StringBody(
                            "classnotesFile", chars));
                    reqEntity.addPart("classnotesFile[]", bin);
                }
                response = uploader.NotesUpload(reqEntity, url);

            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                response = "";
            }
            return response;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected Void doInBackground(Void... params) {
            String response = upload();
            // An empty or non-JSON reply shows the failure toast. Success and failure both
            // continue to onPostExecute.
            if (Util.isValueEmptyOrNull(response) || !Util.isResponseValidJSON(response)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Failed to create Notice", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    Intent tIntent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(tIntent);
                }
            }, 1000);
        }
    }


    /**
     * The layout has date-range fields that class notes do not use. onCreate hides them, and the
     * two EditText fields are looked up only to be hidden.
     */
    private void hideDateFields() {
        TextView dateTo = (TextView) findViewById(R.id.textView1);
        fromDateEtxt = (EditText) findViewById(R.id.noticeDateFrom);
        toDateEtxt = (EditText) findViewById(R.id.noticeToDate);
        fromDateEtxt.setVisibility(View.GONE);
        toDateEtxt.setVisibility(View.GONE);
        dateTo.setVisibility(View.GONE);
    }

    /**
     * Despite its name, this returns a bitmap. It decodes the content stream, scales it with
     * ImageCompression and shows it in the preview. If the stream cannot be opened, it returns the
     * previous bitmap field, so the earlier image stays in place.
     */
    private Bitmap getPath(Uri uri) {
        try {
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
            bitmap = ImageCompression.scaleBitmap(bitmap);
            imageView.setImageBitmap(bitmap);
            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the camera permission was requested under REQUEST_CAMERA, so exactly one grant
        // result is expected; a grant launches the camera.
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isValidExtension = true;
                    takePicture();
                } else {
                    Toast.makeText(this, "You need to grant camera permission to use camera", Toast.LENGTH_LONG).show();
                }
                break;
            // Replays the handling of the last picker result, chosen by tempRequestCode with the
            // saved uri. Before any picker result, tempRequestCode is still 3, so a grant here
            // changes nothing.
            case REQUEST_WRITE_STORAGE: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (tempRequestCode == REQUEST_CODE_IMAGE) {
                        FileExtension = ImageFilePath.getFileExtension(this, uri);
                        if (ImageFilePath.isImageValid(FileExtension)) {
                            bitmap = getPath(uri);
                            imageView.setImageBitmap(bitmap);
                            uploadImageFlag = true;
                            isValidExtension = ImageFilePath.isImageValid(FileExtension);
                        } else {
                            Toast.makeText(this, "Selected attachment is not an image/picture", Toast.LENGTH_LONG).show();
                        }
                    }
                    else if (tempRequestCode == REQUEST_CODE_DOC) {
                        FileExtension = ImageFilePath.getFileExtension(this, uri);
                        if (ImageFilePath.isDocValid(FileExtension)) {
                            fullpath = ImageFilePath.getPath(this, uri);
                            uploadDocfileFlag = true;
                            imageView.setImageResource(R.drawable.document);
                            isValidExtension = ImageFilePath.isDocValid(FileExtension);
                        } else {
                            Toast.makeText(this, "Selected attachment is not document", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            break;
        }
    }

    /**
     * Compresses the current preview to JPEG at quality 10. The cast needs the preview to hold a
     * BitmapDrawable, as setImageBitmap produces.
     */
    public byte[] getData() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
        Bitmap bitmap = drawable.getBitmap();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);
        return baos.toByteArray();

    }

    /**
     * Form fields sent alongside image uploads, in the same two AddMore layouts UploadPdf uses.
     * The last pair maps a key to the array-style part name, such as "classnotesFile" to
     * "classnotesFile[]".
     */
    public List<NameValuePair> getNotesParam() {
        List<NameValuePair> data = new ArrayList<>();
        if (AddMore) {
            BasicNameValuePair content = new BasicNameValuePair(
                    "DisContent", noticeDescription.getText().toString());
            BasicNameValuePair discId = new BasicNameValuePair(
                    "DiscussionId", discussionId);
            BasicNameValuePair createType = new BasicNameValuePair(
                    "CreationType", "notesFileThread");
            BasicNameValuePair file = new BasicNameValuePair(
                    "notesFileThread", "notesFileThread[]");
            data.add(content);
            data.add(discId);
            data.add(createType);
            data.add(file);
        } else {
            String subject = noticeTitle.getText().toString();
            BasicNameValuePair assigned = new BasicNameValuePair(
                    "DisClass", assigned_to);
            BasicNameValuePair content = new BasicNameValuePair(
                    "DisContent", noticeDescription.getText().toString());
            BasicNameValuePair title = new BasicNameValuePair(
                    "DisTitle", subject);
            BasicNameValuePair createType = new BasicNameValuePair(
                    "CreationType", "classnotesFile");
            BasicNameValuePair file = new BasicNameValuePair(
                    "classnotesFile", "classnotesFile[]");
            data.add(assigned);
            data.add(content);
            data.add(title);
            data.add(createType);
            data.add(file);
        }
        return data;
    }

    /**
     * If camera permission is missing, the request continues in onRequestPermissionsResult under
     * REQUEST_CAMERA; otherwise the camera opens at once.
     */
    void checkCameraPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        } else {
            takePicture();
        }
    }

    void takePicture() {
        Intent tIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(tIntent, REQUEST_CODE_CAPTURE_IMAGE);
    }

    private void requestCameraPermission() {
        final String[] permissions = new String[]{
                Manifest.permission.CAMERA
        };
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CAMERA);
    }

    /**
     * Returns one scaled bitmap per path in the same order, so entry i of the result pairs with
     * path i when both lists go to ImageFileUpload.
     */
    private List<Bitmap> getBitmapList(ArrayList<String> fileList) {
        List<Bitmap> bitmapList = new ArrayList<Bitmap>();
        for (String s : fileList) {
            Bitmap bitmap = BitmapFactory.decodeFile(s);

            bitmap = ImageCompression.scaleBitmap(bitmap);
            bitmapList.add(bitmap);
        }
        return bitmapList;
    }

}
