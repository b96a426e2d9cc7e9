/*
 * Loads the URL from the "web_url" extra into a WebView with JavaScript on. A JsBridge instance is
 * exposed to the page under the name "JsBridge". Back presses walk the page history first and
 * close the screen only once there is none.
 */
package com.dormefen.sdk.lib.task;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dormefen.sdk.lib.utils.ResourceUtil;

/**
 * Shows the page of the extra "web_url" (agreement, community, customer service). The page can
 * close itself through the JsBridge object.
 */
public class XianyuWebPageActivity extends Activity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "dormefen_web_page"));
        mWebView = findViewById(ResourceUtil.getId(this, "dormefen_web_view"));
        WebSettings settings = mWebView.getSettings();
        // JavaScript must be on for the page to reach the object registered as "JsBridge".
        settings.setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new JsBridge(this), "JsBridge");
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra("web_url"));
    }

    @Override
    public void onBackPressed() {
        // On the first page there is no history left, so back closes the activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
