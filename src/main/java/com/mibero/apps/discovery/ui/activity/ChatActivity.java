package com.mibero.apps.discovery.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.adapter.ChatAdapter;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.model.ChatMessage;
import com.mibero.apps.discovery.network.ServiceHandler;
import com.mibero.apps.discovery.util.ConnectionDetector;
import com.mibero.apps.discovery.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The conversation of one message thread (THREAD_ID, titled MESSAGE_SUBJECT): its messages in
 * order, the user's own on the right, and a reply field. A teacher or admin may close the thread
 * from the menu; a closed thread takes no more replies.
 */
public class ChatActivity extends AppCompatActivity {

    private static final String SELECTED_MESSAGE_DETAILS = "SelectedMessageDetails";
    private static final String TAG_THREAD_CLOSED = "closed";
    private static final String TAG_MESSAGE_FROM = "msg_from";
    private static final String TAG_MESSAGE_BODY = "message_body";
    private static final String TAG_IMAGE_PATH = "image_path";
    private static final String TAG_DATE = "DATE";
    private ListView messagesContainer;
    private Button sendBtn;
    private EditText messageET;
    private TextView text;
    private ChatAdapter adapter;
    private String threadId, mUserID, mUserType;
    private boolean isThreadClose = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_mywall);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("MESSAGE_SUBJECT"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SharedPreferences sharedPreferences = getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
        mUserID = sharedPreferences.getString("user_id", "");
        mUserType = sharedPreferences.getString("usertype", null);
        threadId = getIntent().getStringExtra("THREAD_ID");
        messagesContainer = findViewById(R.id.messagesContainer);
        messageET = findViewById(R.id.messageEdit);
        text = findViewById(R.id.close_messgae);
        sendBtn = findViewById(R.id.chatSendButton);
        findViewById(R.id.attchButton).setVisibility(View.GONE);
        adapter = new ChatAdapter(this, new ArrayList<ChatMessage>());
        messagesContainer.setAdapter(adapter);

        sendBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String messageText = messageET.getText().toString().trim();
                if (TextUtils.isEmpty(messageText)) {
                    return;
                }
                if (!ConnectionDetector.isConnectingToInternet(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), Config.NETWORK_CONNECTION, Toast.LENGTH_SHORT).show();
                } else {
                    new ReplyChat(messageText).execute();
                    messageET.setText("");
                    displayMessage(new ChatMessage(true, messageText, "",
                            Util.notesFormatStringDate(String.valueOf(System.currentTimeMillis()))));
                }
            }
        });

        if (!ConnectionDetector.isConnectingToInternet(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), Config.NETWORK_CONNECTION, Toast.LENGTH_SHORT).show();
        } else {
            new GetChatHistory().execute();
        }
    }

    private void displayMessage(ChatMessage message) {
        adapter.add(message);
        adapter.notifyDataSetChanged();
        messagesContainer.setSelection(messagesContainer.getCount() - 1);
    }

    /** Takes the reply field away from a closed thread, and the close item with it. */
    private void hideFields() {
        if (isThreadClose) {
            sendBtn.setVisibility(View.GONE);
            messageET.setVisibility(View.GONE);
            text.setVisibility(View.VISIBLE);
            invalidateOptionsMenu();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (Util.identifyUserType(mUserType) && !isThreadClose) {
            getMenuInflater().inflate(R.menu.menu_chat, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.closeThread) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.closeThreadTitle)
                    .setMessage(R.string.closeThread)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            new CloseThread().execute();
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private List<NameValuePair> threadParams() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("threadId", threadId));
        return params;
    }

    private class GetChatHistory extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... arg0) {
            return new ServiceHandler().makeServiceCall(Config.MY_WALL_MESSAGE_DETAILS_URL, 2, threadParams());
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject json = new JSONObject(result);
                isThreadClose = json.optBoolean(TAG_THREAD_CLOSED);
                JSONArray messages = json.getJSONArray(SELECTED_MESSAGE_DETAILS);
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject message = messages.getJSONObject(i);
                    displayMessage(new ChatMessage(mUserID.equals(message.getString(TAG_MESSAGE_FROM)),
                            message.getString(TAG_MESSAGE_BODY), message.getString(TAG_IMAGE_PATH),
                            Util.notesFormatStringDate(message.getString(TAG_DATE))));
                }
                hideFields();
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), "Unable to load messages", Toast.LENGTH_LONG).show();
            }
        }
    }

    private class ReplyChat extends AsyncTask<Void, Void, Void> {
        private final String messageText;

        ReplyChat(String messageText) {
            this.messageText = messageText;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            List<NameValuePair> params = threadParams();
            params.add(new BasicNameValuePair("Content", messageText));
            String jsonStr = new ServiceHandler().makeServiceCall(Config.MY_WALL_QUICK_REPLY_URL, 2, params);
            Log.d("Response: ", " Chat reply > " + jsonStr);
            return null;
        }
    }

    private class CloseThread extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... arg0) {
            return new ServiceHandler().makeServiceCall(Config.CLOSE_THREAD, 2, threadParams());
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            try {
                isThreadClose = "success".equals(new JSONObject(jsonStr).getString("status"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (isThreadClose) {
                hideFields();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            }
        }
    }
}
