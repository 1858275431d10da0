/*
 * Shows the full details of one event in a scrolling screen of text fields. The event arrives as
 * JSON text in the intent extras, and Gson turns it into an Events object. initUI then fills one
 * TextView per field, and the web address is rendered as a tappable link.
 */
package com.mibero.apps.discovery.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.model.Events;

public class EventDetailActivity extends AppCompatActivity {

    private TextView eventName, eventDate, eventOwner, eventDescription, eventFees, eventAddress, eventContactNo, eventWebUrl, eventEmailID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Both extras come from getExtras(), so the launching intent must carry a bundle with
        // them; EVENT_OBJECT holds the whole event as JSON text.
        String eventSubject = getIntent().getExtras().getString("EVENT_SUBJECT");
        String event = getIntent().getExtras().getString("EVENT_OBJECT");

        Log.d(" playerList : ", " Event details > " + event);

        // The title is set before setSupportActionBar, so the toolbar becomes the action bar
        // already showing the event subject.
        toolbar.setTitle(eventSubject);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow only finishes this activity, returning to whatever screen started it
        // instead of navigating to a declared parent.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Gson gson = new Gson();

        // Gson matches JSON keys to Events field names, so a key spelled differently in the JSON
        // is simply left unset.
        Events events = gson.fromJson(event, Events.class);

        initUI(events);
    }

    /**
     * Must run after setContentView, because every view is looked up by id in the inflated layout;
     * each text gets a trailing newline.
     */
    private void initUI(Events events) {

        eventName = (TextView) findViewById(R.id.eventName);
        eventDate = (TextView) findViewById(R.id.eventDate);
        eventOwner = (TextView) findViewById(R.id.eventOwner);
        eventDescription = (TextView) findViewById(R.id.eventDescription);
        eventFees = (TextView) findViewById(R.id.eventFees);
        eventAddress = (TextView) findViewById(R.id.eventAddress);
        eventContactNo = (TextView) findViewById(R.id.eventContactNo);
        eventWebUrl = (TextView) findViewById(R.id.eventWebUrl);
        eventEmailID = (TextView) findViewById(R.id.eventEmailID);

        eventName.setText(events.getEvent_name() + "\n");
        // For example, a start of "1 May" and an end of "3 May" give "From : 1 May To 3 May".
        eventDate.setText("From : "+events.getEvent_start_date() + " To " + events.getEvent_end_date() + "\n");
        eventOwner.setText(events.getEvent_owner() + "\n");
        eventDescription.setText(events.getEvent_desc() + "\n");
        eventFees.setText(events.getEvent_fee() + "\n");
        // The four address lines are joined in order with ", "; the contact line below joins four
        // phone numbers the same way.
        eventAddress.setText(events.getAddr_line1() + ", " + events.getAddr_line2() + ", " +  events.getAddr_line3() + ", " +  events.getAddr_line4() + "\n");
        eventContactNo.setText(events.getTelephone1() + ", " + events.getTelephone2() + ", " + events.getTelephone3() + ", " + events.getTelephone4()+ "\n");
        eventEmailID.setText(events.getEmail1()  + "\n");
        // The URL is both the link target and its visible text; Html.fromHtml yields a
        // span-bearing CharSequence, and TextUtils.concat keeps those spans while appending the
        // newline.
        eventWebUrl.setText(TextUtils.concat(Html.fromHtml("<a href=\"" + events.getWeb_url() + "\">" + events.getWeb_url() + "</a> "), "\n"));
        // Without LinkMovementMethod the link is drawn but taps on it do nothing.
        eventWebUrl.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
