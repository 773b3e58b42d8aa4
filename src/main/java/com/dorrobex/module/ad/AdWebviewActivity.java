/*
 * Opens an ad's link inside the app, on a screen of its own. actionStart packs the URL, the top
 * bar colour and the title into the intent extras. onCreate reads the same three keys back to
 * colour the bar, set the title and load the page, while a chrome client moves the progress bar.
 */
package com.dorrobex.module.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrobex.sdk.goodAdModule.R;

/**
 * The web page screen of an ad: a top bar in the ad's colour with its title and a back icon, the
 * page, and a progress bar that follows the page's load.
 */
public class AdWebviewActivity extends Activity {

    /**
     * A context that is not an activity has no task to start into, so Android requires
     * FLAG_ACTIVITY_NEW_TASK in that case.
     */
    public static void actionStart(Context context, String url, String topBarColor, String title) {
        Intent intent = new Intent(context, AdWebviewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("topBarColor", topBarColor);
        intent.putExtra("title", title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_activity);
        Intent intent = getIntent();
        // topBarColor must be a string that Color.parseColor accepts, such as "#RRGGBB", or
        // onCreate throws here.
        findViewById(R.id.ad_top_bar).setBackgroundColor(Color.parseColor(intent.getStringExtra("topBarColor")));
        ((TextView) findViewById(R.id.ad_title)).setText(intent.getStringExtra("title"));
        findViewById(R.id.ad_back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        final ProgressBar progressBar = findViewById(R.id.explore_progressBar);
        WebView webView = findViewById(R.id.activity_main_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps the links the page follows inside this WebView instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides once loading reaches 100 and shows again if a later navigation
                // reports less.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        webView.loadUrl(intent.getStringExtra("url"));
    }
}
