/*
 * Displays the page named by the "urlToLoad" extra in a WebView with JavaScript enabled, under a
 * toolbar titled from the optional "blogTitle" extra. The toolbar's up arrow finishes the
 * activity. The inner WebViewClient shows a progress bar when a page starts loading. It hides the
 * bar once a resource load sees progress at 100, and it keeps followed links inside this WebView.
 */
package com.mibero.apps.discovery.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.util.Util;

public class WebViewActivity extends AppCompatActivity {

    WebView webView;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        String blogTitle = getIntent().getStringExtra("blogTitle");

        // Without a title, the toolbar keeps its default title.
        if(!Util.isValueEmptyOrNull(blogTitle))
            toolbar.setTitle(blogTitle);

        setSupportActionBar(toolbar);
        // This must come after setSupportActionBar, because before that call getSupportActionBar
        // has no toolbar to return.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        webView = (WebView)findViewById(R.id.help_webview);
        webView.getSettings().setJavaScriptEnabled(true);

        String urlToLoad = getIntent().getStringExtra("urlToLoad");
        // The client is set before loadUrl so that onPageStarted fires for the first page as well.
        webView.setWebViewClient(new Callback());
        webView.loadUrl(urlToLoad);
    }

    private class Callback extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // The bar is hidden only when a resource load sees progress at 100, so it can stay
            // visible until a late resource arrives.
            if (webView.getProgress() == 100) {
                mProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets this WebView load the link itself instead of handing the link
            // to another app.
            return false;
        }
    }
}
