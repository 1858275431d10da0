/*
 * Lets a signed-in user compose an alert (title, description, date range, target classes and an
 * optional gallery image, camera photo or Word/PDF file) and publish it to the server. onCreate
 * wires the views and fills the class spinner, either from the "AlertClassList" JSON cached in the
 * "myloginapp" preferences or by fetching it with GetClassList. onCreate also sets up the two date
 * pickers. Picked or captured attachments come back through onActivityResult, or through
 * onRequestPermissionsResult after a permission prompt; both store the bitmap or file path, the
 * extension and one of three attachment flags. Publish validates the form and, from those flags,
 * starts either SendData, a plain form post followed by a call to Config.GCM_CALL, or
 * ExecuteMultipartPost, a file upload. Both tasks share pDialog and open MainActivity when they
 * end.
 */
package com.mibero.apps.discovery.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.network.ServiceHandler;
import com.mibero.apps.discovery.ui.custom.layout.MultiSelectionSpinner;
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
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateAlertActivity extends AppCompatActivity implements View.OnClickListener {
    private static final int RC_IMAGE_PICKER = 100;
    private EditText fromDateEtxt, toDateEtxt, editTextDescription, editTextTitle;
    private Button publish, discard, uploadFileButton;
    private MultiSelectionSpinner classList;
    private List<String> categories;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    private SimpleDateFormat dateFormatter;
    /**
     * REQUEST_CODE_IMAGE has no initializer, so as a static int it is 0. The codes passed to
     * startActivityForResult are therefore 0 for gallery images, 1 for documents and 2 for camera
     * captures, and onActivityResult tells them apart by these values.
     */
    private static int REQUEST_CODE_DOC = 1, REQUEST_CODE_IMAGE, REQUEST_CODE_CAPTURE_IMAGE = 2;
    private static final int REQUEST_CAMERA = 3;
    /**
     * Only read in onRequestPermissionsResult, where a grant for this code reruns the handling of
     * the last picked uri.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;
    private String title, alertId;
    /**
     * FileFullPath is the generated upload name for images, fullpath the filesystem path of a
     * document, and FileExtension the extension of the latest pick or capture.
     */
    private String FileFullPath, FileExtension, fullpath, mUserID;
    private ImageView imageView;
    private Uri uri;
    private Bitmap bitmap;
    /**
     * Year, month (0-based, as DatePicker reports it) and day of the last from-date (no suffix)
     * and to-date (suffix 1) chosen in the dialogs. They stay 0 until a date is picked, including
     * while the from-date field only holds the default written by setDateTimeField.
     */
    int day_comp, day_comp1, month_comp, month_comp1, year_comp, year_comp1;
    /**
     * Request code of the last activity result, read by the storage-permission branch of
     * onRequestPermissionsResult to decide whether uri is reprocessed as an image or a document.
     * It starts as REQUEST_CAMERA, which matches neither.
     */
    private int tempRequestCode = REQUEST_CAMERA;
    /**
     * Comma-separated spinner selection sent as DropSenderName; it is refreshed from the spinner
     * on every Publish tap.
     */
    private String assigned_to = "All";
    private ExecuteMultipartPost executeMultipartPost;
    private ProgressDialog pDialog;
    /**
     * The three flags record which kind of attachment is current. Each successful activity result
     * clears all of them before setting at most one, and Publish picks ExecuteMultipartPost when
     * any is set.
     */
    private boolean uploadImageFlag = false;
    private boolean uploadDocfileFlag = false;
    private boolean uploadCapturedImage = false;
    private SendData sendData;
    /**
     * Kept in a field so the item and Cancel listeners of the attachment-type dialog can dismiss
     * it.
     */
    AlertDialog alert = null;
    private SharedPreferences sharedPreferences = null;
    /**
     * Set from the image or document extension check, or forced true for camera captures and
     * camera grants; Publish refuses an attachment while it is false. It is not reset when a later
     * pick fails validation.
     */
    private boolean isValidExtension = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_tabview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Preferences file from which user_id is read and in which the class-list cache below is
        // kept.
        sharedPreferences = getSharedPreferences("myloginapp", MODE_PRIVATE);
        mUserID = sharedPreferences.getString("user_id", "");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's up arrow only finishes this activity, returning to whatever lies
                // below it on the back stack.
                finish();
            }
        });
        publish = (Button) findViewById(R.id.button_publish);
        discard = (Button) findViewById(R.id.button_discard);
        uploadFileButton = (Button) findViewById(R.id.pickFile);
        editTextDescription = (EditText) findViewById(R.id.alertDescription);
        editTextTitle = (EditText) findViewById(R.id.alertTitle);
        classList = (MultiSelectionSpinner) findViewById(R.id.spinner);
        categories = new ArrayList<String>();
        // Day-month-year pattern used both to display picked dates and for the FromDate and ToDate
        // strings sent to the server.
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        // findViewsById must run before setDateTimeField, which attaches listeners to the date
        // fields it assigns and writes into them.
        findViewsById();
        setDateTimeField();
        // android.R.id.icon is the preview slot that shows a picked image, a captured photo or the
        // document placeholder.
        imageView = (ImageView) findViewById(android.R.id.icon);
        // fill class list into the MultiSelectionSpinner from cache, or fetch it when the cache is empty
        try {
            // The default is an empty classListNames array, so a missing cache parses cleanly and
            // leads to the fetch branch. Each entry's class_id becomes a spinner item; two cached
            // entries give two items under the Select a class prompt.
            String json = sharedPreferences.getString("AlertClassList", "{\"classListNames\":[]}");
            JSONObject jsonObj = new JSONObject(json);
            JSONArray jsonArray = jsonObj.getJSONArray("classListNames");
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jobj = jsonArray.getJSONObject(i);
                    categories.add(jobj.get("class_id").toString());
                }
                classList.setItems(categories, "Select a class");
            } else {
                // With no connection and no cache the spinner gets no items, and nothing here
                // retries later.
                if (ConnectionDetector.isConnectingToInternet(getApplicationContext()))
                    new GetClassList().execute();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        publish.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Read first so that the emptiness check below and the posted DropSenderName both
                // use the current selection.
                assigned_to = classList.getSelectedItemsAsString();

                // Checks run in order and stop at the first failure: connectivity, any of the five
                // inputs empty, a title rejected by DateValidater.checkTitleLength, then the fixed
                // placeholder text.
                if (!ConnectionDetector.isConnectingToInternet(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), "Check your internet Connection ", Toast.LENGTH_SHORT).show();
                }
                else if(Util.isValueEmptyOrNull(assigned_to,editTextDescription.getText().toString(),
                        fromDateEtxt.getText().toString(),toDateEtxt.getText().toString(),editTextTitle.getText().toString()))
                {
                    Toast.makeText(getBaseContext(), "Please enter all values", Toast.LENGTH_SHORT).show();

                }

                else if (!DateValidater.checkTitleLength(editTextTitle.getText().toString())) {
                    Toast.makeText(getBaseContext(), "Title length should be between 1 to 50 ", Toast.LENGTH_SHORT).show();
                }
                else {
                    // The selection text is trimmed and compared with this literal; any other text
                    // passes.
                    if (assigned_to.trim().equals("Select a standard")) {
                        Toast.makeText(getBaseContext(), "Select proper division", Toast.LENGTH_SHORT).show();
                    } else {
                        // Any attachment flag routes to the multipart upload, but only if the last
                        // extension check passed. With no flag set, the alert goes out as plain
                        // form fields through SendData.
                        if (uploadImageFlag || uploadDocfileFlag || uploadCapturedImage) {
                            if (isValidExtension) {

                                executeMultipartPost = new ExecuteMultipartPost();
                                executeMultipartPost.execute();
                            } else
                                Toast.makeText(getBaseContext(), "Attached file is not supported", Toast.LENGTH_SHORT).show();
                        } else {
                            sendData = new SendData();
                            sendData.execute();
                        }
                    }
                }
            }
        });
        discard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discard keeps no draft: it opens MainActivity and finishes this activity.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        uploadFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CreateAlertActivity.this);
                builder.setTitle("Select Document Type");
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        alert.dismiss();
                        // Item indexes follow the array given to setItems: 0 is the gallery, 1 the
                        // camera, and any other index the document picker.
                        if (i == 0) {
                            pickPhoto();
                        } else if (i == 1) {
                            captureImage();
                        } else {
                            pickDocument();
                        }
                    }
                };
                builder.setItems(new CharSequence[]{"Upload Image", "Capture Image", "Upload Document"}, onClickListener);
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
     * Goes through the permission check, so the capture intent starts either at once or after the
     * permission dialog grants camera access.
     */
    public void captureImage() {
        checkCameraPermission();
    }

    public void pickPhoto() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The request code is REQUEST_CODE_IMAGE, which is 0, so the result lands in the first
        // branch of onActivityResult.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_CODE_IMAGE);
        // Clears the old preview at once; a new image appears only after a valid result comes
        // back.
        imageView.setImageBitmap(null);
    }

    public void pickDocument() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/msword", "application/pdf"});
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_CODE_DOC);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Saved before the result check so that a later storage-permission result can repeat the
        // matching image or document handling.
        tempRequestCode = requestCode;
        if (resultCode == Activity.RESULT_OK) {
            // Clearing all three flags on any successful result makes the newest attachment the
            // only one. If the new pick then fails validation, Publish sends the alert without a
            // file.
            uploadDocfileFlag = false;
            uploadCapturedImage = false;
            uploadImageFlag = false;

            if (requestCode == REQUEST_CODE_IMAGE) {
                uri = data.getData();
                // On API 23 and later the file is read only when AccessPermission.checkPermission
                // returns true. Otherwise nothing is stored here, and the REQUEST_WRITE_STORAGE
                // branch of onRequestPermissionsResult can redo these steps with the saved uri.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (AccessPermission.checkPermission(this)) {
                        FileExtension = ImageFilePath.getFileExtension(this, uri);
                        if (ImageFilePath.isImageValid(FileExtension)) {
                            // getPath decodes and scales the image. The upload name is a random
                            // UUID plus the original extension, so a jpg pick is uploaded as the
                            // UUID followed by .jpg.
                            bitmap = getPath(data.getData());
                            FileFullPath = UUID.randomUUID().toString() + "." + FileExtension;
                            imageView.setImageBitmap(bitmap);
                            uploadImageFlag = true;
                            isValidExtension = ImageFilePath.isImageValid(FileExtension);
                        } else {
                            Toast.makeText(this, "Selected attachment is not an image/picture", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // Below API 23 the same image steps run without the permission check.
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
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (AccessPermission.checkPermission(this)) {
                        FileExtension = ImageFilePath.getFileExtension(this, uri);
                        if (ImageFilePath.isDocValid(FileExtension)) {
                            // Documents keep a filesystem path rather than a bitmap, because
                            // uploadPdf takes a path; the preview shows a fixed document icon.
                            fullpath = ImageFilePath.getPath(CreateAlertActivity.this, uri);
                            imageView.setImageResource(R.drawable.document);
                            isValidExtension = ImageFilePath.isDocValid(FileExtension);
                            uploadDocfileFlag = true;
                        } else {
                            Toast.makeText(this, "Selected attachment is not document", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    FileExtension = ImageFilePath.getFileExtension(this, uri);
                    if (ImageFilePath.isDocValid(FileExtension)) {
                        uploadDocfileFlag = true;
                        fullpath = ImageFilePath.getPath(CreateAlertActivity.this, uri);
                        imageView.setImageResource(R.drawable.document);
                        isValidExtension = ImageFilePath.isDocValid(FileExtension);
                    } else {
                        Toast.makeText(this, "Selected attachment is not document", Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (requestCode == REQUEST_CODE_CAPTURE_IMAGE)
            {
                // Camera results skip the extension check: the extension is fixed to jpg, and the
                // bitmap comes from the data extra, which for ACTION_IMAGE_CAPTURE without an
                // output URI is a small thumbnail.
                isValidExtension = true;
                Bundle extras = data.getExtras();
                FileExtension = "jpg";
                FileFullPath = UUID.randomUUID().toString() + "." + FileExtension;
                bitmap = (Bitmap) extras.get("data");
                imageView.setImageBitmap(bitmap);
                uploadCapturedImage = true;
                // A copy is also written to alertsapp/camera under external storage. mkdir creates
                // one level only, so the parent folder is made first. The upload itself uses the
                // in-memory bitmap, not this file.
                File sd = Environment.getExternalStorageDirectory();
                File dir = new File(sd.getAbsolutePath(), "alertsapp");
                if(!dir.exists())
                {
                    dir.mkdir();
                }
                File dir1 = new File(dir.getAbsolutePath(), "camera");
                if(!dir1.exists())
                {
                    dir1.mkdir();
                }
                File capt_img = new File(dir1.getAbsolutePath(), FileFullPath);
                try {
                    capt_img.createNewFile();
                    FileOutputStream fos = new FileOutputStream(capt_img);
                    // Saved as JPEG at quality 10. Write errors are only logged, and the capture
                    // stays attached for upload.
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
    public void onDestroy()
    {
        super.onDestroy();
        // Cancels only tasks that are still running. cancel(true) may interrupt the network call,
        // and a cancelled AsyncTask skips onPostExecute, so MainActivity is not opened afterwards.
        if (sendData!=null && sendData.getStatus() == AsyncTask.Status.RUNNING){
            sendData.cancel(true);
        }
        if (executeMultipartPost!=null && executeMultipartPost.getStatus() == AsyncTask.Status.RUNNING){
            executeMultipartPost.cancel(true);
        }
    }


    /**
     * Fetches the class list off the main thread, refreshes the cache when the reply is valid
     * JSON, and returns the class_id values for the spinner.
     */
    private class GetClassList extends AsyncTask<Void, Void, List<String>>
    {
        @Override
        protected List<String> doInBackground(Void... params)
        {
            List<String> classIds = new ArrayList<String>();
            // Getting json response from URL
            ServiceHandler serviceHandler = new ServiceHandler();
            String jsonClass = serviceHandler.makeServiceCall(Config.ALERT_LIST_CLASS, 1);
            // Only a valid JSON reply replaces the cache, so a failed call leaves the stored value
            // in place.
            if(jsonClass !=null &&  Util.isResponseValidJSON(jsonClass))
            {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("AlertClassList", jsonClass);
                editor.commit();
            }
            try {
                // The cache is parsed rather than the raw reply, so the result reflects whatever
                // was last stored; a failed fetch over an empty cache yields an empty list.
                String json_response = sharedPreferences.getString("AlertClassList", "{\"classListNames\":[]}");
                Log.d("Response: ", " jsonClass temp > json response " + json_response);
                JSONObject jsonObj = new JSONObject(json_response);
                JSONArray jsonArray = jsonObj.getJSONArray("classListNames");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject classObj = jsonArray.getJSONObject(i);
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
            // Runs on the main thread; the fetched ids are appended after any entries already in
            // categories.
            for (String value : classIds)
                categories.add(value);
            classList.setItems(categories, "Select a class");
        }
    }

    private void findViewsById() {
        fromDateEtxt = (EditText) findViewById(R.id.alertDateFrom);
        // TYPE_NULL keeps the soft keyboard closed, so dates can only come from the picker dialogs
        // opened by onClick.
        fromDateEtxt.setInputType(InputType.TYPE_NULL);
        fromDateEtxt.requestFocus();
        toDateEtxt = (EditText) findViewById(R.id.alertToDate);
        toDateEtxt.setInputType(InputType.TYPE_NULL);
    }

    /**
     * Posts the setData fields, reads the new alert id from the JSON reply, then calls
     * Config.GCM_CALL with that id and CreationType=Alerts. onPostExecute opens MainActivity
     * whether or not this succeeded.
     */
    private class SendData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // pDialog is shared with ExecuteMultipartPost. Making it non-cancelable stops the back
            // key from dismissing it while the request runs.
            pDialog = new ProgressDialog(CreateAlertActivity.this);
            pDialog.setMessage("Publishing Alert...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            List<NameValuePair> data = setData();

            ServiceHandler sh = new ServiceHandler();
            // Making a request to url and getting response
            String response = sh.makeServiceCall(Config.CREATE_ALERT, 2, data);
            // An empty or non-JSON reply shows a toast on the UI thread and returns before the
            // second call.
            if (Util.isValueEmptyOrNull(response) || !Util.isResponseValidJSON(response)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Failed to create alert", Toast.LENGTH_LONG).show();
                    }
                });
                return null;
            }

            try {
                JSONObject jsonObject = new JSONObject(response);
                // A reply without an id throws here; the toast is shown and alertId keeps its old
                // value, which is null after any earlier completed run.
                alertId = jsonObject.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Failed to create alert", Toast.LENGTH_LONG).show();
                    }
                });
            }
            // Without an id the second call is skipped.
            if (Util.isValueEmptyOrNull(alertId)) {
                return null;
            }
            List<NameValuePair> alertGCMParams = new ArrayList<>();
            BasicNameValuePair alertGCMType = new BasicNameValuePair("CreationType", "Alerts");
            BasicNameValuePair idParams = new BasicNameValuePair("id", alertId);

            alertGCMParams.add(alertGCMType);
            alertGCMParams.add(idParams);
            sh.makeServiceCall(Config.GCM_CALL, 2, alertGCMParams);
            // Reset so that a later run cannot reuse this id when its own reply lacks one.
            alertId = null;

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pDialog.dismiss();
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                }
            }, 1000);
        }
    }

    /**
     * Uploads the attached image or document together with the alert data to the server
     */
    private class ExecuteMultipartPost extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(CreateAlertActivity.this);
            pDialog.setMessage("Publishing Alert...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Upload_File uploader = new Upload_File(CreateAlertActivity.this);
            // The same form fields as setData, plus CreationType, Ext and alertFile.
            List<NameValuePair> uploadFileParameters = getUploadAlertParam();
            String response = null;

            // Gallery images need only their flag, while captures also need a file name and a
            // bitmap. Both upload the bitmap under FileFullPath; documents upload the path taken
            // from ImageFilePath.getPath.
            if (uploadImageFlag || (uploadCapturedImage && FileFullPath != null && bitmap != null)) {
                response = uploader.uploadFileToServer(FileFullPath, bitmap, uploadFileParameters);
            } else if (uploadDocfileFlag) {
                response = uploader.uploadPdf(fullpath, uploadFileParameters);
            } else
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Unable to Attach file", Toast.LENGTH_LONG).show();
                    }
                });

            }
            // A null response, which includes the case where no upload branch ran, shows no
            // failure toast; only a non-null reply that is not JSON does.
            if (response != null && !Util.isResponseValidJSON(response)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Failed to create alert", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Opens MainActivity three seconds after the task ends, whatever the upload outcome,
            // without finishing this activity.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pDialog.dismiss();
                    Intent intent = new Intent(CreateAlertActivity.this, MainActivity.class);
                    startActivity(intent);
                }
            }, 3000);
        }
    }


    /**
     * Compresses the bitmap currently shown in the preview to JPEG at quality 10 and returns the
     * bytes. The cast requires the preview's drawable to be a BitmapDrawable.
     */
    public byte[] getData() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
        Bitmap bitmap = drawable.getBitmap();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 10, bos);
        return bos.toByteArray();
    }

    /**
     * Builds the six fields of a plain alert post and also refreshes title from the title field.
     * DropStudentName is always sent empty, and the dates are the text shown in the date fields.
     */
    public List<NameValuePair> setData() {
        title = editTextTitle.getText().toString();
        List<NameValuePair> nam = new ArrayList<NameValuePair>();
        BasicNameValuePair basicNameValuePair = new BasicNameValuePair("DropSenderName", assigned_to);
        BasicNameValuePair basicNameValuePair2 = new BasicNameValuePair("Content", editTextDescription.getText()
                .toString());
        BasicNameValuePair basicNameValuePair3 = new BasicNameValuePair("FromDate", fromDateEtxt
                .getText().toString());
        BasicNameValuePair basicNameValuePair4 = new BasicNameValuePair("ToDate", toDateEtxt
                .getText().toString());
        BasicNameValuePair basicNameValuePair5 = new BasicNameValuePair("AlertTitle", title);
        BasicNameValuePair basicNameValuePair6 = new BasicNameValuePair("DropStudentName", "");

        nam.add(basicNameValuePair);
        nam.add(basicNameValuePair2);
        nam.add(basicNameValuePair3);
        nam.add(basicNameValuePair4);
        nam.add(basicNameValuePair5);
        nam.add(basicNameValuePair6);
        return nam;
    }


    /**
     * Builds the multipart fields: the same first five as setData, then CreationType=Alerts, the
     * extension as Ext and a fixed alertFile entry, added in that order.
     */
    public List<NameValuePair> getUploadAlertParam() {
        title = editTextTitle.getText().toString();
        List<NameValuePair> nam = new ArrayList<NameValuePair>();

        BasicNameValuePair basicNameValuePair = new BasicNameValuePair("DropSenderName", assigned_to);
        BasicNameValuePair basicNameValuePair2 = new BasicNameValuePair("Content", editTextDescription.getText()
                .toString());
        BasicNameValuePair basicNameValuePair3 = new BasicNameValuePair("FromDate", fromDateEtxt
                .getText().toString());
        BasicNameValuePair basicNameValuePair4 = new BasicNameValuePair("ToDate", toDateEtxt
                .getText().toString());
        BasicNameValuePair basicNameValuePair5 = new BasicNameValuePair("AlertTitle", title);
        BasicNameValuePair basicNameValuePair6 = new BasicNameValuePair("CreationType", "Alerts");
        BasicNameValuePair basicNameValuePair7 = new BasicNameValuePair("alertFile", "alertFile");
        BasicNameValuePair basicNameValuePair8 = new BasicNameValuePair("Ext", FileExtension);

        nam.add(basicNameValuePair);
        nam.add(basicNameValuePair2);
        nam.add(basicNameValuePair3);
        nam.add(basicNameValuePair4);
        nam.add(basicNameValuePair5);
        nam.add(basicNameValuePair6);
        nam.add(basicNameValuePair8);
        nam.add(basicNameValuePair7);

        return nam;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
       if(requestCode == REQUEST_CAMERA){
           // A grant needs exactly one result, matching the single permission asked for in
           // requestCameraPermission. On a grant the capture starts at once and the attachment is
           // marked valid.
           if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               isValidExtension = true;
               takePicture();
           } else {
               Toast.makeText(this, "You need to grant camera permission to use camera",Toast.LENGTH_LONG).show();
           }
       }
        else if(requestCode == REQUEST_WRITE_STORAGE){
           // A storage grant repeats, for the saved uri, the handling that onActivityResult skips
           // when AccessPermission.checkPermission is false; tempRequestCode picks image or
           // document. Unlike onActivityResult, the other flags are not cleared first.
           if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               if (tempRequestCode == REQUEST_CODE_IMAGE) {
                   FileExtension = ImageFilePath.getFileExtension(this, uri);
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
                   FileExtension = ImageFilePath.getFileExtension(this, uri);
                   if (ImageFilePath.isDocValid(FileExtension)) {
                       fullpath = ImageFilePath.getPath(CreateAlertActivity.this, uri);
                       uploadDocfileFlag = true;
                       imageView.setImageResource(R.drawable.document);
                       isValidExtension = ImageFilePath.isDocValid(FileExtension);
                   } else {
                       Toast.makeText(this, "Selected attachment is not document", Toast.LENGTH_LONG).show();

                   }
               }
           }
       }
    }


    /**
     * Opens the uri through the ContentResolver, decodes it, scales it with
     * ImageCompression.scaleBitmap, shows it and stores it in the bitmap field. On
     * FileNotFoundException the field's previous value is returned, so an unreadable pick can
     * leave an older image in place.
     */
    private Bitmap getPath(Uri uri) {
        try {
            InputStream input = this.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(input);
            bitmap = ImageCompression.scaleBitmap(bitmap);
            imageView.setImageBitmap(bitmap);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    // To use the Date picker
    private void setDateTimeField() {
        fromDateEtxt.setOnClickListener(this);
        // The from-date starts as today's date without going through the picker, so year_comp,
        // month_comp and day_comp stay 0 until the from-date dialog is used.
        fromDateEtxt.setText(dateFormatter.format(new Date().getTime()));
        toDateEtxt.setOnClickListener(this);
        Calendar calendar = Calendar.getInstance();
        // Both dialogs open on today's date. Validity comes from
        // DateValidater.isGreaterThanTodaysDate, and an invalid pick shows a toast and leaves a
        // single space, which is one character long.
        fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                boolean valid = DateValidater.isGreaterThanTodaysDate(year, monthOfYear, dayOfMonth);
                Time now = new Time(Time.getCurrentTimezone());
                now.setToNow();
                // Choosing a from-date always clears the to-date, so the end date must be picked
                // again. Because the field was just emptied, the first branch below is the one
                // taken.
                toDateEtxt.setText("");
                year_comp = year;
                month_comp = monthOfYear;
                day_comp = dayOfMonth;
                if (toDateEtxt.getText().toString().length() < 1) {
                    if (valid) {
                        fromDateEtxt.setText(dateFormatter.format(newDate.getTime()));
                    } else {
                        Toast.makeText(getApplicationContext(), dateFormatter.format(newDate.getTime()) + " date is invalid", Toast.LENGTH_LONG).show();
                        fromDateEtxt.setText(" ");
                    }
                } else if (valid) {
                    fromDateEtxt.setText(dateFormatter.format(newDate.getTime()));
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year1, int monthOfYear1, int dayOfMonth1) {
                Calendar newDate1 = Calendar.getInstance();
                newDate1.set(year1, monthOfYear1, dayOfMonth1);
                boolean valid1 = DateValidater.isGreaterThanTodaysDate(year1, monthOfYear1, dayOfMonth1);
                Time now1 = new Time(Time.getCurrentTimezone());
                now1.setToNow();
                year_comp1 = year1;
                month_comp1 = monthOfYear1;
                day_comp1 = dayOfMonth1;
                // With an empty from-date field, the to-date is checked only against today. A
                // from-date holding a single space counts as filled, so the comparison branch
                // runs.
                if (fromDateEtxt.getText().toString().length() < 1) {
                    if (valid1) {
                        toDateEtxt.setText(dateFormatter.format(newDate1.getTime()));
                    } else {
                        Toast.makeText(getApplicationContext(), dateFormatter.format(newDate1.getTime()) + "The date is invalid ", Toast.LENGTH_LONG).show();
                        toDateEtxt.setText(" ");
                    }
                } else if (valid1) {
                    // Compares against the stored from-date parts. In the same year and month the
                    // to-day must be at least the from-day; a later month or later year is
                    // accepted, and an earlier month shows a toast. Example: from month 3 day 20,
                    // to month 3 day 15 sets nothing and shows nothing. With the default from-date
                    // the parts are 0, so any picked year is greater and the date is accepted.
                    if (year_comp == year_comp1) {
                        if (month_comp == month_comp1) {
                            if (day_comp <= day_comp1) {
                                toDateEtxt.setText(dateFormatter.format(newDate1.getTime()));

                            }
                        } else if (month_comp < month_comp1) {
                            toDateEtxt.setText(dateFormatter.format(newDate1.getTime()));

                        } else if (month_comp > month_comp1) {

                            Toast.makeText(getApplicationContext(), dateFormatter.format(newDate1.getTime()) + " date is invalid", Toast.LENGTH_LONG).show();
                        }
                    }
                    if (year_comp < year_comp1) {
                        toDateEtxt.setText(dateFormatter.format(newDate1.getTime()));

                    }
                } else {
                    // A to-date that fails the check against today is replaced by a single space.
                    Toast.makeText(getApplicationContext(), dateFormatter.format(newDate1.getTime()) + " date is invalid", Toast.LENGTH_LONG).show();
                    toDateEtxt.setText(" ");
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onClick(View view) {
        // Both date fields share this handler; an identity comparison on the view picks which
        // dialog to show.
        if (view == fromDateEtxt) {
            fromDatePickerDialog.show();
        } else if (view == toDateEtxt) {
            toDatePickerDialog.show();
        }
    }

    void checkCameraPermission() {
        // Without camera permission a request goes out, and onRequestPermissionsResult starts the
        // capture on a grant; with permission the capture starts now.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        } else {
            takePicture();
        }
    }

    void takePicture() {
        // No output URI is given, so the result carries only the bitmap in the data extra, which
        // onActivityResult reads.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_CODE_CAPTURE_IMAGE);
    }

    private void requestCameraPermission() {
        // REQUEST_CAMERA, which is 3, is the code that onRequestPermissionsResult checks for this
        // prompt.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }
}
