/*
 * Shows one notes discussion thread as a chat list: it loads the history from the server, lets the
 * user post replies and lets the user close the thread. onCreate reads the thread id and subject
 * from the launching intent. When online, it starts GetChatHistory and then calls initControls, so
 * the adapter exists before the task's onPostExecute feeds messages through loadChatHistory and
 * displayMessage. A sent reply is shown locally at once while ReplyChat posts it in the background
 * through the shared messageText field. CloseThread sets isThreadClose after a successful server
 * reply, and hideFields, called on create, resume and after closing, then hides the input
 * controls.
 */
package com.mibero.apps.discovery.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.mibero.apps.discovery.adapter.NotesChatAdapter;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.config.UserType;
import com.mibero.apps.discovery.constant.AppConstants;
import com.mibero.apps.discovery.model.GallerySlider;
import com.mibero.apps.discovery.model.Notes;
import com.mibero.apps.discovery.network.ServiceHandler;
import com.mibero.apps.discovery.util.ConnectionDetector;
import com.mibero.apps.discovery.util.Util;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotesChatActivity extends AppCompatActivity {

    private final static int PICK_IMAGE_MULTIPLE = 0;
    private static int REQUEST_CODE_DOC = 1;
    /**
     * JSON key in the load response whose value holds the array of messages that Gson turns into
     * Notes objects.
     */
    private static final String SELECTION_DISCUSSION_DETAILS = "SelectedDiscussionDetails";
    private static final String TAG_MESSAGE_FROM = "msg_from";
    private static final String TAG_MESSAGE_SUBJECT = "message_subject";
    private static final String TAG_MESSAGE_BODY = "message_body";
    private static final String TAG_IMAGE_PATH = "image_path";
    private static final String TAG_DATE = "DATE";
    private static final String TAG_THREAD_ID = "thread_id";
    Menu menu;
    private static int REQUEST_CODE_CAPTURE_IMAGE = 2;
    SharedPreferences sharedPreferences;
    private ListView messagesContainer;
    private Button sendBtn, attchButton;
    private EditText messageET;
    private NotesChatAdapter adapter;
    /**
     * Replaced as a whole by GetChatHistory, both in onPreExecute and after parsing, so code
     * reading it should not keep a reference to an earlier list.
     */
    private ArrayList<Notes> chatHistory = new ArrayList<>();
    private JSONArray chatHistoryJson = null;
    /**
     * threadId comes from the THREAD_ID extra and is sent with every server call. messageText is
     * written on the UI thread just before ReplyChat runs and is read by that task in the
     * background.
     */
    private String threadId = "", messageText = "";
    private ProgressDialog pDialog;
    private String mStudentID, heading, mSchoolID, mUserType, mUserID;
    /**
     * Kept as a field so the item and Cancel listeners of the attach dialog can dismiss the dialog
     * they belong to.
     */
    private AlertDialog alert = null;
    private RelativeLayout container;
    LinearLayout lnrImages;
    private ArrayList<String> imagesPathList;
    TextView text;
    /**
     * Set to true only by CloseThread after the server answers with status success. hideFields
     * reads it.
     */
    private boolean isThreadClose = false;

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses any progress dialog that is still showing and drops the reference, so no
        // dialog stays attached to a window that is going into the background.
        if ((pDialog != null) && pDialog.isShowing())
            pDialog.dismiss();
        pDialog = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_mywall);
        Bundle bundle = getIntent().getExtras();
        // The subject extra becomes the toolbar title and is also passed on as NOTES_TITLE when
        // more images are added.
        heading = bundle.getString("MESSAGE_SUBJECT");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(heading);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sharedPreferences = getApplicationContext().getSharedPreferences("myloginapp", MODE_PRIVATE);
        mUserType = sharedPreferences.getString("usertype", null);
        mSchoolID = sharedPreferences.getString("EXTRA_SCHOOL_ID", "");
        mUserID = sharedPreferences.getString("user_id", "");
        chatHistory = new ArrayList<>();
        threadId = getIntent().getExtras().getString("THREAD_ID");
        container = (RelativeLayout) findViewById(R.id.container);
        messagesContainer = findViewById(R.id.messagesContainer);
        messageET = findViewById(R.id.messageEdit);
        text = findViewById(R.id.close_messgae);
        sendBtn = findViewById(R.id.chatSendButton);
        attchButton = findViewById(R.id.attchButton);
        // Parents get a read-only view. The input, the notice text and both buttons are made
        // INVISIBLE rather than GONE, so the layout keeps their space.
        if (mUserType != null && !"".equals(mUserType)) {
            if (mUserType.equalsIgnoreCase(UserType.Parent.getValue())) {
                messageET.setVisibility(View.INVISIBLE);
                text.setVisibility(View.INVISIBLE);
                sendBtn.setVisibility(View.INVISIBLE);
                attchButton.setVisibility(View.INVISIBLE);
            }
        }
        Intent intent = getIntent();
        String notificationValue = intent.getExtras().getString("keyName");
        try {
            // When offline only a toast is shown: no history is requested, the adapter is never
            // created and the send and attach buttons get no click listeners.
            if (!ConnectionDetector.isConnectingToInternet(getApplicationContext()))
                Toast.makeText(getApplicationContext(), "Check your internet Connection ", Toast.LENGTH_SHORT).show();
            else {
                // execute() runs onPreExecute synchronously, and onPostExecute is posted to the
                // main thread later, so initControls below always creates the adapter before the
                // history arrives.
                new GetChatHistory().execute();
                initControls();
                hideFields();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void hideFields() {
        // Nothing changes until the thread has been closed. Calling this repeatedly is harmless
        // because it only hides the send controls and shows the closed notice.
        if (isThreadClose) {
            sendBtn.setVisibility(View.INVISIBLE);
            messageET.setVisibility(View.INVISIBLE);
            text.setVisibility(View.VISIBLE);
            if (menu != null)
                menu.findItem(R.id.closeThread).setVisible(false);
        }
    }

    private void initControls() {
        // The adapter starts with its own empty list; messages reach it only through
        // displayMessage. The click listener decides how an attachment row opens.
        adapter = new NotesChatAdapter(NotesChatActivity.this, new ArrayList<Notes>(), mSchoolID, mUserID, onGalleryItemClickListener);
        messagesContainer.setAdapter(adapter);
        // At this point chatHistory is the empty list set by GetChatHistory.onPreExecute, so this
        // call adds nothing. The real history is added when the task finishes.
        loadChatHistory();
        RelativeLayout container = findViewById(R.id.container);
        attchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding attachments is handed to CreateNotesActivity in add-more mode, with the
                // thread id and title, instead of being uploaded from this screen.
                Intent i = new Intent(NotesChatActivity.this, CreateNotesActivity.class);
                i.putExtra("ADD_MORE_IMAGES", true);
                i.putExtra("DISC_ID", threadId);
                i.putExtra("NOTES_TITLE", heading);
                startActivity(i);
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                messageText = messageET.getText().toString();
                // Trimming first means a message of only spaces, such as "   ", counts as empty
                // and is silently ignored.
                messageText = messageText.trim();
                if (TextUtils.isEmpty(messageText)) {
                    return;
                }

                if (!ConnectionDetector.isConnectingToInternet(getApplicationContext()))
                    Toast.makeText(getApplicationContext(), "Check your internet Connection ", Toast.LENGTH_SHORT).show();
                else {
                    if (!messageText.isEmpty()) {
                        // The task is started before the local copy is built and reads messageText
                        // when it runs. The reply is shown at once whatever the server answers,
                        // because ReplyChat only logs the response.
                        new ReplyChat().execute();
                        Notes chatMessage = new Notes();
                        chatMessage.setDiscussion_desc(messageText);
                        DateFormat dateFormat = DateFormat.getDateTimeInstance();
                        Date date = new Date();
                        // The timestamp is the device's current time in the default locale's
                        // date-time style, not a time returned by the server.
                        chatMessage.setCreation_time(dateFormat.format(date));
                        chatMessage.setCreated_by(mUserID);
                        // Marking the local copy as the user's own lets the adapter draw it as a
                        // sent message, matching how loadChatHistory marks history rows by
                        // creator.
                        chatMessage.setMe(true);
                        messageET.setText("");
                        displayMessage(chatMessage);
                    } else
                        Toast.makeText(getApplicationContext(), "Enter proper message", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Appends one message, refreshes the list and scrolls to the bottom, so the newest entry is
     * visible after each call.
     */
    public void displayMessage(Notes message) {
        adapter.add(message);
        adapter.notifyDataSetChanged();
        scroll();
    }

    private void scroll() {
        // Selecting position count - 1 moves the list to the last row. For an empty list this is
        // -1.
        messagesContainer.setSelection(messagesContainer.getCount() - 1);
    }

    /**
     * Appends every entry of chatHistory to the adapter without clearing it first, so each call
     * adds the current list again after whatever is already shown.
     */
    private void loadChatHistory() {
        try {
            sharedPreferences = getSharedPreferences("myloginapp", MODE_PRIVATE);
            String current_user_id = sharedPreferences.getString("user_id", "");
            mStudentID = sharedPreferences.getString("EXTRA_STUDENT_ID", "");
            for (int i = 0; i < chatHistory.size(); i++) {
                Notes chatMessage = chatHistory.get(i);
                // A message counts as the user's own when its creator equals the stored user_id.
                // For example, with user_id "42", a message created by "42" is marked as sent by
                // the user and any other creator is marked as received. A null creator throws
                // here, and the catch below ends the loop at that message.
                if (chatMessage.getCreated_by().equals(current_user_id)) {
                    chatMessage.setMe(true);
                } else
                    chatMessage.setMe(false);
                displayMessage(chatMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class ReplyChat extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            List<NameValuePair> params = new ArrayList<>();
            // The reply endpoint expects the thread under DiscussionId and the text under
            // DisContent, unlike the load and close calls, which use other parameter names.
            NameValuePair threadIdParam = new BasicNameValuePair("DiscussionId", threadId);
            NameValuePair messageParam = new BasicNameValuePair("DisContent", messageText);
            params.add(threadIdParam);
            params.add(messageParam);
            String jsonStr = sh.makeServiceCall(Config.REPLY_DISCUSSION, 2, params);
            Log.d("Response: ", " Chat reply > " + jsonStr);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    public interface onNotesChatItemClickListener {
        void onNotesChatItemClicked(Notes notes, String type);
    }

    /**
     * Fetches the thread's messages off the UI thread and, in onPostExecute, parses them into
     * chatHistory before handing them to loadChatHistory.
     */
    private class GetChatHistory extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            chatHistory = new ArrayList<>();

        }

        @Override
        protected String doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            String jsonStr = "";
            List<NameValuePair> params = new ArrayList<>();
            NameValuePair discussionIdParam = new BasicNameValuePair("discussion_id",
                    threadId);
            params.add(discussionIdParam);
            jsonStr = sh.makeServiceCall(Config.LOAD_DISCUSSION, 2, params);
            // A background thread cannot show a Toast directly, so the failure message is posted
            // to the UI thread. The empty response is still returned and handled in onPostExecute.
            if (Util.isValueEmptyOrNull(jsonStr) && !Util.isResponseValidJSON(jsonStr)) {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Unable to load messages", Toast.LENGTH_LONG)
                                .show();
                    }
                });

            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An empty string passes this check. The JSONObject constructor then throws a
            // JSONException, which is caught, chatHistory stays the empty list and loadChatHistory
            // adds nothing.
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    // get() throws JSONException when the key is missing, which also leaves
                    // chatHistory empty.
                    String messageListJson = json.get(SELECTION_DISCUSSION_DETAILS).toString();

                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic type ArrayList<Notes>, so
                    // Gson builds Notes objects instead of plain maps.
                    Type type = new TypeToken<ArrayList<Notes>>() {
                    }.getType();


                    chatHistory = gson.fromJson(messageListJson, type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loadChatHistory();
            } else
                Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_attach:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                DialogInterface.OnClickListener itemListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alert.dismiss();
                        // Item 0, Upload/Capture Image, only closes the dialog. Item 1, Upload
                        // Document, opens the document picker.
                        if (which != 0) {
                            pickDocument();
                        }
                    }
                };
                builder.setItems(new CharSequence[]
                                {"Upload/Capture Image", "Upload Document"}, itemListener
                );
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
        // Both handled items still fall through to the superclass, which returns false for ids it
        // does not know.
        return super.onOptionsItemSelected(item);
    }

    public void showWarningPopup() {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(R.string.closeThreadTitle)
                .setMessage(R.string.closeThread)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The close request runs only after the user confirms. Cancel simply
                        // dismisses the dialog.
                        new CloseThread().execute();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private class CloseThread extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... urls) {
            ServiceHandler sh = new ServiceHandler();
            List<NameValuePair> params = new ArrayList<>();
            // The close endpoint takes the id under threadId, a different name from the load and
            // reply calls.
            NameValuePair threadIdParam = new BasicNameValuePair("threadId", threadId);
            params.add(threadIdParam);
            String jsonStr = sh.makeServiceCall(Config.CLOSE_THREAD, 2, params);
            Log.d("Response :  ", "> CLOSE_THREAD " + jsonStr);
            // The flag changes only for a non-empty, valid JSON reply whose status is exactly
            // success. Any other reply or a parse error leaves the thread shown as open.
            if (!Util.isValueEmptyOrNull(jsonStr) && Util.isResponseValidJSON(jsonStr)) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String status = jsonObject.getString("status");
                    if (status.equals("success"))
                        isThreadClose = true;

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the UI thread, so the views can be hidden here after the flag
            // was set in the background.
            hideFields();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the closed state each time the screen returns to the foreground, for example
        // after coming back from CreateNotesActivity.
        hideFields();
    }

    public void pickDocument() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/msword", "application/pdf"});
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_CODE_DOC);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Given to the adapter in initControls. A gallery item opens in the full-screen image preview,
     * and any other type is opened as an embedded document view.
     */
    private onNotesChatItemClickListener onGalleryItemClickListener = new onNotesChatItemClickListener() {
        @Override
        public void onNotesChatItemClicked(Notes notesPost, String type) {
            // START GalleryFullScreenPreviewActivity
            if (!ConnectionDetector.isConnectingToInternet(getApplicationContext())) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.no_network), Toast.LENGTH_LONG).show();
            } else if (type.equals("gallery")) {
                Intent intent = new Intent(getApplicationContext(),
                        GalleryFullScreenPreviewActivity.class);

                ArrayList<GallerySlider> gallerySliderList = new ArrayList<>();
                // The preview expects a list, so the single note is wrapped as a one-item gallery.
                // getCreator() is passed in two argument positions.
                GallerySlider gallerySlider = new GallerySlider(notesPost.getCreator(), notesPost.getCreation_time(), notesPost.getDiscussion_title(), notesPost.getDiscussion_desc(), notesPost.getCreator(), notesPost.getImage_path(), null);
                gallerySliderList.add(gallerySlider);
                intent.putExtra("GALLERY_LIST", gallerySliderList);
                intent.putExtra("SUB_PATH", "notes");
                intent.putExtra("SCHOOL_ID", mSchoolID);
                startActivity(intent);
                // END GalleryFullScreenPreviewActivity
            } else {
                // The document URL is the embed prefix, the attachment path, the school id and the
                // file path joined in that order. For example, school "S1" and file "doc.pdf" give
                // a URL ending in "S1/doc.pdf".
                String imageUrl = AppConstants.GOOGLE_EMBEDDED_URL + Config.NOTES_ATTACHMENT_VIEW + mSchoolID + "/" + notesPost.getImage_path();
                String title = notesPost.getDiscussion_title();

                Util.loadAttachmentInWebView(NotesChatActivity.this.getApplicationContext(), imageUrl, title);

            }


        }
    };
}
