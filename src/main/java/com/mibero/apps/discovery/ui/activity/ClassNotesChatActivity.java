/*
 * Shows one class-notes discussion as a chat list and lets non-parent users reply to it, attach
 * files or close it. onCreate reads the subject and thread id from the intent extras and the user
 * from the "myloginapp" preferences, then starts GetChatHistory and runs initControls.
 * GetChatHistory replaces chatHistory with the server's list, and loadChatHistory pushes it into
 * the adapter, marking each note as the user's own or not. Sending a message shows it in the list
 * at once while ReplyChat posts it in the background. Closing a thread sets isThreadClose, and
 * hideFields then hides the compose controls.
 */
package com.mibero.apps.discovery.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.adapter.ClassNotesChatAdapter;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.config.UserType;
import com.mibero.apps.discovery.constant.AppConstants;
import com.mibero.apps.discovery.model.ClassNotes;
import com.mibero.apps.discovery.model.GallerySlider;
import com.mibero.apps.discovery.network.ServiceHandler;
import com.mibero.apps.discovery.ui.fragments.ClassAlertDetailsFragment;
import com.mibero.apps.discovery.util.ConnectionDetector;
import com.mibero.apps.discovery.util.Util;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps shared state in fields. threadId and messageText are read by the background tasks, and
 * isThreadClose is written by CloseThread and read by hideFields.
 */
public class ClassNotesChatActivity extends AppCompatActivity {
    private static final int PICK_IMAGE_MULTIPLE = 0;
    // TO HOLD CHAT MESSAGES
    private ArrayList<ClassNotes> chatHistory = new ArrayList<>();
    private ClassNotesChatAdapter adapter;
    private static final String TAG_MESSAGE_FROM = "msg_from";
    private static final String TAG_MESSAGE_SUBJECT = "message_subject";
    private static final String TAG_MESSAGE_BODY = "message_body";
    private static final String TAG_DATE = "DATE";
    private static final String SELECTION_DISCUSSION_DETAILS = "SelectedDiscussionDetails";
    private static final String TAG_THREAD_ID = "thread_id";
    private EditText messageET;
    private Button sendBtn;
    private Button attchButton;
    private ProgressDialog pDialog;
    private JSONArray chatHistoryJson = null;
    private String mUserType;
    private String mSchoolID;
    private String mUserID;
    private String mStudentID;
    private static final String TAG_IMAGE_PATH = "image_path";
    private ArrayList<String> imagesPathList;
    LinearLayout lnrImages;
    private String threadId = "";
    private String messageText = "";
    private RelativeLayout container;
    private ListView messagesContainer;
    private AlertDialog alert = null;

    SharedPreferences sharedPreferences;
    TextView text;
    Menu menu;
    private boolean isThreadClose = false;
    private static int REQUEST_CODE_DOC = 1;
    private static int REQUEST_CODE_CAPTURE_IMAGE = 2;
    private String heading;

    /**
     * Handles taps on list items. "gallery" items open a full-screen preview of that single image.
     * Any other type is opened in a web view, through a viewer URL built from the embedded-viewer
     * prefix, the school id and the note's stored path. When offline, only a toast is shown.
     */
    private onNotesChatItemClickListener onGalleryItemClickListener = new onNotesChatItemClickListener() {
        @Override
        public void onNotesChatItemClicked(ClassNotes notes, String type) {
            if (ConnectionDetector.isConnectingToInternet(getApplicationContext())) {
                if (type.equals("gallery")) {
                    Intent intent = new Intent(getApplicationContext(), GalleryFullScreenPreviewActivity.class);
                    // The creator is passed in two argument positions, and the caption is null.
                    GallerySlider gallerySlider = new GallerySlider(notes.getCreator(), notes.getCreation_time(), notes.getClass_notes_title(), notes.getClass_notes_desc(),
                            notes.getCreator(), notes.getImage_path(), null);
                    ArrayList<GallerySlider> gallerySliders = new ArrayList<>();
                    gallerySliders.add(gallerySlider);
                    intent.putExtra("GALLERY_LIST", gallerySliders);
                    intent.putExtra("SUB_PATH", "notes");
                    intent.putExtra("SCHOOL_ID", mSchoolID);
                    startActivity(intent);
                } else {
                    // The attachment URL takes the form prefix + base + schoolId + "/" + path.
                    // With school "12" and path "a.pdf", it ends in "/12/a.pdf".
                    String viewer =AppConstants.GOOGLE_EMBEDDED_URL + Config.NOTES_ATTACHMENT_VIEW + mSchoolID + "/" + notes.getImage_path();
                    String title = notes.getClass_notes_title();
                    Util.loadAttachmentInWebView(getApplicationContext(), viewer, title);
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses any progress dialog shown by progressCallback, then drops the reference so a
        // later show builds a new one.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        pDialog = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_mywall);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The subject extra becomes the toolbar title and is later passed on as NOTES_TITLE when
        // more images are added.
        heading = bundle.getString("MESSAGE_SUBJECT");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(heading);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        sharedPreferences = getApplicationContext().getSharedPreferences(
                "myloginapp", Context.MODE_PRIVATE);
        mUserType = sharedPreferences.getString("usertype", null);
        mSchoolID = sharedPreferences.getString("EXTRA_SCHOOL_ID", "");
        mUserID = sharedPreferences.getString("user_id", "");
        // chatHistory is reset here, so the initControls call below renders nothing before the
        // server data arrives.
        chatHistory = new ArrayList<>();
        threadId = getIntent().getExtras().getString("THREAD_ID");

        container = (RelativeLayout) findViewById(R.id.container);
        messagesContainer = (ListView) findViewById(R.id.messagesContainer);
        messageET = (EditText) findViewById(R.id.messageEdit);
        text = (TextView) findViewById(R.id.close_messgae);
        sendBtn = (Button) findViewById(R.id.chatSendButton);
        attchButton = (Button) findViewById(R.id.attchButton);
        // Parents get a read-only view. The input, close notice, send and attach buttons are made
        // invisible but keep their layout space.
        if (mUserType != null && !"".equals(mUserType)) {
            if (mUserType.equalsIgnoreCase(UserType.Parent.getValue())) {

                messageET.setVisibility(View.INVISIBLE);
                text.setVisibility(View.INVISIBLE);
                sendBtn.setVisibility(View.INVISIBLE);
                attchButton.setVisibility(View.INVISIBLE);
            }
        }

        getIntent().getExtras().getString("keyName");
        try {
            // The AsyncTask is started before initControls, but its onPostExecute runs on the UI
            // thread only after onCreate returns, so the adapter already exists when the history
            // is loaded. When offline, no adapter is set and nothing loads.
            if (ConnectionDetector.isConnectingToInternet(getApplicationContext())) {
                new GetChatHistory().execute();
                initControls();
                hideFields();
            } else {
                Toast.makeText(getApplicationContext(), "Check your internet Connection ", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies the closed state: it hides sending, shows the close notice and removes the close
     * menu item. It does nothing while the thread is open. The menu field is checked for null
     * because it may not be assigned.
     */
    private void hideFields() {
        if (isThreadClose) {
            sendBtn.setVisibility(View.INVISIBLE);
            messageET.setVisibility(View.INVISIBLE);
            text.setVisibility(View.VISIBLE);
            if (menu != null) {
                menu.findItem(R.id.closeThread).setVisible(false);
            }
        }
    }


    /**
     * Sets up an adapter with an empty list, loads whatever is in chatHistory, and wires the
     * attach and send buttons.
     */
    private void initControls() {
        adapter = new ClassNotesChatAdapter(ClassNotesChatActivity.this, new ArrayList<ClassNotes>(), mSchoolID, mUserID, onGalleryItemClickListener);
        messagesContainer.setAdapter(adapter);
        loadChatHistory();
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.container);

        attchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Attaching opens the notes editor in add-images mode for this discussion id.
                Intent intent = new Intent(ClassNotesChatActivity.this, ClassCreateNotesActivity.class);
                intent.putExtra("ADD_MORE_IMAGES", true);
                intent.putExtra("DISC_ID", threadId);
                intent.putExtra("NOTES_TITLE", heading);
                ClassNotesChatActivity.this.startActivity(intent);
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The trimmed text is kept in the messageText field because ReplyChat reads it
                // from there in the background. Whitespace-only input returns with no feedback.
                messageText = messageET.getText().toString();
                messageText = messageText.trim();
                if (TextUtils.isEmpty(messageText)) {
                    return;
                }
                if (ConnectionDetector.isConnectingToInternet(getApplicationContext())) {
                    if (!messageText.isEmpty()) {
                        // The reply is sent and the message shown locally without waiting for the
                        // server, so the list shows it even if the post fails.
                        new ReplyChat().execute();
                        ClassNotes messages = new ClassNotes();
                        messages.setClass_notes_desc(messageText);
                        // The local timestamp uses the device's default date-time format, which
                        // may differ from the format of notes loaded from the server.
                        messages.setCreation_time(
                                DateFormat.getDateTimeInstance().format(
                                        new Date()));
                        messages.setCreated_by(mUserID);
                        messages.setMe(true);
                        messageET.setText("");

                        displayMessage(messages);
                    } else {
                        Toast.makeText(getApplicationContext(), "Enter proper message",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Check your internet Connection ",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Appends one note, refreshes the list and jumps to the newest entry.
     */
    public void displayMessage(ClassNotes message) {
        adapter.add(message);
        adapter.notifyDataSetChanged();
        scroll();
    }

    private void scroll() {
        // Selects the last position. With three rows, getCount() is 3 and row 2 is selected.
        messagesContainer.setSelection(messagesContainer.getCount() - 1);
    }

    // load message in messages list view
    private void loadChatHistory() {
        try {

            sharedPreferences = getSharedPreferences("myloginapp",Context.MODE_PRIVATE);
            String currentUserId = sharedPreferences.getString("user_id","");
            mStudentID = sharedPreferences.getString("EXTRA_STUDENT_ID",
                    "");

            ClassNotes messages = null;

            for (int i = 0; i < chatHistory.size(); i++) {
                messages = chatHistory.get(i);
                if (messages.getCreated_by().equals(currentUserId)) {
                    messages.setMe(true);
                } else {
                    messages.setMe(false);
                }
                displayMessage(messages);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Fetches all notes in the discussion named by threadId and replaces chatHistory with them.
     */
    private class GetChatHistory extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs synchronously inside execute() on the UI thread, so chatHistory is
            // already empty when initControls renders it.
            chatHistory = new ArrayList<>();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("class_notes_id", threadId));
            // The request carries class_notes_id set to threadId. The response body is returned as
            // is and handled in onPostExecute.
            String jsonStr = sh.makeServiceCall(Config.CLASS_LOAD_DISCUSSION,
                    2, nameValuePairs);
            if (Util.isValueEmptyOrNull(jsonStr) && !Util.isResponseValidJSON(jsonStr)) {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
                // Toasts must be shown on the UI thread, so the message is posted through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Unable to load messages",
                                Toast.LENGTH_LONG).show();

                    }
                });
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {

                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(result);
                    // The notes are taken from the SelectedDiscussionDetails key and converted
                    // back to text for Gson.
                    String data = jsonObj.get(SELECTION_DISCUSSION_DETAILS)
                            .toString();
                    Log.d("JORDAN ChatHistory", data);
                    // A TypeToken is used because generic erasure keeps Gson from seeing
                    // ArrayList<ClassNotes> otherwise.
                    Type listType = new TypeToken<ArrayList<ClassNotes>>() {
                    }.getType();

                    chatHistory = new Gson().fromJson(data, listType);


                } catch (JSONException e) {
                    // On a parse error, chatHistory stays the empty list from onPreExecute, so
                    // loadChatHistory shows nothing new.
                    e.printStackTrace();
                }
                loadChatHistory();
            } else {
                // A null response from the service call gives a generic error toast, and the list
                // stays empty.
                Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    // Posts the typed reply to the discussion
    private class ReplyChat extends AsyncTask<Void, Void, Void> {

        /**
         * Posts messageText to the discussion under DiscussionId and DisContent. The response is
         * only logged, and onPostExecute does nothing.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            NameValuePair threadIdParam = new BasicNameValuePair("DiscussionId",
                    threadId);
            NameValuePair messageParam = new BasicNameValuePair("DisContent",
                    messageText);
            nameValuePairs.add(threadIdParam);
            nameValuePairs.add(messageParam);
            String jsonStr = sh.makeServiceCall(Config.CLASS_REPLY_DISCUSSION,
                    2, nameValuePairs);
            Log.d("Response: ", " Chat reply > " + jsonStr);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }
    }

    /**
     * Asks the server to close the thread. isThreadClose is set only when the JSON response has
     * status "success", and an empty or invalid response leaves it false.
     */
    private class CloseThread extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... param) {
            ServiceHandler sh = new ServiceHandler();
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            NameValuePair threadIdParam = new BasicNameValuePair("threadId",
                    threadId);
            nameValuePairs.add(threadIdParam);
            String jsonStr = sh.makeServiceCall(Config.CLOSE_THREAD,
                    2, nameValuePairs);
            Log.d("Response :  ", "> CLOSE_THREAD " + jsonStr);
            if (!Util.isValueEmptyOrNull(jsonStr) && Util.isResponseValidJSON(jsonStr)) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    if (jsonObject.getString("status").equals("success")) {

                        isThreadClose = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            hideFields();
        }
    }


    // Attachment chooser and close discussion thread
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The attach item opens the same image/document chooser as sendAttachment, and closeThread
        // asks for confirmation first. Both cases fall through to super, which returns its own
        // result.
        switch (item.getItemId()) {
            case R.id.action_attach:
                AlertDialog.Builder builder = new AlertDialog.Builder(ClassNotesChatActivity.this);
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is kept in the alert field so that both the item listener and
                        // the Cancel button can dismiss it.
                        alert.dismiss();
                        switch (which) {
                            case 0:
                                break;
                            case 1:
                                // Index 1 is "Upload Document", which opens the document picker.
                                ClassNotesChatActivity.this.pickDocument();
                                break;
                        }
                    }
                };
                builder.setItems(new CharSequence[]
                                {"Upload/Capture Image", "Upload Document"},
                        dialogClickListener);
                builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alert.dismiss();
                    }
                });

                alert = builder.create();
                alert.show();
                break;
            case R.id.closeThread:
                showWarningPopup();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * SHOW ALERT DIALOG BOX WITH BUTTON CLICK CALLBACKS
     */
    public void showWarningPopup() {
        // Shows a yes/cancel dialog for closing the thread. Cancel just closes the dialog.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(R.string.closeThreadTitle)
                .setMessage(R.string.closeThread)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // CloseThread runs hideFields once the server has answered.
                        new CloseThread().execute();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the closed state each time the screen returns to the foreground.
        hideFields();
    }

    /**
     * Turns a URI into a file path. content: URIs are looked up through the media DATA column,
     * file: URIs give the absolute path only if the file exists, and other schemes give the URI's
     * path. The result is empty when a file: URI points at a missing file.
     */
    private String getFileNameByUri(Uri fileUri) {
        String fileName = "";

        if (fileUri.getScheme().toString().compareTo("content") == 0) {
            // Only the first row of the query result is read, and the cursor is closed right
            // after.
            Cursor cursor = getContentResolver().query(fileUri, new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();

            fileName = cursor.getString(column_index);
            cursor.close();
            try {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception ex) {
            }

        } else if (fileUri.getScheme().compareTo("file") == 0) {
            try {
                File file = new File(new URI(fileUri.toString()));
                if (file.exists()) fileName = file.getAbsolutePath();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            fileName = fileUri.getPath();
        }
        return fileName;
    }


    /**
     * Launches the camera for REQUEST_CODE_CAPTURE_IMAGE only when some app can handle the capture
     * intent.
     */
    public void captureImage() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(cameraIntent, REQUEST_CODE_CAPTURE_IMAGE);
        }
    }


    /**
     * Opens a picker for openable Word and PDF files with REQUEST_CODE_DOC.
     */
    public void pickDocument() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/msword", "application/pdf"});
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        startActivityForResult(intent, REQUEST_CODE_DOC);
    }


    /**
     * DECODE IMAGE FILE SCALED DOWN TO ABOUT 200x200
     */
    private Bitmap setPic(String mCurrentPhotoPath) {
        int targetW = 200;
        int targetH = 200;

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

        // Decode the image file into a scaled-down Bitmap
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        return bitmap;
    }

    /**
     * SHOW ATTACHMENT TYPE CHOOSER
     */
    public void sendAttachment() {

        AlertDialog.Builder builder = new AlertDialog.Builder(ClassNotesChatActivity.this);
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.dismiss();
                switch (which) {
                    case 0:
                        break;
                    case 1:
                        ClassNotesChatActivity.this.pickDocument();
                        break;
                }
            }
        };
        builder.setItems(new CharSequence[]
                        {"Upload/Capture Image", "Upload Document"},
                dialogClickListener);
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.dismiss();
            }
        });

        alert = builder.create();
        alert.show();

    }

    /**
     * Callback through which the adapter reports item taps. The type string selects gallery
     * preview or document viewing.
     */
    public interface onNotesChatItemClickListener {
        void onNotesChatItemClicked(ClassNotes item, String type);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true so the options menu can be displayed. No items are inflated into it here.
        return true;
    }

/**
 * Progress callback for ClassAlertDetailsFragment. Each show call builds a new non-cancelable
 * dialog into pDialog, replacing the old reference, and hide dismisses it only if it is showing.
 * onPause also clears it.
 */
private ClassAlertDetailsFragment.ProgressCallback progressCallback = new ClassAlertDetailsFragment.ProgressCallback() {
    @Override
    public void showProgressBar() {
        pDialog = new ProgressDialog(ClassNotesChatActivity.this);
        pDialog.setMessage(getString(R.string.please_wait));
        pDialog.setCancelable(false);
        pDialog.show();
    }

    @Override
    public void hideProgressBar() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }
};

}
