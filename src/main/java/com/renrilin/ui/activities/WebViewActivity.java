/*
 * Shows one web page in a full screen. The title and the link come from the intent extras, and a
 * progress bar stays visible until the page finishes loading.
 */
package com.renrilin.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrilin.R;

/**
 * Shows a web page: the link in EXTRA_URL under the title in EXTRA_TITLE.
 */
public class WebViewActivity extends BaseFragmentActivity {

    public static final String EXTRA_URL = "extras weblink url";
    public static final String EXTRA_TITLE = "screen title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_screen);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));

        final View progressBar = findViewById(R.id.webProgressbar);
        WebView webView = (WebView) findViewById(R.id.webView);
        // The client is set before loadUrl so that the first page's finish event reaches it.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Nothing shows the bar again, so later page loads in the same view run without
                // it.
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
