package com.zalralor.devpackage.user;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractWebLogin;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Foursquare sign-in: the backend's Foursquare login page in a WebView. When the sign-in comes
 * back with an access token, the token is handed to the backend to verify; once it is accepted
 * the user counts as logged in to Foursquare and the screen returns RESULT_OK.
 */
public class FoursquareLoginActivity extends AbstractWebLogin {
	public static final String TAG = FoursquareLoginActivity.class.getName();
	private static final String ACCESS_TOKEN = "access_token";

	@Override
	protected String getLoginUrl() {
		return confMan.getFoursquareLoginUrl();
	}

	@Override
	protected WebViewClient getWebClient() {
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation is checked: pages without a token load as usual, and one with a
				// token stops loading and goes to verification.
				String token = token(url);
				if (token == null) {
					return false;
				}
				loginResult = token;
				login();
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progress.setVisibility(View.GONE);
			}
		};
	}

	/** The access token the sign-in hands back in the url's fragment or query, else null. */
	private static String token(String url) {
		if (url == null || !url.contains(ACCESS_TOKEN + "=")) {
			return null;
		}
		// Turns the fragment into a query so getQueryParameter can read it.
		// "…/cb#access_token=abc" becomes "…/cb?access_token=abc"; "…/cb?x=1#access_token=abc"
		// becomes "…/cb?x=1&access_token=abc".
		Uri uri = Uri.parse(url.replace('#', url.contains("?") ? '&' : '?'));
		String token = uri.getQueryParameter(ACCESS_TOKEN);
		// An empty token counts as none, so the page keeps loading.
		return Utils.isEmpty(token) ? null : token;
	}

	@Override
	protected void login() {
		progress.setVisibility(View.VISIBLE);
		final String url = confMan.getFoursquareVerifyUrl();
		final List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair(ACCESS_TOKEN, loginResult));
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread; only the exact body "true" counts as accepted, and
				// anything else, null included, shows a toast and keeps the screen open.
				final String response = HttpClient.get().postRequest(url, params);
				handler.post(new Runnable() {
					@Override
					public void run() {
						progress.setVisibility(View.GONE);
						if ("true".equals(response)) {
							handleLoginResult();
						} else {
							MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_SHORT);
						}
					}
				});
			}
		}, Strings.build(TAG, "->", "login()")).start();
	}

	@Override
	protected void handleLoginResult() {
		// The flag is stored before the result is set and the screen closes.
		prefMan.setBoolean(PreferenceManager.IS_LOGGEDIN_FOURSQUARE, true);
		setResult(Activity.RESULT_OK);
		finish();
	}
}
