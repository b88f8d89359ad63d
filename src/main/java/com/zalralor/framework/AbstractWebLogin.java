/*
 * Base for a web login screen. onCreate shows the toolbar titled with the login text and builds a
 * WebView with JavaScript and zoom enabled. It attaches the subclass's getWebClient, loads
 * getLoginUrl and only then adds the view to the wrapper. login, handleLoginResult and loginResult
 * are left to subclasses, since nothing here calls or sets them. onDestroy postpones destroying
 * the WebView until after the activity itself is destroyed.
 */
package com.zalralor.framework;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.zalralor.app_754.R;

public abstract class AbstractWebLogin extends BaseActivity {
    public static final String TAG = AbstractWebLogin.class
            .getName();

    protected WebView webView;
    protected RelativeLayout progress;

    protected String loginResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_web_view);

        // The full web view layout keeps its toolbar hidden unless it is switched on here.
        findViewById(R.id.toolbar).setVisibility(View.VISIBLE);

        //Configure toolbar
        configToolBar(getString(R.string.login_btn));

        //Get views
        progress = (RelativeLayout) findViewById(R.id.progress_component_large);

        webView = new WebView(this);
        WebSettings webViewSettings = webView.getSettings();
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webViewSettings.setBuiltInZoomControls(true);
        webViewSettings.setSupportZoom(true);
        webViewSettings.setLoadWithOverviewMode(true);
        webViewSettings.setUseWideViewPort(true);

        // The client is attached before loadUrl, so the very first request already goes through
        // the subclass's client.
        webView.setWebViewClient(getWebClient());

        //Load URL
        webView.loadUrl(getLoginUrl());
        webView.requestFocus();

        RelativeLayout webViewWrapper = (RelativeLayout) findViewById(R.id.webview_wrapper);
        // Add the web view into the wrapper layout
        webViewWrapper.addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onDestroy() {
        // Destruction is deferred by the zoom-controls timeout plus 1000 ms, so if the timeout
        // were 3000 ms the WebView would be destroyed 4000 ms after this call, once built-in zoom
        // controls would have timed out.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (webView != null) {
                    webView.destroy();
                }
            }
        }, ViewConfiguration.getZoomControlsTimeout() + 1000);
        super.onDestroy();
    }

    protected abstract void login();

    protected abstract void handleLoginResult();

    protected abstract WebViewClient getWebClient();

    protected abstract String getLoginUrl();

}
