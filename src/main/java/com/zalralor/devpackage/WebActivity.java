package com.zalralor.devpackage;

import android.os.Bundle;
import android.webkit.WebView;

import com.zalralor.framework.BaseActivity;

/**
 * PLACEHOLDER (issue 7, framework; the first commit's WebActivity extends AbstractWebContainer):
 * shows the page of the "url" extra in a plain WebView.
 */
public class WebActivity extends BaseActivity {

	public static final String TAG = WebActivity.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		if (extras != null && extras.getString("url") != null) {
			webView.loadUrl(extras.getString("url"));
		}
	}
}
