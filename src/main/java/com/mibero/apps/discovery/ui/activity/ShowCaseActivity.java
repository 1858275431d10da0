/*
 * Shows a title, a subtitle and one button whose label and destination come from the launching
 * intent's extras, or from saved state after the activity is recreated. onCreate reads the four
 * values, then sets them on the views. onSaveInstanceState writes the same values back under the
 * same keys, so a rotation keeps them. Tapping the button calls hideShowCase, which picks the next
 * screen from the Redirection code and closes this one.
 */
package com.mibero.apps.discovery.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mibero.apps.discovery.R;

public class ShowCaseActivity extends AppCompatActivity {

private String Title;
private String SubTitle;
private Button openLoginPageBtn;
private String btnText,Redirection;
        @Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_showcase);
        openLoginPageBtn = (Button)findViewById(R.id.goToLoginPage);
        Intent i = getIntent();
        if (i != null)
        {
        // Extras are read only when both Title and SubTitle are present; BtnTitle and Redirection
        // are then taken as they are and are null when absent.
        if (i.hasExtra("Title") && i.hasExtra("SubTitle"))
        {
        Title = i.getStringExtra("Title");
        SubTitle = i.getStringExtra("SubTitle");
        btnText = i.getStringExtra("BtnTitle");
        Redirection = i.getStringExtra("Redirection");
        }
        }
        // This runs after the intent block, so when saved state holds Title and SubTitle its
        // values replace those from the intent.
        if (savedInstanceState != null && savedInstanceState.containsKey("Title") && savedInstanceState.containsKey("SubTitle"))
        {
        Title = savedInstanceState.getString("Title");
        SubTitle = savedInstanceState.getString("SubTitle");
        btnText = savedInstanceState.getString("BtnTitle");
        Redirection = savedInstanceState.getString("Redirection");
        }
        TextView titleTV = (TextView)findViewById(R.id.showcaseTitle);
        TextView subtitleTV = (TextView)findViewById(R.id.subTitle);

        titleTV.setText(Title);
        subtitleTV.setText(SubTitle);
        openLoginPageBtn.setText(btnText);
        openLoginPageBtn.setVisibility(View.VISIBLE);
        openLoginPageBtn.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        hideShowCase();
        }
        });
        }


    /**
     * Maps Redirection "1" to ResetPasswordActivity, "2" to LoginActivity and "3" to MainActivity
     * with "gcm" set to 0. Any other value, including null, goes to LoginActivity. Calling equals
     * on the constant keeps a null Redirection from throwing.
     */
    public void hideShowCase() {
        Intent in = null;
        if ("1".equals(Redirection))
        {
            in = new Intent(this, ResetPasswordActivity.class);
        }
        else if ("2".equals(Redirection))
        {
            in = new Intent(this, LoginActivity.class);
        }
        else if ("3".equals(Redirection))
        {
            in = new Intent(this,MainActivity.class);
            in.putExtra("gcm",0);
        }
        else
        {
            in = new Intent(this, LoginActivity.class);
        }
        startActivity(in);
        // Finishing removes this screen, so Back from the next screen does not return here.
        finish();
    }

@Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match the ones onCreate reads from savedInstanceState, or restored values come
        // back null.
        outState.putString("Title",Title);
        outState.putString("SubTitle",SubTitle);
        outState.putString("BtnTitle",btnText);
        outState.putString("Redirection",Redirection);
        super.onSaveInstanceState(outState);
        }

        }
