/*
 * Builds a WebView from the fragment's arguments each time its view is created. newInstance stores
 * the content and the url flag in a Bundle. onCreateView reads them back and loads either a url or
 * inline HTML, and onDestroyView destroys that WebView before the view is torn down.
 */
package com.zalralor.devpackage.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalralor.helpers.ViewBuilder;

/**
 * A tab showing a page in a WebView: HTML text, or the page at a url when isUrl is set.
 */
public class WebBasedFragment extends Fragment {
	public static final String DATA = "data";
	public static final String IS_URL = "isUrl";

	private WebView webView;

	public static Fragment newInstance(String data, boolean isUrl) {
		Bundle args = new Bundle();
		args.putString(DATA, data);
		args.putBoolean(IS_URL, isUrl);
		WebBasedFragment fragment = new WebBasedFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		ViewBuilder.backgroundStyle(webView);
		String data = getArguments().getString(DATA);
		if (getArguments().getBoolean(IS_URL)) {
			webView.loadUrl(data);
		} else {
			// With no base url, the text is rendered directly as text/html in UTF-8 rather than
			// fetched.
			webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
		}
		return webView;
	}

	@Override
	public void onDestroyView() {
		// A new WebView is made in each onCreateView, so the old one is destroyed here rather than
		// kept.
		webView.destroy();
		super.onDestroyView();
	}
}
