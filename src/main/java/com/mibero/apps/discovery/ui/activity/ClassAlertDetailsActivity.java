package com.mibero.apps.discovery.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.ui.fragments.ClassAlertDetailsFragment;

/**
 * Shows the alert of "EXTRA_CLASS_ALERT": hosts ClassAlertDetailsFragment, which reads the alert
 * from this intent and titles the toolbar, so the toolbar is the action bar before it is added.
 */
public class ClassAlertDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_alert_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new ClassAlertDetailsFragment()).commit();
        }
    }
}
