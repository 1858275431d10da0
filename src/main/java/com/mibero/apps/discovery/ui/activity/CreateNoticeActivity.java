/*
 * Collects a notice's title, description, recipient group and date range, with an optional image,
 * camera photo or Word/PDF attachment, and posts it to the server. The attachment dialog leads to
 * a gallery, camera or document picker. The picker results, handled in onActivityResult or
 * replayed in onRequestPermissionsResult, set the flags, extension, bitmap or path and
 * isValidExtension that the publish button reads. Publish runs CreateNotice when nothing is
 * attached and ExecuteMultipartPost otherwise. When the server returns an id, both tasks post that
 * id to Config.GCM_CALL, then go back to MainActivity after a one-second delay. The background
 * tasks read the activity's fields and views directly, and onDestroy cancels whichever task is
 * still running.
 */
package com.mibero.apps.discovery.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.text.InputType;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.network.ServiceHandler;
import com.mibero.apps.discovery.util.AccessPermission;
import com.mibero.apps.discovery.util.ConnectionDetector;
import com.mibero.apps.discovery.util.DateValidater;
import com.mibero.apps.discovery.util.ImageCompression;
import com.mibero.apps.discovery.util.ImageFilePath;
import com.mibero.apps.discovery.util.Upload_File;
import com.mibero.apps.discovery.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the two date fields and as the item-selected listener for the
 * recipient spinner.
 */
public class CreateNoticeActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private Button publish;
    private Button discard;
    private Button uploadFileButton;
    private EditText noticeDescription;
    private Spinner noticeList;
    /**
     * Spinner labels; their order fixes the positions the spinner reports, and the chosen label is
     * what gets sent.
     */
    private List<String> categories;
    private EditText fromDateEtxt;
    private EditText toDateEtxt;
    /**
     * Text of the selected spinner label, sent as the "DropSenderName" parameter; it stays null
     * until onItemSelected has run.
     */
    private String assigned_to;
    /**
     * Start date parts from the from-date picker; the month is zero-based, as DatePicker reports
     * it. The end-date listener compares against them.
     */
    private int year_comp;
    private int month_comp;
    private int day_comp;
    /**
     * End date parts from the to-date picker, in the same zero-based month form.
     */
    private int year_comp1;
    private int month_comp1;
    private int day_comp1;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    private SimpleDateFormat dateFormatter;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private static int REQUEST_CODE_IMAGE = 0;
    private static int REQUEST_CODE_DOC = 1;
    private static int REQUEST_CODE_CAPTURE_IMAGE = 2;
    /**
     * Used as the permission request code for the camera, not as an activity result code.
     */
    private static final int REQUEST_CAMERA = 3;
    /**
     * Starts at REQUEST_CAMERA, which matches neither picker code, so a storage grant does nothing
     * until some picker result has been recorded here.
     */
    private int tempRequestCode = REQUEST_CAMERA;
    /**
     * Permission callback code whose handler redoes the last image or document pick from uri and
     * tempRequestCode.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;
    private Bitmap bitmap;
    private Uri uri;
    private EditText noticeTitle;
    private AlertDialog alert = null;
    private ImageView imageView;
    private ProgressDialog pDialog;
    private CreateNotice createNotice;
    private ExecuteMultipartPost executeMultipartPost;
    private String notice_category = "Important";
    /**
     * Attachment kind flags. onActivityResult clears all three before each successful result, so
     * that path leaves at most one of them set.
     */
    private boolean uploadDocfileFlag = false;
    private boolean uploadImageFlag = false;
    private boolean uploadCapturedImage = false;
    /**
     * Set from the "id" field of a server reply, and reset to null after the follow-up call so a
     * later publish cannot reuse it.
     */
    private String noticeId;

    /**
     * Generated upload name of the form random UUID, a dot and the extension, for example
     * "<uuid>.jpg" for a camera shot. It is also the file name of the saved camera copy.
     */
    private String FileFullPath;

    /**
     * Extension of the current attachment, sent to the server as the "Ext" parameter.
     */
    private String FileExtension;


    /**
     * File system path of the picked document, resolved by ImageFilePath.getPath and passed to
     * uploadPdf.
     */
    private String fullpath;
    /**
     * Gate checked by publish. An attachment flag alone is not enough; this must also be true for
     * the multipart task to run.
     */
    private boolean isValidExtension = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_notice);

        // Initialize all view
        publish = (Button) findViewById(R.id.button_publish);
        discard = (Button) findViewById(R.id.button_discard);
        noticeDescription = (EditText) findViewById(R.id.noticeDescription);
        noticeList = (Spinner) findViewById(R.id.spinner);
        categories = new ArrayList<String>();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        uploadFileButton = (Button) findViewById(R.id.takeFile);
        setSupportActionBar(toolbar);
        // Assumes the layout's Toolbar is installed as the action bar on the line above; otherwise
        // getSupportActionBar() would return null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The up arrow starts MainActivity without finishing this activity, unlike the discard
        // button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateNoticeActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

        noticeTitle = (EditText) findViewById(R.id.noticeTitle);

        // Spinner Drop down elements

        categories.add("All");
        categories.add("Teaching Staff");
        categories.add("Non-Teaching Staff");

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        noticeList.setAdapter(dataAdapter);
        noticeList.setOnItemSelectedListener(this);

        // Two-digit day, two-digit month and four-digit year joined by hyphens; the server
        // receives this exact text for both dates.
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        // Must run after dateFormatter is created, because it formats today's date, and before
        // setDateTimeField, which attaches listeners to the two fields it looks up.
        findViewsById();

        setDateTimeField();

        // Preview area for the attachment, reused to show the picked bitmap or a document icon.
        imageView = (ImageView) findViewById(android.R.id.icon);

        publish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The checks run in order: network first, then all five values non-empty, then
                // title length, then attachment validity. Only the first failing check shows a
                // toast.
                if (!ConnectionDetector.isConnectingToInternet(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
                } else if (!Util.isValueEmptyOrNull(assigned_to, noticeDescription.getText().toString(), fromDateEtxt.getText().toString(), toDateEtxt.getText().toString(), noticeTitle.getText().toString())) {

                    // Per the message below, the title must be 1 to 50 characters; the exact rule
                    // lives in DateValidater.checkTitleLength.
                    if (DateValidater.checkTitleLength(noticeTitle.getText().toString())) {

                        // Any attachment flag routes to the multipart upload. With no flag set,
                        // the plain form post runs instead.
                        if (uploadImageFlag || uploadDocfileFlag || uploadCapturedImage) {

                            if (isValidExtension) {
                                executeMultipartPost = new ExecuteMultipartPost();
                                executeMultipartPost.execute();
                            }
                            else
                            {
                                Toast.makeText(getBaseContext(), "Attached file is not supported", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            createNotice = new CreateNotice();
                            createNotice.execute();
                        }
                    } else {
                        Toast.makeText(getBaseContext(), "Title length should be between 1 to 50", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getBaseContext(), "Please enter values properly", Toast.LENGTH_SHORT).show();
                }
            }
        });

        discard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Builds a fresh chooser dialog on each tap and keeps it in alert so both listeners can
        // dismiss it.
        uploadFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(CreateNoticeActivity.this);
                builder.setTitle("Select Document Type");
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alert.dismiss();
                        // The item index follows the order of the array below: 0 is gallery, 1 is
                        // camera, 2 is document.
                        if (which == 0) {
                            pickPhoto();
                        } else if(which == 1){
                            captureImage();
                        }
                        else {
                            pickDocument();
                        }
                    }
                };

                builder.setItems(new CharSequence[]
                        {"Upload Image", "Capture Image", "Upload Document"}, listener);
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

    }

    /**
     * Starts the capture only after the camera permission check. If permission is missing, the
     * photo is taken from onRequestPermissionsResult once it is granted.
     */
    public void captureImage()
    {
        checkCameraPermission();
    }

    public void pickPhoto() {

        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(i, "Select Picture"), REQUEST_CODE_IMAGE);
        // startActivityForResult returns at once, so the preview is cleared before the user picks
        // anything.
        imageView.setImageBitmap(null);
    }

    public void pickDocument() {
        Intent intentD = new Intent(Intent.ACTION_GET_CONTENT);
        intentD.setType("*/*");
        intentD.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/msword", "application/pdf"});
        intentD.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intentD, REQUEST_CODE_DOC);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Recorded even when the result is cancelled, so a later storage grant replays whichever
        // picker reported last.
        tempRequestCode = requestCode;
        // A cancelled pick leaves the earlier attachment, flags and preview as they were.
        if (resultCode == RESULT_OK) {
            uploadDocfileFlag = false;
            uploadCapturedImage = false;
            uploadImageFlag = false;
            if (requestCode == REQUEST_CODE_IMAGE) {
                uri = data.getData();
                // On Android M and later nothing is set here while
                // AccessPermission.checkPermission returns false. The REQUEST_WRITE_STORAGE branch
                // below then repeats these steps from the saved uri.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (AccessPermission.checkPermission(CreateNoticeActivity.this)) {

                        FileExtension = ImageFilePath.getFileExtension(CreateNoticeActivity.this, uri);

                        if (ImageFilePath.isImageValid(FileExtension)) {
                            // Decodes and scales the image; the same bitmap is later uploaded by
                            // ExecuteMultipartPost.
                            bitmap = getPath(data.getData());
                            FileFullPath = UUID.randomUUID().toString() + "." + FileExtension;
                            imageView.setImageBitmap(bitmap);
                            uploadImageFlag = true;
                            // Set from the same check that guarded this block, so it is true here.
                            isValidExtension = ImageFilePath.isImageValid(FileExtension);

                        } else {
                            Toast.makeText(this, "Selected attachment is not an image/picture", Toast.LENGTH_LONG).show();
                        }
                    }

                }else{
                    FileExtension = ImageFilePath.getFileExtension(CreateNoticeActivity.this, uri);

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
                    if (AccessPermission.checkPermission(CreateNoticeActivity.this)) {

                        FileExtension = ImageFilePath.getFileExtension(CreateNoticeActivity.this, uri);
                        if(ImageFilePath.isDocValid(FileExtension)) {
                            uploadDocfileFlag = true;
                            // The document is uploaded from this path, not from the Uri.
                            fullpath = ImageFilePath.getPath(this, uri);
                            imageView.setImageResource(R.drawable.document);
                            isValidExtension = ImageFilePath.isDocValid(FileExtension);
                        }
                        else
                        {
                            Toast.makeText(this,"Selected attachment is not document",Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else {
                    FileExtension = ImageFilePath.getFileExtension(CreateNoticeActivity.this, uri);
                    if(ImageFilePath.isDocValid(FileExtension)) {
                        uploadDocfileFlag = true;
                        fullpath = ImageFilePath.getPath(this, uri);
                        imageView.setImageResource(R.drawable.document);
                        isValidExtension = ImageFilePath.isDocValid(FileExtension);
                    }
                    else
                    {
                        Toast.makeText(this,"Selected attachment is not document",Toast.LENGTH_LONG).show();
                    }

                }
            }
            else if(requestCode == REQUEST_CODE_CAPTURE_IMAGE)
            {
                // A camera result is always treated as a JPEG, so no extension check is needed.
                isValidExtension = true;
                Bundle extras = data.getExtras();
                FileExtension = "jpg";
                FileFullPath = UUID.randomUUID().toString() + "." + FileExtension;
                // Without an EXTRA_OUTPUT Uri on the capture intent, the camera app returns a
                // small Bitmap in the "data" extra.
                bitmap = (Bitmap) extras.get("data");
                imageView.setImageBitmap(bitmap);
                uploadCapturedImage = true;

                // Keep a copy of the captured photo under mibero/camera on external storage
                File baseDir = Environment.getExternalStorageDirectory();
                // The return values of mkdir are ignored. If a directory cannot be made, the file
                // write below throws an IOException, which is only printed; the in-memory bitmap
                // is still used for the upload.
                File directory = new File(baseDir.getAbsolutePath(),"mibero");
                if(!directory.exists())
                    directory.mkdir();
                File cameraDir = new File(directory.getAbsolutePath(),"camera");
                if(!cameraDir.exists())
                    cameraDir.mkdir();
                File captureImage = new File(cameraDir.getAbsolutePath(),FileFullPath);
                try {
                    captureImage.createNewFile();
                    FileOutputStream fileOutputStream = new FileOutputStream(captureImage);
                    // JPEG quality 10 on the 0 to 100 scale, so the saved copy is heavily
                    // compressed.
                    bitmap.compress(Bitmap.CompressFormat.JPEG,10,fileOutputStream);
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
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // On selecting a spinner item
        assigned_to = parent.getItemAtPosition(position).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    /**
     * Cancels a task still in doInBackground and dismisses the progress dialog, so it is not left
     * on a destroyed window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (createNotice != null && createNotice.getStatus() == AsyncTask.Status.RUNNING) {
            createNotice.cancel(true);
        }

        if (executeMultipartPost != null && executeMultipartPost.getStatus() == AsyncTask.Status.RUNNING) {
            executeMultipartPost.cancel(true);
        }
        dismissProgressDialog();
    }

    private void findViewsById() {
        fromDateEtxt = (EditText) findViewById(R.id.noticeDateFrom);
        // TYPE_NULL keeps the soft keyboard away, so dates only come in through the picker dialogs
        // opened in onClick.
        fromDateEtxt.setInputType(InputType.TYPE_NULL);
        // The start date is prefilled with today and the end date is left empty, so the user must
        // pick an end date before publish passes its empty check.
        fromDateEtxt.setText(dateFormatter.format(new Date().getTime()));
        fromDateEtxt.requestFocus();

        toDateEtxt = (EditText) findViewById(R.id.noticeToDate);
        toDateEtxt.setInputType(InputType.TYPE_NULL);
    }

    /**
     * Decodes the Uri's stream and scales it with ImageCompression.scaleBitmap, storing the result
     * in the bitmap field as well as returning it. If the stream cannot be opened, the previous
     * field value is returned.
     */
    private Bitmap getPath(Uri data_uri) {

        try {
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data_uri));
            bitmap = ImageCompression.scaleBitmap(bitmap);
            imageView.setImageBitmap(bitmap);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {

            case REQUEST_CAMERA:
                // Camera access counts as granted only when exactly one result comes back and it
                // is granted; then the capture starts.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isValidExtension = true;
                    takePicture();
                } else {
                    Toast.makeText(this, "You need to grant camera permission to use camera", Toast.LENGTH_LONG).show();
                }
                break;

            case REQUEST_WRITE_STORAGE:
                // Repeats the pick handling that onActivityResult skipped while the permission was
                // missing, using the stored uri and tempRequestCode.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (tempRequestCode == REQUEST_CODE_IMAGE) {
                        FileExtension = ImageFilePath.getFileExtension(CreateNoticeActivity.this, uri);
                        if (ImageFilePath.isImageValid(FileExtension)) {
                            bitmap = getPath(uri);
                            FileFullPath = UUID.randomUUID().toString() + "." + FileExtension;
                            imageView.setImageBitmap(bitmap);
                            uploadImageFlag = true;
                            isValidExtension = ImageFilePath.isImageValid(FileExtension);
                        } else {
                            Toast.makeText(this, "Selected attachment is not an image/picture", Toast.LENGTH_LONG).show();
                        }
                    } else if (tempRequestCode == REQUEST_CODE_DOC) {

                        FileExtension = ImageFilePath.getFileExtension(CreateNoticeActivity.this, uri);
                        if(ImageFilePath.isDocValid(FileExtension)) {
                            fullpath = ImageFilePath.getPath(this, uri);
                            uploadDocfileFlag = true;
                            imageView.setImageResource(R.drawable.document);
                            isValidExtension = ImageFilePath.isDocValid(FileExtension);
                        }
                        else
                        {
                            Toast.makeText(this,"Selected attachment is not document",Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
        }
    }


    /**
     * Reads the bitmap back from the preview and compresses it to JPEG at quality 10.
     */
    public byte[] getData() {
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 10, stream);
        return stream.toByteArray();
    }

    /**
     * Creates a new dialog on each call. dismissProgressDialog closes whichever dialog was created
     * last.
     */
    private void showLoadingDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Publishing Notice...");
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Posts a notice that has no attachment.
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
         * Builds the six form fields; the recipient label is sent under the key "DropSenderName".
         */
        public List<NameValuePair> setData() {
            data = new ArrayList<NameValuePair>();
            NameValuePair noticeRecipient = new BasicNameValuePair("DropSenderName", assigned_to);
            NameValuePair noticeContent = new BasicNameValuePair("Content", noticeDescription.getText().toString());
            NameValuePair noticeStartDate = new BasicNameValuePair("FromDate", fromDateEtxt.getText().toString());
            NameValuePair noticeEndDate = new BasicNameValuePair("ToDate", toDateEtxt.getText().toString());
            NameValuePair noticeTitlte = new BasicNameValuePair("NoticeTitle", noticeTitle.getText().toString());
            NameValuePair creationType = new BasicNameValuePair("CreationType", "Notices");

            data.add(noticeRecipient);
            data.add(noticeContent);
            data.add(noticeStartDate);
            data.add(noticeEndDate);
            data.add(noticeTitlte);
            data.add(creationType);
            return data;
        }

        @Override
        protected Void doInBackground(Void... params) {
            data = setData();
            ServiceHandler serviceHandler = new ServiceHandler();
            url = Config.CREATE_NOTICE;
            String response = serviceHandler.makeServiceCall(url, 2, data);
            // The reply must be non-empty and valid JSON. Toasts from this method are posted with
            // runOnUiThread because doInBackground runs off the main thread.
            if (!Util.isValueEmptyOrNull(response) && Util.isResponseValidJSON(response)) {

                // for sending GCM message
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // If the reply has no "id", getString throws, the exception is printed, and
                    // noticeId stays null, which skips the follow-up call.
                    noticeId = jsonObj.getString("id");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("Response: ", "Notice  > " + response);

                // The follow-up post sends the new id with the creation type and recipient to
                // Config.GCM_CALL; its reply is only logged.
                if (!Util.isValueEmptyOrNull(noticeId)) {
                    List<NameValuePair> data = new ArrayList<NameValuePair>();

                    String url = Config.GCM_CALL;

                    NameValuePair creationType = new BasicNameValuePair("CreationType", "Notices");
                    NameValuePair id = new BasicNameValuePair("id", noticeId);

                    NameValuePair message_receiver = new BasicNameValuePair("DropSenderName", assigned_to);

                    data.add(creationType);
                    data.add(message_receiver);
                    data.add(id);

                    String response1 = serviceHandler.makeServiceCall(url, 2, data);

                    Log.d("Response: ", "Notice GCM > " + response1);
                    noticeId = null;
                }

            } else {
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
            // Runs whether or not the post succeeded. After 1000 ms it closes the dialog and opens
            // MainActivity, and this activity is not finished.
            super.onPostExecute(result);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    Intent intCnf = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intCnf);
                }
            }, 1000);
        }
    }

    private void dismissProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Posts the notice together with its attachment through Upload_File, then makes the same id
     * follow-up call as CreateNotice.
     */
    private class ExecuteMultipartPost extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            Upload_File uploadFile = new Upload_File(CreateNoticeActivity.this);
            String response = null;
            List<NameValuePair> data = getUploadNoticeParam();
            // Gallery images and camera shots both go through uploadFileToServer with the
            // generated name and bitmap. A camera shot also needs both of those to be present.
            if (uploadImageFlag || (uploadCapturedImage && FileFullPath != null && bitmap != null)) {
                response = uploadFile.uploadFileToServer(FileFullPath, bitmap, data);

            } else if (uploadDocfileFlag) {
                response = uploadFile.uploadPdf(fullpath, data);
            } else {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Unable to Attach file", Toast.LENGTH_LONG).show();
                    }
                });
            }

            if (!Util.isValueEmptyOrNull(response) && Util.isResponseValidJSON(response)) {
                try {
                    JSONObject object = new JSONObject(response);
                    noticeId = object.getString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if ("Not supported".equals(response)) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "File type not supported", Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Failed to create Notices", Toast.LENGTH_LONG).show();
                    }
                });
            }

            // noticeId is set only by a valid JSON reply above, so a failed upload skips this
            // call.
            if (!Util.isValueEmptyOrNull(noticeId)) {
                List<NameValuePair> data1 = new ArrayList<NameValuePair>();

                String url = Config.GCM_CALL;

                NameValuePair creationType = new BasicNameValuePair("CreationType", "Notices");
                NameValuePair id = new BasicNameValuePair("id", noticeId);

                NameValuePair message_receiver = new BasicNameValuePair("DropSenderName", assigned_to);

                data1.add(creationType);
                data1.add(message_receiver);
                data1.add(id);

                ServiceHandler serviceHandler1 = new ServiceHandler();
                String response1 = serviceHandler1.makeServiceCall(url, 2, data1);

                Log.d("Response: ", "Notice GCM > " + response1);
                noticeId = null;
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
                    Intent intCnf = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intCnf);
                }
            }, 1000);

        }
    }

    /**
     * Both dialogs open on the date current when the activity was created.
     */
    private void setDateTimeField() {
        fromDateEtxt.setOnClickListener(this);
        toDateEtxt.setOnClickListener(this);

        Calendar newCalendar = Calendar.getInstance();
        fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                Time todays_Date = new Time(Time.getCurrentTimezone());
                todays_Date.setToNow();
                // Picking a new start date clears the end date, so the end date is chosen again
                // against the new start.
                toDateEtxt.setText("");
                year_comp = year;
                month_comp = monthOfYear;
                day_comp = dayOfMonth;

                if (toDateEtxt.getText().toString().length() < 1) {
                    // A start date that fails DateValidater.isGreaterThanTodaysDate is shown in a
                    // toast, and the field is set to a single space.
                    if (DateValidater.isGreaterThanTodaysDate(year_comp, month_comp, day_comp))
                        fromDateEtxt.setText(dateFormatter.format(newDate.getTime()));
                    else {
                        Toast.makeText(getApplicationContext(), dateFormatter.format(newDate.getTime()) + " date is invalid", Toast.LENGTH_LONG).show();
                        fromDateEtxt.setText(" ");
                    }
                } else {
                    if (DateValidater.isGreaterThanTodaysDate(year_comp, month_comp, day_comp))
                        fromDateEtxt.setText(dateFormatter.format(newDate.getTime()));
                }

            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                Time todays_Date = new Time(Time.getCurrentTimezone());
                todays_Date.setToNow();
                year_comp1 = year;
                month_comp1 = monthOfYear;
                day_comp1 = dayOfMonth;
                // While the start field is empty, the end date only has to pass the today check.
                if (fromDateEtxt.getText().toString().length() < 1) {
                    if (DateValidater.isGreaterThanTodaysDate(year_comp1, month_comp1, day_comp1))
                        toDateEtxt.setText(dateFormatter.format(newDate.getTime()));
                    else {
                        Toast.makeText(getApplicationContext(), dateFormatter.format(newDate.getTime()) + "The date is invalid ", Toast.LENGTH_LONG).show();
                        toDateEtxt.setText(" ");
                    }
                } else {
                    // Compares the end date with the stored start date. With the same year and
                    // month, start day 20 and end day 18 fails 20 <= 18, so the field stays
                    // unchanged. With start month index 4 and end month index 6, the end date is
                    // accepted. Any later year is also accepted.
                    if (DateValidater.isGreaterThanTodaysDate(year_comp1, month_comp1, day_comp1)) {
                        if (year_comp == year_comp1) {
                            if (month_comp == month_comp1) {
                                if (day_comp <= day_comp1)
                                    toDateEtxt.setText(dateFormatter.format(newDate.getTime()));
                            } else {
                                if (month_comp < month_comp1)
                                    toDateEtxt.setText(dateFormatter.format(newDate.getTime()));
                                if (month_comp > month_comp1) {
                                    Toast.makeText(getApplicationContext(), dateFormatter.format(newDate.getTime()) + " date is invalid", Toast.LENGTH_LONG).show();
                                }

                            }
                        }
                        if (year_comp < year_comp1)
                            toDateEtxt.setText(dateFormatter.format(newDate.getTime()));
                    } else {
                        Toast.makeText(getApplicationContext(), dateFormatter.format(newDate.getTime()) + " date is invalid", Toast.LENGTH_LONG).show();
                        toDateEtxt.setText(" ");
                    }
                }

            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onClick(View view) {
        // Compares view identity to decide which of the two pickers to open.
        if (view == fromDateEtxt) {
            fromDatePickerDialog.show();
        } else if (view == toDateEtxt) {
            toDatePickerDialog.show();
        }

    }

    /**
     * Holds the same six fields as CreateNotice.setData plus the extension and a fixed
     * "noticeFile" pair, for the multipart upload.
     */
    public List<NameValuePair> getUploadNoticeParam() {
        String title = noticeTitle.getText().toString();
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        NameValuePair message_receiver = new BasicNameValuePair("DropSenderName", assigned_to);
        NameValuePair contentMsg = new BasicNameValuePair("Content", noticeDescription.getText().toString());
        NameValuePair startDate = new BasicNameValuePair("FromDate", fromDateEtxt.getText().toString());
        NameValuePair endDate = new BasicNameValuePair("ToDate", toDateEtxt.getText().toString());
        NameValuePair caption = new BasicNameValuePair("NoticeTitle", title);
        NameValuePair creationType = new BasicNameValuePair("CreationType", "Notices");
        NameValuePair ext = new BasicNameValuePair("Ext", FileExtension);
        NameValuePair uploadAlertImage = new BasicNameValuePair("noticeFile", "noticeFile");
        data.add(message_receiver);
        data.add(contentMsg);
        data.add(startDate);
        data.add(endDate);
        data.add(caption);
        data.add(creationType);
        data.add(ext);
        data.add(uploadAlertImage);
        return data;
    }

    void checkCameraPermission() {
        // If the permission is missing, the request's answer arrives in onRequestPermissionsResult
        // under REQUEST_CAMERA, which then calls takePicture.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            requestCameraPermission();
        } else {
            takePicture();
        }
    }

    void takePicture() {
        // No output Uri is given, so the photo comes back as a Bitmap in the "data" extra handled
        // in onActivityResult.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(takePictureIntent,REQUEST_CODE_CAPTURE_IMAGE);
    }

    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }


}
