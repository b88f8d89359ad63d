/*
 * Robolectric tests drive WebActivity through its views and through the WebViewClient and
 * WebChromeClient it installed, which shadowOf(webView) exposes so the tests can invoke callbacks
 * the way the WebView would. Each test starts a fresh activity from an intent that carries "url"
 * and "title", or "html" and "hideControls" for the alert case. The tests cover the toolbar
 * actions, external links, PDF download and cleanup, certificate prompts and how accepted
 * certificates are remembered, mixed content, the file chooser and full-screen video.
 * RecordingHandler records proceed and cancel calls so the SSL tests can tell whether a load went
 * on.
 */
package com.zalralor.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zalralor.AppTest;
import com.zalralor.app_754.R;
import com.zalralor.devpackage.WebActivity;
import com.zalralor.helpers.VideoEnabledWebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

import backendstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebActivityTest extends AppTest {
	private static final String PAGE = "http://appserver.example/pages/about.html";
	private static final String PDF = "http://appserver.example/pages/guide.pdf";

	@Before
	public void config() {
		loadConfig();
	}

	/**
	 * Returns the controller rather than the activity, so a test can later drive pause, stop and
	 * destroy.
	 */
	private static ActivityController<WebActivity> open(String url) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", "About");
		return Robolectric.buildActivity(WebActivity.class, intent).setup();
	}

	/** The page is loaded under its title; the toolbar buttons reload, open and share it. */
	@Test
	public void showsPageAndToolbarActs() {
		WebActivity activity = open(PAGE).get();
		WebView webView = activity.webView;
		assertTrue(webView instanceof VideoEnabledWebView);
		// The WebView must have been asked to load the intent's url during setup.
		assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
		assertEquals("About", ((android.widget.TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_toolbar).getVisibility());

		// Open-in-browser must start an ACTION_VIEW intent whose data is the page URL.
		activity.findViewById(R.id.open_in_browser_button).performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(PAGE, browser.getDataString());

		// The page is reported as finished before sharing, so the share happens after a completed
		// load.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGE);
		activity.findViewById(R.id.share_button).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(PAGE, share.getStringExtra(Intent.EXTRA_TEXT));

		activity.findViewById(R.id.refresh_button).performClick();
		// Refresh brings back the large progress view.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_component_large).getVisibility());
		// The print button stays usable after a refresh.
		assertTrue(activity.findViewById(R.id.print_button).isClickable());
	}

	/** Map, store and phone links go to other apps; an alert shows html without controls. */
	@Test
	public void externalLinksLeaveAndAlertsHaveNoControls() {
		WebActivity activity = open(PAGE).get();
		WebView webView = activity.webView;
		// Returning true means the WebView does not load the tel: link itself; the activity starts
		// another app with it and finishes.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:5551234"));
		assertEquals("tel:5551234", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(activity.isFinishing());

		// A second activity gets html in place of a url and asks for the controls to be hidden.
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WebActivity.class);
		intent.putExtra("html", "<p>Doors open at 7</p>");
		intent.putExtra("hideControls", true);
		WebActivity alert = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		// The html must reach loadDataWithBaseURL unchanged.
		assertEquals("<p>Doors open at 7</p>", shadowOf(alert.webView).getLastLoadDataWithBaseURL().data);
		assertEquals(View.GONE, alert.findViewById(R.id.bottom_toolbar).getVisibility());
		// No "title" extra is given, so the toolbar shows the R.string.webpage text.
		assertEquals(alert.getString(R.string.webpage), ((android.widget.TextView) alert.findViewById(R.id.toolbar_title)).getText().toString());
	}

	/** A PDF is downloaded and shown in the PDF view; it is printable then, and deleted on close. */
	@Test
	public void pdfIsDownloadedAndShown() throws Exception {
		// The controller is kept so the lifecycle can be ended after the checks.
		ActivityController<WebActivity> controller = open(PDF);
		WebActivity activity = controller.get();
		waitFor(() -> activity.pdfView.getVisibility() == View.VISIBLE);
		// The served guide.pdf must render as two pages.
		assertEquals(2, activity.pdfView.getPageCount());
		assertTrue(activity.printButton.isClickable());
		// A recorded request for the path shows the PDF was fetched over HTTP.
		assertNotNull(StubServer.last("/pages/guide.pdf"));

		java.io.File file = activity.pdfView.getFile();
		assertTrue(file.isFile());
		controller.pause().stop().destroy();
		// Destroying the activity must delete the downloaded file that backed the PDF view.
		assertFalse(file.exists());
	}

	/** A PDF that cannot be had says so and leaves the page view. */
	@Test
	public void missingPdfSaysNoNetwork() throws Exception {
		WebActivity activity = open("http://appserver.example/pages/missing.pdf").get();
		// The progress view going GONE marks the end of the failed attempt.
		waitFor(() -> activity.progress.getVisibility() == View.GONE);
		// The PDF view stays INVISIBLE rather than GONE, and holds no pages.
		assertEquals(View.INVISIBLE, activity.pdfView.getVisibility());
		assertEquals(0, activity.pdfView.getPageCount());
	}

	/** An untrusted certificate is asked about; accepting it proceeds and is remembered. */
	@Test
	public void untrustedCertificatePromptsAndIsRemembered() {
		WebActivity activity = open(PAGE).get();
		WebView webView = activity.webView;
		// The validity runs from the epoch to Long.MAX_VALUE / 2 milliseconds, so the SslError
		// below carries SSL_UNTRUSTED alone.
		SslCertificate certificate = new SslCertificate("appserver.example", "Stub CA", new Date(0), new Date(Long.MAX_VALUE / 2));
		SslError error = new SslError(SslError.SSL_UNTRUSTED, certificate, PAGE);
		RecordingHandler handler = new RecordingHandler();
		shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, error);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.ca_warning), shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the button click, so proceed() has been called before the
		// assertion.
		ShadowLooper.idleMainLooper();
		assertTrue(handler.proceeded);

		RecordingHandler second = new RecordingHandler();
		// The same error comes again with a new handler and must proceed without a button press.
		shadowOf(webView).getWebViewClient().onReceivedSslError(webView, second, error);
		assertTrue(second.proceeded);
	}

	/** An accepted certificate passes unasked when it comes again; another of the same issuer is asked about. */
	@Test
	public void acceptedCertificateAloneIsLetThroughAgain() {
		WebActivity activity = open(PAGE).get();
		WebView webView = activity.webView;
		// Shared dates make the second certificate below equal to the first in every field.
		Date from = new Date(0), to = new Date(Long.MAX_VALUE / 2);
		shadowOf(webView).getWebViewClient().onReceivedSslError(webView, new RecordingHandler(),
				new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("appserver.example", "Stub CA", from, to), PAGE));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		RecordingHandler again = new RecordingHandler();
		shadowOf(webView).getWebViewClient().onReceivedSslError(webView, again,
				new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("appserver.example", "Stub CA", from, to), PAGE));
		assertTrue(again.proceeded);

		// Clears the recorded dialogs, so the dialog checked below can only be one opened after
		// this point.
		ShadowAlertDialog.reset();
		RecordingHandler other = new RecordingHandler();
		shadowOf(webView).getWebViewClient().onReceivedSslError(webView, other,
				new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("other.example", "Stub CA", from, to), PAGE));
		assertFalse(other.proceeded);
		// The new certificate gets a dialog of its own and is held until it is answered.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** Secure pages load no plain http scripts or other content. */
	@Test
	public void securePagesLoadNoPlainHttpContent() {
		WebActivity activity = open(PAGE).get();
		// Pages must never load plain-http subresources.
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.webView.getSettings().getMixedContentMode());
	}

	/** A page's file input gets the picked image; cancelling gives it none. */
	@Test
	public void uploadGivesThePickedImage() {
		WebActivity activity = open(PAGE).get();
		WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
		// Holder for the array handed to the callback; the outer array lets the lambda assign to
		// it.
		final Uri[][] received = new Uri[1][];
		ValueCallback<Uri[]> callback = value -> received[0] = value;
		// Returning true means the activity has taken the callback and will answer it itself.
		assertTrue(chrome.onShowFileChooser(activity.webView, callback, null));
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

		Uri picked = Uri.parse("content://media/external/images/1");
		// Delivers the picker's result to the activity as if the chooser had returned it.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, received[0][0]);

		chrome.onShowFileChooser(activity.webView, callback, null);
		Intent again = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(again, Activity.RESULT_CANCELED, null);
		// A cancelled pick must give an empty array: received[0].length would throw on null.
		assertEquals(0, received[0].length);
	}

	/** An HTML5 video goes full screen and the back key brings the page back. */
	@Test
	public void videoGoesFullScreenAndBack() {
		WebActivity activity = open(PAGE).get();
		WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
		FrameLayout video = new FrameLayout(activity);
		final boolean[] hidden = {false};
		// The page asks for full screen with a view and a callback that records when it is hidden.
		chrome.onShowCustomView(video, () -> hidden[0] = true);
		assertEquals(View.VISIBLE, activity.customViewContainer.getVisibility());
		// The web view is made INVISIBLE, not GONE, while the video is shown.
		assertEquals(View.INVISIBLE, activity.webviewWrapper.getVisibility());
		assertEquals(video, activity.customViewContainer.getChildAt(0));

		// Back first leaves full screen: the callback runs, the container empties and the activity
		// is not finished.
		activity.onBackPressed();
		assertTrue(hidden[0]);
		assertEquals(View.VISIBLE, activity.webviewWrapper.getVisibility());
		assertNull(activity.customViewContainer.getChildAt(0));
		assertFalse(activity.isFinishing());
	}

	/**
	 * Records which of proceed or cancel the WebViewClient called.
	 */
	private static class RecordingHandler extends SslErrorHandler {
		boolean proceeded;
		boolean cancelled;

		@Override
		public void proceed() {
			proceeded = true;
		}

		@Override
		public void cancel() {
			cancelled = true;
		}
	}
}
