/*
 * Shows the stored school name and logo for a short fixed delay, then opens either the login
 * screen or the main screen. It reads the school id and name from the "myloginapp" preferences and
 * builds the logo address from the id. Picasso loads that logo over a bundled placeholder. A
 * Handler posts a Runnable that runs after SPLASH_TIME_OUT milliseconds. The Runnable checks the
 * stored username, starts LoginActivity when it is empty or MainActivity otherwise, and then
 * finishes this activity.
 */
package com.mibero.apps.discovery.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.mibero.apps.discovery.R;

public class SplashScreenActivity extends Activity {

    // Splash screen timer
    private static int SPLASH_TIME_OUT = 500;
    private ImageView imageView;
    private TextView mSchoolName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        imageView = (ImageView) findViewById(R.id.imgLogo);
        mSchoolName = (TextView)findViewById(R.id.schoolName);

        final SharedPreferences sharedPreferences = getSharedPreferences("myloginapp", Context.MODE_PRIVATE);

        String schoolId = sharedPreferences.getString("EXTRA_SCHOOL_ID", null);
        // Both lookups return null when nothing has been saved under their keys.
        String schoolName = sharedPreferences.getString("schoolName", null);

        // With no stored name, the TextView keeps whatever text the layout gives it.
        if(schoolName != null)
            mSchoolName.setText(schoolName);

        final String imagePath = "https://www.school-portal.example/images/"+schoolId+"/logo.jpg";

        if(imagePath != null){
            // The placeholder appears at once and stays in place until the download succeeds.
            Picasso.with(this)
                    .load(imagePath)
                    .placeholder(R.drawable.final_logo)
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            Picasso.with(getApplicationContext())
                                    .load(imagePath)
                                    .placeholder(R.drawable.final_logo);
                        }
                    });
        }

        // The Handler is created on the main thread, so run executes on the UI thread once the 500
        // ms delay has passed.
        new Handler().postDelayed(new Runnable() {

            /*
             * Showing splash screen with a timer. This will be useful when you
             * want to show case your app logo / company
             */

            @Override
            public void run() {


                // The "" default means a missing username counts as logged out and avoids a null
                // check before length().
                if (sharedPreferences.getString("username","").length() == 0){
                    Intent intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                // close this activity
                finish();
            }
        }, SPLASH_TIME_OUT);
    }

}
