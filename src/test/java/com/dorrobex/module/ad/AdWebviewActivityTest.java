/*
 * Starts AdWebviewActivity through actionStart and checks what the page shows: the top bar colour,
 * the title, the loaded URL, a progress bar that follows loading, and a back icon that finishes
 * the activity.
 */
package com.dorrobex.module.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorrobex.sdk.goodAdModule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdWebviewActivityTest {

    @Test
    public void showsThePageUnderATopBarInItsColourWithTitleProgressAndBack() {
        AdWebviewActivity.actionStart(RuntimeEnvironment.getApplication(), "https://ad.example/", "#FF0000", "Sale");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // actionStart is given the application rather than an activity, so the intent needs the
        // new-task flag to start an activity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        AdWebviewActivity activity = Robolectric.buildActivity(AdWebviewActivity.class, intent).setup().get();

        // "#FF0000" becomes the opaque colour 0xFFFF0000 on the bar's background.
        assertEquals(0xFFFF0000, ((ColorDrawable) activity.findViewById(R.id.ad_top_bar).getBackground()).getColor());
        assertEquals("Sale", ((TextView) activity.findViewById(R.id.ad_title)).getText().toString());
        WebView webView = activity.findViewById(R.id.activity_main_webview);
        assertEquals("https://ad.example/", shadowOf(webView).getLastLoadedUrl());

        View progressBar = activity.findViewById(R.id.explore_progressBar);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        // The bar stays visible below 100 and is hidden at 100.
        assertEquals(View.GONE, progressBar.getVisibility());

        activity.findViewById(R.id.ad_back_icon).performClick();
        assertTrue(activity.isFinishing());
    }
}
