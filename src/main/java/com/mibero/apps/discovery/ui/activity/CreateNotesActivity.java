/*
 * Lets a user write a note (a title, a description and a target class chosen in a spinner) and
 * optionally attach gallery images, a camera photo or a Word/PDF document, then publishes it to
 * the server and goes back to MainActivity. onCreate wires the views, fills the spinner through
 * GetClassList and, when the intent carries ADD_MORE_IMAGES, switches to adding an attachment to
 * an existing discussion. onActivityResult and onRequestPermissionsResult record the chosen
 * attachment in shared fields: the upload flags, bitmap, attachFileList, fullpath and
 * FileFullPath. The publish handler later reads those fields to choose one of four paths: a
 * multi-image upload, a captured-image upload, a document upload through UploadPdf, or a text-only
 * post through CreateNotice. The AddMore flag switches which form fields getNotesParam and
 * UploadPdf build.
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
import java.io.InputStream;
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

public class CreateNotesActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private EditText noticeTitle, fromDateEtxt, toDateEtxt;
    private Bitmap bitmap;
    private Uri uri;
    /**
     * Request codes that onActivityResult matches against: 1 for the document picker and 2 for the
     * camera. The multi-image selector uses RC_CODE_PICKER (2000) instead.
     */
    private static int REQUEST_CODE_DOC = 1, REQUEST_CODE_CAPTURE_IMAGE = 2;
    private AlertDialog alert = null;
    private String fullpath, FileExtension, FileFullPath;
    /**
     * Only one attachment kind is active at a time. onActivityResult clears all three upload flags
     * on every successful result before setting the one that matches, and publish checks them in a
     * fixed order. isValidExtension records whether the last single file passed the image or
     * document extension check.
     */
    private boolean uploadDocfileFlag = false, uploadImageFlag = false, uploadCapturedImage = false, isValidExtension = false;
    private ImageView imageView;
    private LinearLayout toLayout;
    private Spinner noticeList;
    private ProgressDialog pDialog;
    private Button uploadFileButton, publish, discard;
    private EditText noticeDescription;
    private List<String> categories;
    private CreateNotice createNotice;
    private UploadPdf createNoticeUpload;
    /**
     * True when the intent asks to add attachments to an existing discussion. It then changes
     * validation in publish and the form fields sent by every upload path except CreateNotice.
     */
    private boolean AddMore;
    /**
     * assigned_to holds the spinner text, or "AddMore" in add-attachment mode. noticeId is filled
     * from the CreateNotice response, and discussionId comes from the DISC_ID intent extra.
     */
    private String assigned_to, noticeId, discussionId;
    /**
     * Paths returned by the multi-image selector. They are passed back to it as the preselection
     * and sent as the file names in uploadImage.
     */
    private ArrayList<String> attachFileList = new ArrayList<>();

    private static int REQUEST_CODE_IMAGE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_notice);

        publish = (Button) findViewById(R.id.button_publish);
        discard = (Button) findViewById(R.id.button_discard);

        noticeDescription = (EditText) findViewById(R.id.noticeDescription);

        noticeList = (Spinner) findViewById(R.id.spinner);
        categories = new ArrayList<>();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        uploadFileButton = (Button) findViewById(R.id.takeFile);
        toLayout = (LinearLayout) findViewById(R.id.toLayout);


        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar only because setSupportActionBar ran first;
        // called earlier, it would return null and this line would throw.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MainActivity but, unlike discard, leaves this activity on the back stack.
                Intent i = new Intent(CreateNotesActivity.this, MainActivity.class);
                startActivity(i);
            }
        });
        noticeTitle = (EditText)
                findViewById(R.id.noticeTitle);

        // The placeholder sits at index 0 so the spinner shows it first. Publish refuses to
        // continue while assigned_to still equals this text.
        categories.add(getString(R.string.select_class));// Spinner Drop down elements
        // Offline, the class list is never fetched and the spinner holds only the placeholder.
        if (ConnectionDetector.isConnectingToInternet(getApplicationContext()))
            new GetClassList().execute();
        // The adapter wraps the same categories list that GetClassList appends to later, so a
        // notifyDataSetChanged call is enough to show new classes.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        noticeList.setAdapter(dataAdapter);
        noticeList.setOnItemSelectedListener(this);
        hideDateFields();

        imageView = (ImageView) findViewById(android.R.id.icon);

        /**
         * onClick listener for publish
         */
        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure. For example, in
                // add-attachment mode with no attachment chosen, the placeholder check passes
                // because assigned_to is "AddMore", and the user sees "Please Select Attachment".
                if (!ConnectionDetector.isConnectingToInternet(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
                } else if (assigned_to.equals(getString(R.string.select_class))) {
                    Toast.makeText(getBaseContext(), "Please select Participant", Toast.LENGTH_SHORT).show();
                } else if (AddMore && !uploadImageFlag && !uploadDocfileFlag && !uploadCapturedImage) {
                    Toast.makeText(getBaseContext(), "Please Select Attachment", Toast.LENGTH_SHORT).show();
                } else if (Util.isValueEmptyOrNull(assigned_to, noticeDescription.getText().toString(), noticeTitle.getText().toString())) {
                    Toast.makeText(getBaseContext(), "Please enter values properly", Toast.LENGTH_SHORT).show();
                } else if (!DateValidater.checkTitleLength(noticeTitle.getText().toString())) {
                    Toast.makeText(getBaseContext(), "Title length should be between 1 to 50", Toast.LENGTH_SHORT).show();
                } else {
                    // Dispatch priority: gallery images, then a captured photo, then a document,
                    // and otherwise a text-only notice. uploadImageFlag is also set by the
                    // single-image result branch, which still routes through uploadImage and
                    // attachFileList.
                    if (uploadImageFlag) {
                        uploadImage();
                    } else {
                        if (uploadCapturedImage) {
                            // isValidExtension is forced to true for camera results and for a
                            // granted camera permission, so this else branch matters only if it
                            // was cleared elsewhere.
                            if (isValidExtension) {
                                List<NameValuePair> list = getNotesParam();
                                // Single-element lists, kept index-aligned so the one bitmap pairs
                                // with its generated "<uuid>.jpg" name in ImageFileUpload.
                                ArrayList<String> imgName = new ArrayList<String>();
                                imgName.add(FileFullPath);
                                List<Bitmap> imgList = new ArrayList<Bitmap>();
                                imgList.add(bitmap);
                                new ImageFileUpload(CreateNotesActivity.this, list, imgList, imgName,
                                        Config.NOTES_ATTACHMENT).execute();
                            } else {
                                Toast.makeText(getBaseContext(), "Attached file is not supported", Toast.LENGTH_SHORT).show();
                            }
                        } else if (uploadDocfileFlag) {
                            createNoticeUpload = new UploadPdf();
                            createNoticeUpload.execute();
                        } else {
                            createNotice = new CreateNotice();
                            createNotice.execute();
                        }
                    }
                }
            }
        });

		/*
         * OnCLickListener for discard
		 */
        discard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent process = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(process);
                finish();

            }
        });

        uploadFileButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CreateNotesActivity.this);
                builder.setTitle("Select Document Type");
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // alert is assigned at the end of the outer onClick, before show, so it is
                        // set by the time any item can be tapped.
                        alert.dismiss();
                        // which is the index into docTypes below: 0 opens the gallery selector, 1
                        // the camera, and anything else the document picker.
                        if (which == 0) {
                            // On Android 6.0 and later, the gallery opens only when
                            // AccessPermission.checkPermission returns true; otherwise this tap
                            // does nothing more here.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (AccessPermission.checkPermission(CreateNotesActivity.this)) {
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
                String[] docTypes = {"Upload Image", "Capture Image", "Upload Document"};
                builder.setItems(docTypes, listener);
                builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alert.dismiss();
                    }
                });

                alert = builder.create();
                alert.show();
            }
        });

        // AddMore stays false when the activity is started without extras.
        if (getIntent().getExtras() != null)
            AddMore = getIntent().getExtras().getBoolean("ADD_MORE_IMAGES", false);
        // Add-attachment mode reuses the existing title, makes it read-only by removing its key
        // listener, hides the target layout, and gives assigned_to a non-placeholder value so the
        // participant check in publish passes.
        if (AddMore) {
            discussionId = getIntent().getExtras().getString("DISC_ID", "");
            String title = getIntent().getExtras().getString("NOTES_TITLE", "");
            getSupportActionBar().setTitle("Add Attachment");
            noticeTitle.setText(title);
            noticeTitle.setKeyListener(null);
            toLayout.setVisibility(View.GONE);
            assigned_to = "AddMore";
        }
    }

    private void uploadImage() {
        // Bitmaps are decoded in the same order as attachFileList, so index i of each list
        // describes the same image.
        List<Bitmap> list = getBitmapList(attachFileList);
        List<NameValuePair> nameValuePairs = getNotesParam();
        new ImageFileUpload(CreateNotesActivity.this, nameValuePairs, list, attachFileList,
                Config.NOTES_ATTACHMENT).execute();
    }

    public void captureImage() {
        // camera stuff
        checkCameraPermission();
    }

    public void pickPhoto() {

        // The selector allows up to five images with no camera tile, and preselects whatever is
        // already in attachFileList so reopening it keeps the earlier choice.
        MultiImageSelector.create(getApplicationContext())
                .showCamera(false)
                .count(5)
                .origin(attachFileList)
                .start(this, RC_CODE_PICKER);
    }

    public void pickDocument() {
        // ACTION_GET_CONTENT with CATEGORY_OPENABLE asks for content that can be opened as a
        // stream; the result comes back under REQUEST_CODE_DOC.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any type, narrowed to Word and PDF files by EXTRA_MIME_TYPES; ImageFilePath.isDocValid
        // still checks the result after it comes back.
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/msword", "application/pdf"});
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent,
                REQUEST_CODE_DOC);
    }

    private int temp_reqcode = 3;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Remembered so onRequestPermissionsResult can tell which picker's result to process again
        // after a storage permission grant.
        temp_reqcode = requestCode;
        // Cancelled or failed results leave the flags and attachment fields untouched, so the
        // previously chosen attachment stays in place.
        if (resultCode == RESULT_OK) {
            uploadDocfileFlag = false;
            uploadCapturedImage = false;
            uploadImageFlag = false;
            if (requestCode == RC_CODE_PICKER && resultCode == RESULT_OK) {
                if (data != null) {
                    // The whole list is replaced by the selector's result. An empty selection
                    // leaves uploadImageFlag false, but the gallery icon is still shown.
                    attachFileList = data.getStringArrayListExtra(MultiImageSelector.EXTRA_RESULT);
                    if (!attachFileList.isEmpty()) {
                        uploadImageFlag = true;
                    }
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.gallery));
                }
            } else if (requestCode == REQUEST_CODE_IMAGE) {

                // uri is kept in a field because the storage-permission callback reads it later,
                // after this method has returned.
                uri = data.getData();
                // Before Android 6.0 the image is processed directly. From 6.0 on it is processed
                // only if AccessPermission.checkPermission returns true; otherwise it waits for
                // the permission callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (AccessPermission.checkPermission(CreateNotesActivity.this)) {
                        FileExtension = ImageFilePath.getFileExtension(this, uri);
                        if (ImageFilePath.isImageValid(FileExtension)) {
                            bitmap = getPath(data.getData());
                            // A random name with the detected extension, for example "png" gives
                            // "<random uuid>.png".
                            FileFullPath = UUID.randomUUID().toString() + "." + FileExtension;
                            imageView.setImageBitmap(bitmap);
                            uploadImageFlag = true;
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

                // Same structure as the image branch, but validated with isDocValid. It resolves a
                // file path that UploadPdf later wraps in a File.
                uri = data.getData();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (AccessPermission.checkPermission(CreateNotesActivity.this)) {
                        FileExtension = ImageFilePath.getFileExtension(this, uri);
                        if (ImageFilePath.isDocValid(FileExtension)) {
                            uploadDocfileFlag = true;
                            // fullpath must be a readable filesystem path, because UploadPdf
                            // builds new File(fullpath) from it.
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
                // Camera results are always treated as JPEG with a fresh UUID name, and the bitmap
                // comes from the "data" extra that ACTION_IMAGE_CAPTURE returns as a small
                // in-memory image.
                isValidExtension = true;
                Bundle extras = data.getExtras();
                FileExtension = "jpg";
                FileFullPath = UUID.randomUUID().toString() + "." + FileExtension;
                bitmap = (Bitmap) extras.get("data");
                imageView.setImageBitmap(bitmap);
                uploadCapturedImage = true;
                // A copy goes to <external storage>/mibero/camera/<uuid>.jpg; the upload itself
                // sends the in-memory bitmap, not this file.
                File storageDir = Environment.getExternalStorageDirectory();
                File appDir = new File(
                        storageDir.getAbsolutePath()
                                + "/mibero");
                // mkdir creates only one level, so the app folder has to exist before the camera
                // subfolder is created below it.
                if (!appDir.exists()) {
                    appDir.mkdir();
                }

                File cameraDir = new File(
                        appDir.getAbsolutePath()
                                + "/camera");
                if (!cameraDir.exists()) {
                    cameraDir.mkdir();
                }
                File file = new File(cameraDir.getAbsolutePath(), FileFullPath);

                try {
                    file.createNewFile();
                    FileOutputStream fos = new FileOutputStream(file);
                    // Quality 10 on a 0 to 100 scale: a strongly compressed copy.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 10, fos);
                    fos.flush();
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Also runs for the placeholder at position 0, which is how assigned_to gets the
        // placeholder text that publish rejects.
        assigned_to = parent.getItemAtPosition(position).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Fetches the class list off the UI thread and appends each class_id to the spinner entries.
     */
    private class GetClassList extends AsyncTask<Void, Void, List<String>> {
        @Override
        protected List<String> doInBackground(Void... params) {
            List<String> classIds = new ArrayList<String>();
            ServiceHandler sh = new ServiceHandler();
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(Config.LIST_CLASS, 1);
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                JSONArray jsonarray = jsonObj.getJSONArray("classListNames");
                // Classes are appended in the order the server returns them, after the placeholder
                // at index 0.
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject classObj = jsonarray.getJSONObject(i);
                    classIds.add(classObj.get("class_id").toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            return classIds;
        }

        @Override
        protected void onPostExecute(List<String> classIds) {
            // An empty result shows a toast and leaves the spinner with only the placeholder,
            // which blocks publishing outside add-attachment mode.
            if (classIds.isEmpty()) {
                Toast.makeText
                        (getApplicationContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            }
            // categories backs the spinner adapter, which is told of the new entries
            for (String classId : classIds) {
                categories.add(classId);
            }
            ((ArrayAdapter<?>) noticeList.getAdapter()).notifyDataSetChanged();

        }
    }

    /**
     * Posts a text-only notice, with no attachment, while a progress dialog is shown, then returns
     * to MainActivity.
     */
    private class CreateNotice extends AsyncTask<Void, Void, Void> {
        List<NameValuePair> data = new ArrayList<>();
        String url;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        /**
         * Reads the three form values on the worker thread when doInBackground calls it, so it
         * sends whatever the views hold at that moment.
         */
        public List<NameValuePair> setData() {
            List<NameValuePair> parms = new ArrayList<>();

            NameValuePair partClass = new BasicNameValuePair("DisClass", assigned_to);
            NameValuePair description = new BasicNameValuePair("DisContent", noticeDescription.getText().toString());
            NameValuePair title = new BasicNameValuePair("DisTitle", noticeTitle.getText().toString());
            parms.add(partClass);
            parms.add(description);
            parms.add(title);
            return parms;

        }

        @Override
        protected Void doInBackground(Void... params) {
            data = setData();
            ServiceHandler sh = new ServiceHandler();
            String jsonStr = sh.makeServiceCall(Config.CREATE_NOTES_P, 2, data);
            // The toast goes through runOnUiThread because doInBackground runs off the main
            // thread.
            if (Util.isValueEmptyOrNull(jsonStr) || (!Util.isResponseValidJSON(jsonStr))) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Failed to create Notice", Toast.LENGTH_LONG).show();

                    }
                });
            } else {
                try {
                    JSONObject jobj = new JSONObject(jsonStr);
                    // noticeId is stored from the DiscussionID field; if that field is missing,
                    // the exception is only logged and noticeId keeps its old value.
                    noticeId = jobj.getString("DiscussionID");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // After a one-second delay it dismisses the dialog and opens MainActivity whether the
            // request succeeded or not; this activity is not finished.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    Intent process = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(process);
                }
            }, 1000);

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only tasks still running are cancelled. The dialog is dismissed so it does not outlive
        // the activity's window.
        if (createNotice != null && createNotice.getStatus() == AsyncTask.Status.RUNNING) {
            createNotice.cancel(true);
        }
        if (createNoticeUpload != null && createNoticeUpload.getStatus() == AsyncTask.Status.RUNNING) {
            createNoticeUpload.cancel(true);
        }
        dismissProgressDialog();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Finds the date inputs and their label, keeps the inputs in fields, and hides all three; none
     * of them are read anywhere else in this class.
     */
    private void hideDateFields() {
        TextView fromdatetxt = (TextView) findViewById(R.id.textView1);
        fromDateEtxt = (EditText) findViewById(R.id.noticeDateFrom);
        toDateEtxt = (EditText) findViewById(R.id.noticeToDate);
        fromDateEtxt.setVisibility(View.GONE);
        toDateEtxt.setVisibility(View.GONE);
        fromdatetxt.setVisibility(View.GONE);
    }

    /**
     * Decodes the content URI into a bitmap, scales it with ImageCompression.scaleBitmap, and
     * shows it. It writes the bitmap field as a side effect, so if the URI cannot be opened it
     * returns the previously held bitmap.
     */
    private Bitmap getPath(Uri uri) {
        try {
            InputStream image_stream = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(image_stream);
            bitmap = ImageCompression.scaleBitmap(bitmap);
            imageView.setImageBitmap(bitmap);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /*Permission*/
    private static final int REQUEST_WRITE_STORAGE = 112;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The camera request expects exactly one result, for CAMERA alone; a grant opens the
        // camera immediately.
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isValidExtension = true;
                    takePicture();
                } else {
                    Toast.makeText(this, "You need to grant camera permission to use camera", Toast.LENGTH_LONG).show();
                }
                break;
            case REQUEST_WRITE_STORAGE:
                // After a storage grant, this repeats the handling that onActivityResult skipped,
                // using the uri and temp_reqcode saved there. Any other request code is ignored.
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    if (temp_reqcode == REQUEST_CODE_IMAGE) {
                        FileExtension = ImageFilePath.getFileExtension(this, uri);
                        if (ImageFilePath.isImageValid(FileExtension)) {
                            bitmap = getPath(uri);
                            imageView.setImageBitmap(bitmap);
                            uploadImageFlag = true;
                            isValidExtension = ImageFilePath.isImageValid(FileExtension);
                        } else {
                            Toast.makeText(this, "Selected attachment is not an image/picture", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (temp_reqcode == REQUEST_CODE_DOC) {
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
     * Compresses the bitmap currently shown in imageView to JPEG at quality 10. The image view
     * must hold a BitmapDrawable, otherwise the cast throws ClassCastException.
     */
    public byte[] getData() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        BitmapDrawable bitmapDrawable = ((BitmapDrawable) imageView.getDrawable());
        Bitmap bitmap = bitmapDrawable.getBitmap();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 10, stream);
        return stream.toByteArray();
    }

    /**
     * Uploads the chosen document as a multipart request while a progress dialog is shown, then
     * returns to MainActivity after the same one-second delay CreateNotice uses.
     */
    private class UploadPdf extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();


        }

        /**
         * Builds a multipart body with UTF-8 text parts and the file part, then sends it through
         * Upload_File.NotesUpload. If the charset is rejected, it returns "", which doInBackground
         * reports as a failure.
         */
        public String upload() {
            Upload_File uploader = new Upload_File(CreateNotesActivity.this);
            Charset chars = Charset.forName("UTF-8");
            File file = new File(fullpath);
            FileBody fb = new FileBody(file);
            String res = "";
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            try {
                // In add-attachment mode the parts target the existing discussion with
                // CreationType "notesFileThread" and the file under "notesFileThread[]". Otherwise
                // a new note is created with class, title, CreationType "notesFile" and the file
                // under "notesFile[]".
                if (AddMore) {
                    reqEntity.addPart("DiscussionId", new StringBody(discussionId, chars));
                    reqEntity.addPart("DisContent", new StringBody(noticeDescription.getText().toString(), chars));
                    reqEntity.addPart("CreationType", new StringBody("notesFileThread", chars));
                    reqEntity.addPart("notesFileThread[]", fb);
                } else {
                    reqEntity.addPart("DisClass", new StringBody(assigned_to, chars));
                    reqEntity.addPart("DisContent", new StringBody(noticeDescription.getText().toString(), chars));
                    reqEntity.addPart("DisTitle", new StringBody(noticeTitle.getText().toString(), chars));
                    reqEntity.addPart("CreationType", new StringBody("notesFile", chars));
                    reqEntity.addPart("notesFile[]", fb);
                }
                res = uploader.NotesUpload(reqEntity, Config.NOTES_ATTACHMENT);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String result = upload();
            // Uses the same empty-or-invalid-JSON check as CreateNotice, with the failure toast
            // posted to the UI thread.
            if (Util.isValueEmptyOrNull(result) || (!Util.isResponseValidJSON(result))) {
                //failed to update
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
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    Intent process = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(process);
                }
            }, 1000);
        }
    }

    private void showLoadingDialog() {
        // Each call creates a new dialog and overwrites pDialog. It cannot be cancelled by the
        // user, so only dismissProgressDialog closes it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Publishing Homework..");
        pDialog.setCancelable(false);
        pDialog.show();
    }

    private void dismissProgressDialog() {
        // Safe to call repeatedly or before any dialog exists, as onDestroy does.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Builds the text fields for ImageFileUpload, mirroring the parts UploadPdf sends for the same
     * mode.
     */
    public List<NameValuePair> getNotesParam() {

        List<NameValuePair> postData = new ArrayList<>();
        String title;
        if (AddMore) {
            NameValuePair content = new BasicNameValuePair("DisContent", noticeDescription.getText().toString());
            NameValuePair disc = new BasicNameValuePair("DiscussionId", discussionId);
            NameValuePair image = new BasicNameValuePair("CreationType", "notesFileThread");
            // The value here is the multipart field name, "notesFileThread[]" (or "notesFile[]"
            // below), not file data; ImageFileUpload receives the bitmaps and file names
            // separately.
            NameValuePair imgArray = new BasicNameValuePair("notesFileThread", "notesFileThread[]");
            postData.add(content);
            postData.add(disc);
            postData.add(image);
            postData.add(imgArray);
        } else {
            title = noticeTitle.getText().toString();
            NameValuePair divClass = new BasicNameValuePair("DisClass", assigned_to);
            NameValuePair content = new BasicNameValuePair("DisContent", noticeDescription.getText().toString());
            NameValuePair disTitle = new BasicNameValuePair("DisTitle", title);
            NameValuePair image = new BasicNameValuePair("CreationType", "notesFile");
            NameValuePair imgArray = new BasicNameValuePair("notesFile", "notesFile[]");
            postData.add(divClass);
            postData.add(content);
            postData.add(disTitle);
            postData.add(image);
            postData.add(imgArray);
        }
        return postData;
    }

    private static final int REQUEST_CAMERA = 3;

    /**
     * Opens the camera at once if CAMERA is already granted; otherwise it asks, and
     * onRequestPermissionsResult opens the camera after a grant.
     */
    void checkCameraPermission() {
        // camera stuff
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        } else {
            takePicture();
        }
    }

    /**
     * No output URI is given, so the result arrives as the "data" extra bitmap handled in
     * onActivityResult.
     */
    void takePicture() {
        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);

        startActivityForResult(intent,
                REQUEST_CODE_CAPTURE_IMAGE);
    }

    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA
                }, REQUEST_CAMERA);
    }

    /**
     * Decodes each path from disk and scales it, keeping list order so each bitmap lines up with
     * its path.
     */
    private List<Bitmap> getBitmapList(ArrayList<String> imagePaths) {
        List<Bitmap> bitmaps = new ArrayList<>();
        for (String path : imagePaths) {
            bitmaps.add(ImageCompression.scaleBitmap(BitmapFactory.decodeFile(path)));
        }
        return bitmaps;
    }

    /**
     * Distinct from the other request codes (1, 2), so multi-image results are told apart in
     * onActivityResult.
     */
    private static final int RC_CODE_PICKER = 2000;
}
