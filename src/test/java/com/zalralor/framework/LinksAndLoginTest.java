/*
 * Robolectric tests for the link lists, the privacy policy and EULA openers and the Foursquare web
 * sign-in, each run against the StubServer backend after the config is loaded. Tests check which
 * activity or browser intent a click starts and which parameters the stub recorded. The privacy
 * test changes the served dynamic config while running: it finds the config path among recorded
 * requests, serves an edited copy, reloads the config and calls ConfigManager.nullify() before
 * calling the helper again.
 */
package com.zalralor.framework;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.zalralor.AppTest;
import com.zalralor.app_754.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.BaseLinksListActivity;
import com.zalralor.devpackage.LinksActivity;
import com.zalralor.devpackage.WebActivity;
import com.zalralor.devpackage.user.FoursquareLoginActivity;
import com.zalralor.helpers.PolicyAgreementHelper;
import com.zalralor.helpers.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import backendstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LinksAndLoginTest extends AppTest {

	@Before
	public void config() {
		// Loads the config before each test; dynamicConfigPath later finds the config path in the
		// request this records.
		loadConfig();
	}

	/**
	 * Waits for at least one item, then measures with MeasureSpec 0 (UNSPECIFIED, size 0) and lays
	 * out in a 480 by 800 box so getChildAt returns row views.
	 */
	private static RecyclerView list(Activity activity) throws Exception {
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
		// The adapter is read without a null check, so the wait relies on it being set during
		// setup().
		waitFor(() -> list.getAdapter().getItemCount() > 0);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return list;
	}

	/** The buy links of a book (extras data, title) open in the in-app browser. */
	@Test
	public void buyLinksOpenInTheBrowser() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseLinksListActivity.class);
		// The data extra is the book guid the screen sends to /api/extras_flux.
		intent.putExtra("data", "book-7");
		intent.putExtra("title", "Buy");
		BaseLinksListActivity activity = Robolectric.buildActivity(BaseLinksListActivity.class, intent).setup().get();
		RecyclerView list = list(activity);
		assertEquals(2, list.getAdapter().getItemCount());
		assertEquals("book-7", StubServer.last("/api/extras_flux").param("guid"));

		// The second row is the store link, which opens WebActivity with the row's title and URL.
		list.getChildAt(1).performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("Online store", web.getStringExtra("title"));
		assertEquals("http://appserver.example/pages/about.html#store", web.getStringExtra("url"));
	}

	/** The links section lists the links model's rows; a link may ask for the device's browser. */
	@Test
	public void linksSectionOpensInAppOrOutside() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LinksActivity.class);
		// mCategoryId is sent to /api/links as categoryId.
		intent.putExtra("mCategoryId", "12");
		LinksActivity activity = Robolectric.buildActivity(LinksActivity.class, intent).setup().get();
		RecyclerView list = list(activity);
		assertEquals("12", StubServer.last("/api/links").param("categoryId"));
		assertEquals(activity.getString(R.string.links), ((android.widget.TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());

		// The first link opens in the in-app browser.
		list.getChildAt(0).performClick();
		assertEquals(WebActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The second link asks for the device's browser, so it is started as ACTION_VIEW with its
		// URL as data.
		list.getChildAt(1).performClick();
		Intent outside = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("http://appserver.example/pages/about.html#tickets", outside.getDataString());
	}

	/** A feed that cannot be had hides the progress and shows no rows. */
	@Test
	public void linksFailureHidesProgress() throws Exception {
		// An answer that cannot be parsed makes the load fail.
		StubServer.on("/api/links", r -> "not a plist");
		LinksActivity activity = Robolectric.buildActivity(LinksActivity.class).setup().get();
		RelativeLayout progress = (RelativeLayout) activity.findViewById(R.id.progress_component_large);
		// On failure the progress view is hidden and the adapter stays empty.
		waitFor(() -> progress.getVisibility() == android.view.View.GONE);
		assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
	}

	/** The privacy policy opens in the in-app browser or outside; a bad link falls back to the portal. */
	@Test
	public void privacyPolicyAndEula() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// true opens the policy in WebActivity; false, below, sends an ACTION_VIEW intent carrying
		// the URL as data.
		PolicyAgreementHelper.openPrivacyPolicyArticle(activity, true);
		Intent inner = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), inner.getComponent().getClassName());
		assertEquals("http://appserver.example/pages/privacy.html", inner.getStringExtra("url"));

		PolicyAgreementHelper.openPrivacyPolicyArticle(activity, false);
		assertEquals("http://appserver.example/pages/privacy.html", shadowOf(activity).getNextStartedActivity().getDataString());

		PolicyAgreementHelper.openEULA(activity);
		assertEquals("http://appserver.example/pages/eula.html", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));


		// Reads the stub's config file and replaces the privacy URL with "none".
		String plist = new String(Files.readAllBytes(Paths.get("stubs/data/dynamic_config.plist")), StandardCharsets.UTF_8)
				.replace("http://appserver.example/pages/privacy.html", "none");
		// Serves the edited copy at the path the app used for its config load.
		StubServer.on(dynamicConfigPath(), r -> plist);
		loadConfig();
		// Called after the reload, so the next helper call sees the edited policy link; it then
		// falls back to the portal URL built with app id 754.
		ConfigManager.nullify();
		PolicyAgreementHelper.openPrivacyPolicyArticle(activity, true);
		assertEquals("https://appserver.example/privacy/754", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
	}

	/** The Foursquare sign-in hands its token to the backend and returns RESULT_OK once it is accepted. */
	@Test
	public void foursquareLoginVerifiesTheToken() throws Exception {
		FoursquareLoginActivity activity = Robolectric.buildActivity(FoursquareLoginActivity.class).setup().get();
		WebView webView = (WebView) ((RelativeLayout) activity.findViewById(R.id.webview_wrapper)).getChildAt(0);
		// The web view starts on the backend's Foursquare login page for app 754.
		assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("http://appserver.example/api/foursquare_login?appId=754"));

		// Returning false leaves Foursquare's own pages loading in the web view.
		assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://foursquare.example/oauth2/authorize"));
		// A URL carrying access_token is intercepted and its token is sent to
		// /api/foursquare_verify.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
				"http://appserver.example/foursquare/done#access_token=fsq-42"));
		// The screen finishes only after the backend accepts the token.
		waitFor(activity::isFinishing);
		assertEquals("fsq-42", StubServer.last("/api/foursquare_verify").param("access_token"));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(PreferenceManager.get().getBoolean(PreferenceManager.IS_LOGGEDIN_FOURSQUARE));
	}

	/** A token the backend refuses leaves the user logged out, on the sign-in page. */
	@Test
	public void refusedFoursquareTokenStays() throws Exception {
		FoursquareLoginActivity activity = Robolectric.buildActivity(FoursquareLoginActivity.class).setup().get();
		WebView webView = (WebView) ((RelativeLayout) activity.findViewById(R.id.webview_wrapper)).getChildAt(0);
		// Here the token comes in the query, not the fragment; the stub refuses "bad".
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://appserver.example/cb?access_token=bad");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.error_try_again), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertFalse(PreferenceManager.get().getBoolean(PreferenceManager.IS_LOGGEDIN_FOURSQUARE));
	}

	/**
	 * Returns the path of the first recorded request under /api/dynamic_config/, or null if none
	 * was recorded.
	 */
	private static String dynamicConfigPath() {
		for (StubServer.Request request : StubServer.requests()) {
			if (request.path.startsWith("/api/dynamic_config/")) {
				return request.path;
			}
		}
		return null;
	}
}
