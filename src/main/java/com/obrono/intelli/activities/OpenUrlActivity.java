/*
 * Shows a single web page whose address arrives in the "URL" intent extra, and closes at once when
 * that extra is missing or empty. A toolbar progress indicator starts hidden. The web view client
 * shows it when a page starts loading and hides it when the page finishes.
 */
package com.obrono.intelli.activities;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.utility.AppUtil;
import com.rey.material.widget.ProgressView;

public class OpenUrlActivity extends BaseFragmentActivity {

    private WebView mWebView;
    private ProgressView mToolBarProgress;

    /**
     * Replaced in onCreate by the intent extra, which is null when the extra is absent.
     */
    String urlToLoad = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_url);
        mToolBarProgress = (ProgressView) findViewById(R.id.toolbar_progress_bar);
        mWebView = (WebView) findViewById(R.id.webViewLoadUrl);
        // The null check covers a layout without the progress view.
        if (mToolBarProgress != null)
            mToolBarProgress.setVisibility(View.GONE);
        addToolbar(R.id.toolbar, "", true);

        urlToLoad = getIntent().getStringExtra("URL");

        // Finishing here skips all web view setup.
        if (AppUtil.isNullOrEmpty(urlToLoad)) {
            finish();
        } else {
            initWebViewLoad();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    private void initWebViewLoad() {
        mWebView.loadUrl(urlToLoad);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Remote debugging of the page contents is on only when the app is built debuggable, read
        // from that bit of the application flags.
        WebView.setWebContentsDebuggingEnabled(
                (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        mWebView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mToolBarProgress.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mToolBarProgress.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            } });
    }
}
