/*
 * Opens a blog post from the main screen's Blog tile and checks that WebViewActivity loads the
 * post's link, shows the post's title in its toolbar and finishes when Up is pressed.
 */
package com.mibero.apps.discovery.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.mibero.apps.discovery.PortalTest;
import com.mibero.apps.discovery.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebViewActivityTest extends PortalTest {

    @Test
    public void blogPostOpensInTheWebViewUnderItsTitleAndUpGoesBack() {
        MainActivity main = openMain("parent@school.example", "parent123");
        openTile(main, "Blog");
        ListView list = main.findViewById(R.id.list);
        // The blog list loads in the background, so the test waits for both posts before clicking
        // the second.
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(1).performClick();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        // The shadow records the last URL given to the WebView, since Robolectric's WebView does
        // not load pages.
        assertEquals("http://www.school.example/blog/nature-walk",
                shadowOf((WebView) web.findViewById(R.id.help_webview)).getLastLoadedUrl());
        Toolbar toolbar = web.findViewById(R.id.toolbar);
        assertEquals("Monsoon nature walk", toolbar.getTitle().toString());

        // The Up button has no id to look it up by, so every ImageButton child of the toolbar is
        // clicked; here that is the navigation button.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                child.performClick(); // Up, the toolbar's navigation button
            }
        }
        assertTrue(web.isFinishing());
    }
}
