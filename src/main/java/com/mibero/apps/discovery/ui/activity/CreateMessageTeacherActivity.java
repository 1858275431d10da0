/*
 * Lets a logged-in user write a message to teachers, or to parents of chosen students in a class,
 * and post it to the server, with an optional single document attachment. onCreate wires four
 * dropdowns. The send-to choice switches which layout sections show and fetches teachers. The
 * first class selection starts a one-time class list fetch, and later selections refetch students.
 * Fields such as selectedSendTo, msg, the name-to-id maps and the category lists carry state
 * between the listeners, the background tasks and getMessageData. Publish validates the form, then
 * either posts text through messageCreation or hands the fields to an upload task when an
 * attachment flag is set.
 */
package com.mibero.apps.discovery.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.model.CreateMessage;
import com.mibero.apps.discovery.model.User;
import com.mibero.apps.discovery.network.ServiceHandler;
import com.mibero.apps.discovery.ui.custom.layout.MultiSelectionSpinner;
import com.mibero.apps.discovery.util.ConnectionDetector;
import com.mibero.apps.discovery.util.DateValidater;
import com.mibero.apps.discovery.util.ImageFilePath;
import com.mibero.apps.discovery.util.ImageFileUpload;
import com.mibero.apps.discovery.util.NotesDocumentUpload;
import com.mibero.apps.discovery.util.Util;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateMessageTeacherActivity extends AppCompatActivity {


    /**
     * Maps a student display name "first last" to its student_id. GetStudentList fills it and
     * getIdFromName reads it for Parent messages. If two students share a name, the later put
     * overwrites, so both resolve to one id.
     */
    private Map<String, String> studentCategoriesMap = new HashMap<String, String>();
    private MultiSelectionSpinner studentList;
    private Spinner classList;
    private List<String> classCategories;
    /**
     * Holds the picked document path. onActivityResult replaces it with a fresh one-element list
     * on each successful pick.
     */
    private List<String> listOfPath;
    private EditText messageDescription;
    private EditText messageSubject;
    private List<String> studentCategories;
    private List<String> teacherCategories;
    private Button publish;
    private Button discard;
    /**
     * The three flags route publish: if any is true, the message goes through
     * messageCreationTeacherWithAttachment instead of messageCreation.
     */
    private boolean gallaryImage = false;
    private boolean capturedImage = false;
    private boolean imageDocument = false;
    private static int REQUEST_CODE_CAPTURE_IMAGE = 2;
    private static int REQUEST_CODE_IMAGE;
    private static int REQUEST_CODE_DOC = 1;
    /**
     * Kept as a field so the item and Cancel listeners can dismiss the dialog that the builder
     * creates.
     */
    private AlertDialog alert = null;
    private LinearLayout linearLayout;
    private List<Bitmap> bitmapList;
    private ProgressDialog pDialog;
    private SharedPreferences sharedPreferences = null;
    private String mUserID;
    /**
     * Set in getMessageData and reused as the subject of the notification request after the
     * message is created.
     */
    String messageText = null;
    /**
     * Carries the selected class text and the recipient string (picked names or a prompt sentinel)
     * from the listeners to publish and getMessageData.
     */
    private CreateMessage msg = new CreateMessage();
    /**
     * Starts equal to the dropdown's placeholder entry, so publish rejects the form until Teacher
     * or Parent is picked.
     */
    private String selectedSendTo = "Select Send To";
    private String selectedClass;
    private String selectedTeacher;
    ArrayAdapter<String> dataAdapter;
    ArrayAdapter<String> teacherListdataAdapter;
    /**
     * Filled by GetTeacherList. The map sends a teacher's full name to the user_name that
     * getIdFromName sends as the recipient id.
     */
    private List<User> teacherResponseList = new ArrayList<User>();
    private Map<String, String> teacherResponseMap = new HashMap<String, String>();
    private Spinner sendToDropdownList;
    private MultiSelectionSpinner teacherList;
    private List<String> sendToCategories;
    LinearLayout LinearLayoutToTeacher;
    LinearLayout LinearLayoutTo;
    LinearLayout LinearLayoutClass;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_message);

        // Get user id saved at login
        sharedPreferences = getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
        mUserID = sharedPreferences.getString("EXTRA_STUDENT_ID", "");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        linearLayout = (LinearLayout) findViewById(R.id.imagesLayout);
        LinearLayoutToTeacher=(LinearLayout)findViewById(R.id.LinearLayoutToTeacher);
        LinearLayoutTo=(LinearLayout)findViewById(R.id.LinearLayoutTo);
        LinearLayoutClass=(LinearLayout)findViewById(R.id.LinearLayoutClass);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Toolbar back closes this screen without starting MainActivity, unlike the Discard
        // button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        publish = (Button) findViewById(R.id.button_publish);
        discard = (Button) findViewById(R.id.button_discard);
        messageDescription = (EditText) findViewById(R.id.messageDescription);
        messageSubject = (EditText) findViewById(R.id.messageSubject);
        classList = (Spinner) findViewById(R.id.classDiv);
        teacherList = (MultiSelectionSpinner) findViewById(R.id.teacherTo);
        studentList = (MultiSelectionSpinner) findViewById(R.id.classStudents);
        sendToDropdownList = (Spinner) findViewById(R.id.sendToDropdown);


        classCategories = new ArrayList<String>();
        studentCategories = new ArrayList<String>();
        sendToCategories = new ArrayList<String>();
        teacherCategories = new ArrayList<String>();

        // The placeholder is position 0, and the spinner selects it at first layout. That fires
        // onItemSelected, which is what launches the class list task.
        classCategories.add("Select a class");

        // Listeners and publish compare these strings by value, so their text must stay in step
        // with those checks.
        sendToCategories.add("Select Send To");
        sendToCategories.add("Teacher");
        sendToCategories.add("Parent");

        // Creating adapter for spinner
        dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, classCategories);
        // Declared final because the class listener's anonymous class captures it to refresh it
        // after clearing students.
        final ArrayAdapter<String> studDataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                studentCategories);

        ArrayAdapter<String> sendToAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                sendToCategories);

         teacherListdataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                teacherCategories);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        teacherListdataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        studDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sendToAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        // An AsyncTask runs at most once, so one instance is kept and its status is checked. The
        // class list is therefore fetched once per activity instance.
        final GetClassListMessage classListTask = new GetClassListMessage();

        sendToDropdownList.setAdapter(sendToAdapter);
        classList.setAdapter(dataAdapter);


        // Listener if any selection is made in dropdown
        sendToDropdownList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @SuppressWarnings("unused")
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Selecting the placeholder matches neither branch and leaves the section
                // visibility as it was.
                selectedSendTo = (String) parent.getItemAtPosition(pos);
                if (selectedSendTo.equals("Parent"))
                {
                    LinearLayoutToTeacher.setVisibility(View.GONE);
                    LinearLayoutTo.setVisibility(View.VISIBLE);
                    LinearLayoutClass.setVisibility(View.VISIBLE);
                }
                else if (selectedSendTo.equals("Teacher")){

                    LinearLayoutToTeacher.setVisibility(View.VISIBLE);
                    LinearLayoutTo.setVisibility(View.GONE);
                    LinearLayoutClass.setVisibility(View.GONE);
                    // The teacher list is requested each time Teacher is selected
                    new GetTeacherList().execute();

                }



            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Listener if any selection is made in dropdown
        classList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @SuppressWarnings("unused")
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Even the placeholder text is stored as the class, but a student fetch is skipped
                // for it.
                selectedClass = (String) parent.getItemAtPosition(pos);
                msg.setClassesList(selectedClass);
                // PENDING happens on the first selection and runs the class fetch. While the fetch
                // is RUNNING, selections do nothing. Once it is FINISHED, each real class
                // selection reloads students.
                if (classListTask.getStatus() == AsyncTask.Status.PENDING) {
                    classListTask.execute();
                } else if (classListTask.getStatus() == AsyncTask.Status.FINISHED) {
                    // Cleared first because GetStudentList appends to studentCategories rather
                    // than replacing it.
                    studentCategories.clear();
                    studDataAdapter.notifyDataSetChanged();
                    if (!selectedClass.equals("Select a class")) {
                        new GetStudentList().execute();
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Publish Button functionality
        publish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The connectivity check comes before any form validation.
                if (!ConnectionDetector.isConnectingToInternet(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_SHORT).show();
                } else {
                    // The picked recipients, or the prompt of their list while none is picked
                    MultiSelectionSpinner recipients = "Teacher".equals(selectedSendTo) ? teacherList : studentList;
                    // The prompt strings act as sentinels that the checks below compare against,
                    // which is how an empty selection is rejected.
                    msg.setStudentList(!recipients.getSeletectedList().isEmpty() ? recipients.getSelectedItemsAsString()
                            : recipients == teacherList ? "Select teacher" : "Select student name");
                    // Checks run in this order: send-to, three combinations of empty subject or
                    // description, subject length, recipients, then attachment routing. Only the
                    // first failing check shows a toast.
                    if (selectedSendTo.equals("Select Send To")) {
                        Toast.makeText(getBaseContext(), "Select Send To", Toast.LENGTH_LONG).show();
                    } else if (messageSubject.getText().toString().trim().isEmpty() && !messageDescription.getText().toString().trim().isEmpty()) {
                        Toast.makeText(messageSubject.getContext(), "Please enter subject ", Toast.LENGTH_LONG).show();
                    } else if (!messageSubject.getText().toString().trim().isEmpty() && messageDescription.getText().toString().trim().isEmpty()) {
                        Toast.makeText(messageDescription.getContext(), "Please enter description ", Toast.LENGTH_LONG).show();
                    } else if (messageSubject.getText().toString().trim().isEmpty() && messageDescription.getText().toString().trim().isEmpty()) {
                        Toast.makeText(messageDescription.getContext(), "Please enter all values ", Toast.LENGTH_LONG).show();
                    } else if (!DateValidater.checkTitleLength(messageSubject.getText().toString())) {
                        Toast.makeText(getBaseContext(), "Subject length should be between 3 to 100", Toast.LENGTH_SHORT).show();
                    } else if (msg.getStudentList() != null && msg.getStudentList().equals("Select teacher")) {
                        Toast.makeText(getBaseContext(), "Select Teacher", Toast.LENGTH_SHORT).show();
                    } else if (msg.getStudentList() != null && msg.getStudentList().equals("Select student name")) {
                        Toast.makeText(getBaseContext(), "Select Student name", Toast.LENGTH_SHORT).show();
                    } else if (gallaryImage == true || imageDocument == true || capturedImage == true) {
                        messageCreationTeacherWithAttachment();
                    } else {
                        messageCreation pm = new messageCreation();
                        pm.execute();
                    }
                }
            }
        });

        // Discard button functionality
        discard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Discard starts MainActivity and finishes this activity, so the draft is dropped.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notes, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the attach item is handled here, and the call still falls through to super.
        if (item.getItemId() == R.id.action_attach) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CreateMessageTeacherActivity.this);

            // Dialog popup with image and document options
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alert.dismiss();
                    // uploading single document from device
                    if (which != 0) {
                        pickDocument();
                    }
                }
            };
            builder.setItems(new CharSequence[]{"Upload/Capture Image", "Upload Document"}, listener);
            builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                    alert.dismiss();
                }
            });
            alert = builder.create();
            alert.show();
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Turns a picked Uri into a file path string. It returns "" when the path cannot be resolved,
     * and that empty string is still added as an attachment path.
     */
    private String getFileNameByUri(Uri uri) {
        String fileName = "";
        // For content URIs the file path is the MediaStore DATA column when the provider has a
        // readable one, else a copy in the cache; it stays empty if the item cannot be read.
        if (uri.getScheme().toString().compareTo("content") == 0) {
            String path = ImageFilePath.getPath(this, uri);
            if (path != null) {
                fileName = path;
            }
        } else if (uri.getScheme().compareTo("file") == 0) {
            try {
                File file = new File(new URI(uri.toString()));

                if (file.exists()) {
                    fileName = file.getAbsolutePath();
                }

            } catch (URISyntaxException e) {
                // A malformed URI is only logged and the result stays "".
                e.printStackTrace();
            }
        } else {
            // Any other scheme falls back to the Uri's raw path component.
            fileName = uri.getPath();
        }
        return fileName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        // A cancelled picker leaves the flags and listOfPath unchanged.
        if (resultCode == RESULT_OK) {
            // Reset before the request code check, so a successful result for any other request
            // code clears the document flag.
            imageDocument = false;

            // adding document path
            if (requestCode == REQUEST_CODE_DOC) {
                imageDocument = true;
                // The picked Uri is read from the result intent's data.
                Uri selectedFileUri = data.getData();
                // A new list each time means only the latest pick is sent. Picking twice sends the
                // second document.
                listOfPath = new ArrayList<String>();

                String selectedFilePath = getFileNameByUri(selectedFileUri);

                listOfPath.add(selectedFilePath);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    // Converting name to id's
    private String getIdFromName(Map<String, String> nameToIdMap, List<String> nameList) {

        // Joins the ids for the names with commas. Names ["Ann Lee","Bo Ng"] with map {Ann Lee→12,
        // Bo Ng→7} give "12,7". A name missing from the map appends the text "null".
        StringBuilder studIds = new StringBuilder();
        for (String studName : nameList) {
            studIds.append(nameToIdMap.get(studName));
            studIds.append(",");
        }

        // Cuts the trailing comma, which needs at least one name. An empty list would make the end
        // index -1 and throw, but publish first requires a selection.
        return studIds.substring(0, studIds.length() - 1);
    }

    // Upload document
    public void pickDocument() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any type, narrowed to Word and PDF files by EXTRA_MIME_TYPES.
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/msword", "application/pdf"});
        // CATEGORY_OPENABLE asks only for Uris that can be opened as streams.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The result comes back through onActivityResult under REQUEST_CODE_DOC.
        startActivityForResult(intent, REQUEST_CODE_DOC);
    }


    // Builds the form fields of the message
    private List<NameValuePair> getMessageData() {
        // The subject is stored in a field because messageCreation needs it for the notification
        // request after this method returns.
        messageText = messageSubject.getText().toString();
        List<NameValuePair> nameValuePairs = new ArrayList<>();

        // Parent sends student ids, the selected class and type "P". Any other send-to sends
        // teacher user_names in the same DropStudent field, an empty class name and type "T".
        if (selectedSendTo.equals("Parent")) {
            NameValuePair dropStudent = new BasicNameValuePair("DropStudent", getIdFromName(studentCategoriesMap, studentList.getSeletectedList()));
            NameValuePair subject = new BasicNameValuePair("Subject", messageText);
            NameValuePair postContent = new BasicNameValuePair("Content", messageDescription.getText().toString());
            NameValuePair pushNotification = new BasicNameValuePair("value", "Submit");
            // The class entries are class_id values, so this sends the selected id, or the
            // placeholder text if no class is picked.
            NameValuePair pushNotificationClassName = new BasicNameValuePair("dropClassName", msg.getClassesList());
            NameValuePair user_post_type = new BasicNameValuePair("post_user_type", "P");
            nameValuePairs.add(dropStudent);
            nameValuePairs.add(subject);
            nameValuePairs.add(postContent);
            nameValuePairs.add(pushNotification);
            nameValuePairs.add(pushNotificationClassName);
            nameValuePairs.add(user_post_type);
        } else {

            NameValuePair dropStudent = new BasicNameValuePair("DropStudent", getIdFromName(teacherResponseMap, teacherList.getSeletectedList()));
            NameValuePair subject = new BasicNameValuePair("Subject", messageText);
            NameValuePair postContent = new BasicNameValuePair("Content", messageDescription.getText().toString());
            NameValuePair pushNotification = new BasicNameValuePair("value", "Submit");
            NameValuePair pushNotificationClassName = new BasicNameValuePair("dropClassName", "");
            NameValuePair user_post_type = new BasicNameValuePair("post_user_type", "T");
            nameValuePairs.add(dropStudent);
            nameValuePairs.add(subject);
            nameValuePairs.add(postContent);
            nameValuePairs.add(pushNotification);
            nameValuePairs.add(pushNotificationClassName);
            nameValuePairs.add(user_post_type);
        }

        return nameValuePairs;
    }

    // messageCreationTeacher web service if attachment is present

    public void messageCreationTeacherWithAttachment() {
        // Uses the same fields as a text-only message, plus CreationType and the multipart field
        // name for the files.
        List<NameValuePair> nameValuePairs = getMessageData();

        NameValuePair creationType = new BasicNameValuePair("CreationType", "teacherMessageFile");

        NameValuePair filePart = new BasicNameValuePair("teacherMessageFile", "teacherMessageFile[]");
        nameValuePairs.add(creationType);
        nameValuePairs.add(filePart);

        // The first true flag wins, in the order captured, gallery, then document. Only image
        // uploads get bitmapList.
        if (capturedImage) {
            ImageFileUpload iUpload = new ImageFileUpload(this, nameValuePairs, bitmapList, listOfPath,
                    Config.MESSAGE_ATTACHMENT);
            iUpload.execute();
        } else if (gallaryImage) {
            ImageFileUpload iUpload = new ImageFileUpload(this, nameValuePairs, bitmapList, listOfPath,
                    Config.MESSAGE_ATTACHMENT);
            iUpload.execute();
        } else if (imageDocument) {
            NotesDocumentUpload dUpload = new NotesDocumentUpload(this, nameValuePairs, listOfPath,
                    Config.MESSAGE_ATTACHMENT);
            dUpload.setReloadFlag(true);
            dUpload.execute();
        }
    }

    private class GetStudentList extends AsyncTask<Void, Void, List<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(CreateMessageTeacherActivity.this);
            pDialog.setMessage(getString(R.string.please_wait));
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected List<String> doInBackground(Void... arg0) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();
            String url = null;
            // Parent posts the selected ClassId to STUDENT_LIST. Any other send-to posts no fields
            // to LIST_STAFF. Both responses are parsed from the studentListNames array.
            if ("Parent".equals(selectedSendTo)) {
                NameValuePair classNameValuePair = new BasicNameValuePair("ClassId", msg.getClassesList());
                url = Config.STUDENT_LIST;
                nameValuePairs.add(classNameValuePair);
            } else {
                url = Config.LIST_STAFF;
            }

            // 2 = POST
            String jsonStr = sh.makeServiceCall(url, 2, nameValuePairs);

            // An empty or invalid response skips parsing, and the list is still returned
            // unchanged.
            if (!Util.isValueEmptyOrNull(jsonStr) && Util.isResponseValidJSON(jsonStr)) {

                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray studentsListArray = jsonObj.getJSONArray("studentListNames");

                    // looping through All data
                    for (int i = 0; i < studentsListArray.length(); i++) {
                        JSONObject studentObj = studentsListArray.getJSONObject(i);

                        // First "Ann" and last "Lee" give "Ann Lee". This exact string is both the
                        // shown item and the map key, so getIdFromName depends on the two
                        // matching.
                        String studentName = studentObj.get("first_name").toString() + " " + studentObj.get("last_name").toString();
                        studentCategories.add(studentName);
                        //Converting the Student Name to UserId to corresponding Map class
                        studentCategoriesMap.put(studentName, studentObj.get("student_id").toString());
                    }
                } catch (JSONException e) {
                    // A malformed entry stops the loop, and names added before it stay in the
                    // list.
                    Crashlytics.logException(e);
                }
            }
            // Returns the shared field itself, so the spinner gets the same list object that the
            // class listener later clears.
            return studentCategories;
        }

        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);

            studentList.setItems(result, "Select Student Name");

            // The Handler is created on the main thread in onPostExecute and dismisses the dialog
            // after 1000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pDialog.dismiss();
                }
            }, 1000);
        }
    }

    private class GetClassListMessage extends AsyncTask<Void, Void, List<String>> {

        @Override
        protected List<String> doInBackground(Void... arg0) {

            // Class ids are collected here and merged into classCategories in onPostExecute.
            List<String> classIds = new ArrayList<String>();

            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();
            // 1 = GET
            String jsonStr = sh.makeServiceCall(Config.LIST_CLASS, 1);

            // A successful response is cached in preferences. If the fetch fails, the last cached
            // list is used instead.
            if (jsonStr != null && Util.isResponseValidJSON(jsonStr)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("classList", jsonStr);
                //commit to storage
                editor.commit();
            }

            // The default holds an empty array, so a first run with no response leaves only the
            // placeholder in the spinner.
            String classListJSON = sharedPreferences.getString("classList", "{\"classListNames\":[]}");

            try {
                JSONObject jsonObj;
                jsonObj = new JSONObject(classListJSON);
                JSONArray classListArray = jsonObj.getJSONArray("classListNames");

                for (int i = 0; i < classListArray.length(); i++) {
                    JSONObject classObj = classListArray.getJSONObject(i);
                    // The class_id values become the spinner entries and are later sent as ClassId
                    // to STUDENT_LIST.
                    classIds.add(classObj.get("class_id").toString());
                }
            } catch (JSONException e) {
                Crashlytics.logException(e);
            }

            return classIds;
        }

        @Override
        protected void onPostExecute(List<String> result) {
            // Entries are appended after the placeholder, for example ["Select a class","4","5"].
            for (String classId : result) {
                classCategories.add(classId);
            }

            dataAdapter.notifyDataSetChanged();
        }
    }


    //messageCreationTeacher web service if attachment not present
    private class messageCreation extends AsyncTask<Void, Void, Void> {

        /**
         * This overrides AsyncTask.onPreExecute even without the annotation. The dialog goes into
         * the shared pDialog field.
         */
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(CreateMessageTeacherActivity.this);
            pDialog.setMessage("Creating message...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            List<NameValuePair> nameValuePairs = getMessageData();
            ServiceHandler sh = new ServiceHandler();
            // 2 = POST
            String jsonStr = sh.makeServiceCall(Config.CREATE_MESSAGE, 2, nameValuePairs);

            if (!Util.isValueEmptyOrNull(jsonStr) && Util.isResponseValidJSON(jsonStr)) {

                JSONObject jsonObj = null;
                String threadId = null;
                String messageID = null;
                // The body is scanned for the text "success" anywhere before being parsed.
                if (jsonStr.contains("success")) {


                    try {
                        jsonObj = new JSONObject(jsonStr);
                        // If either key is missing, the exception is logged, the ids not yet read
                        // stay null, and the notification request below is still sent.
                        messageID = jsonObj.getString("message_id");
                        threadId = jsonObj.getString("thread_id");


                    } catch (JSONException e) {
                        Crashlytics.logException(e);
                    }

                    // GCM notification for the created thread
                    List<NameValuePair> nameValuePairsGCM = new ArrayList<NameValuePair>();
                    NameValuePair thread = new BasicNameValuePair("threadId", threadId);
                    NameValuePair txDescription = new BasicNameValuePair("subject", messageText);
                    NameValuePair messageReceivedId = new BasicNameValuePair("messageId", messageID);
                    nameValuePairsGCM.add(thread);
                    nameValuePairsGCM.add(txDescription);
                    nameValuePairsGCM.add(messageReceivedId);
                    // Sent as a second POST on the same handler, and its response is not read.
                    sh.makeServiceCall(Config.GCM_MESSAGE, 2, nameValuePairsGCM);
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
                // doInBackground runs off the main thread, so the toast is posted with
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Unable to create message", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // After one second, the dialog closes and MainActivity opens whether or not creation
            // succeeded. This activity is not finished here.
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

    //Aysntask class for Getting the teacher Name and adding it to the field
    private class GetTeacherList extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            ServiceHandler sh = new ServiceHandler();
            // 1 = GET
            return sh.makeServiceCall(Config.TEACHER_LIST, 1);
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null) {
                JSONArray jsonArray = null;
                try {
                    // Expects a top-level JSON array, which Gson maps to User objects. On a parse
                    // error, teacherResponseList keeps its earlier contents and the loop below
                    // adds those entries again.
                    jsonArray = new JSONArray(result);
                    Type responseType = new TypeToken<ArrayList<User>>() {
                    }.getType();
                    Gson gson = new Gson();
                    teacherResponseList = gson.fromJson(jsonArray.toString(), responseType);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Appends without clearing, so the spinner and map grow with each fetch.
                for (User user : teacherResponseList) {
                    teacherCategories.add(user.getFull_name());
                    teacherResponseMap.put(user.getFull_name(), user.getUser_name());
                }


                // The prompt passed here differs from the "Select teacher" sentinel that publish
                // compares against.
                teacherList.setItems(teacherCategories, "Select a teacher");
            }
        }
    }


}
