/*
 * Shows one web page or PDF inside the container that AbstractWebContainer provides, plus the
 * callbacks that decide where each link goes. loadWebView picks the first content: a serviceUrl
 * ending in ".pdf" is fetched by manager on an IO thread and shown in pdfView, any other
 * serviceUrl goes to the WebView, and failing both, the inline html is loaded. The WebViewClient
 * routes later links the same way and sends some of them to external apps. It lets the user accept
 * an untrusted certificate once, remembering it in PreferenceManager under certificateKey.
 * onShowFileChooser and onActivityResult share mFilePathCallback, so each chooser request is
 * answered exactly once.
 */
package com.zalralor.devpackage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalralor.framework.AbstractWebContainer;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.VideoEnabledWebChromeClient;
import com.zalralor.helpers.VideoEnabledWebView;
import com.zalralor.useractions.MoroActionListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WebActivity extends AbstractWebContainer {
	
	public static final String TAG = WebActivity.class.getName();
    /**
     * Pending file chooser answer: set in onShowFileChooser, delivered and cleared in
     * onActivityResult; while null, a chooser result is ignored.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private boolean hideControls;
    /**
     * Request code that lets onActivityResult tell the chooser result apart from other activity
     * results.
     */
    private static final int FILECHOOSER_RESULTCODE = 1001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GATrackingHelper.trackScreen(GAScreen.WEB_PAGE);
    }
	
	@Override
	public WebView getInitialWebView() {
		return new VideoEnabledWebView(this);
	}

	@Override
	protected WebChromeClient getWebChromeClient() {
		// The cast needs webView to be a VideoEnabledWebView, which is the type getInitialWebView
		// creates.
		return new VideoEnabledWebChromeClient(webviewWrapper, customViewContainer, null, (VideoEnabledWebView)webView,  this) {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				changeTitle(title);
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Kept so onActivityResult can answer it; the WebView waits for one onReceiveValue
                // call per request.
                mFilePathCallback = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, getString(R.string.file_chooser)), FILECHOOSER_RESULTCODE);
                // Returning true tells the WebView the app has taken the request and will call
                // filePathCallback itself.
                return true;
			}
		};
		
	}
	
	@Override
	protected WebViewClient createWebViewClient() {
		return new WebViewClient() {
			
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// true means the WebView does not load the URL on its own; branches that hand the
				// URL elsewhere keep it.
				boolean result = true;
				if(url.endsWith(".pdf")) {
					// Download runs on the IO scheduler and the callbacks run on the main thread;
					// both success and error post webViewReady, so the loading state ends either
					// way.
					manager.loadPdfFile(url)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(file -> {
						try {
							handler.post(webViewReady);
							pdfView.setVisibility(View.VISIBLE);
							pdfView.fromFile(file)
							.spacing(5)
							.load();
							// The print button becomes usable only once a PDF has been loaded into
							// pdfView.
							printButton.setClickable(true);
							((ImageView)printButton).setColorFilter(0xb3ffffff);
						} catch (Exception e) {
							L.e(TAG, e.getMessage());
						}
					}, error -> {
						MoroToast.makeText(R.string.no_network_connectivity, Toast.LENGTH_SHORT);
						handler.post(webViewReady);
						L.e(TAG, error.getMessage());
					});
				} else {
					// Hides any earlier PDF so it does not cover the web content that follows.
					pdfView.setVisibility(View.INVISIBLE);
					Uri uri = Uri.parse(url);
					// Map, Play Store and phone links open in an outside app via ACTION_VIEW, and
					// this activity closes.
					if(UrlUtils.isMapUrl(url) || UrlUtils.isPlayStoreUrl(url) || UrlUtils.isPhoneUrl(url)){
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
						finish();
					} else if (URLUtil.isHttpsUrl(url)) {
						L.e("Log.e", "redirected url " + url);
						// HTTPS is loaded into the same view explicitly while result stays true,
						// so the load happens only once.
						view.loadUrl(url);
					} else if (url.contains("intent://bandsintown.page.link/?link=")) {
						url = url.replace("intent://bandsintown.page.link/?link=", "");
						Uri uri2 = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri2);
						startActivity(intent);
						finish();
					} else {
						// Plain http gives false, so the WebView loads it itself; any other
						// scheme, such as mailto:, gives true, and nothing loads.
						result = !(UrlUtils.isHttpUrl(url) || UrlUtils.isHttpsUrl(url));
					}
				}
				return result;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Posted after every page, not only the first, so webViewReady must tolerate
				// repeated runs.
				handler.post(webViewReady);
			}
			
			@Override
			public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
				String certName = null;

				if (error.getCertificate() != null) {
					certName = certificateKey(error.getCertificate());
				}

				// With no key nothing can be remembered, so the method returns before any dialog
				// and does not call the handler.
				if (certName == null)
					return;

				// Only untrusted-CA errors can be pre-accepted; a stored true under this
				// certificate's key proceeds with no dialog.
				if (error.getPrimaryError() == SslError.SSL_UNTRUSTED
						&& PreferenceManager.get().getBoolean(certName, false)) {
					handler.proceed();
					return;
				}

				// Stays the message for primary errors the switch does not list, such as
				// SSL_DATE_INVALID.
				String errorStr = getResources().getString(R.string.ca_warning);

				switch (error.getPrimaryError()) {
				case SslError.SSL_NOTYETVALID:
					errorStr = getResources().getString(
							R.string.ca_not_yet_valid);
					break;
				case SslError.SSL_EXPIRED:
					errorStr = getResources().getString(R.string.ca_expired);
					break;
				case SslError.SSL_IDMISMATCH:
					errorStr = getResources().getString(R.string.ca_id_mismatch);
					break;
				case SslError.SSL_UNTRUSTED:
					errorStr = getResources().getString(R.string.ca_not_trusted);
					break;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						WebActivity.this);
				builder.setTitle(getResources().getString(R.string.ca_warning));
				// Only untrusted errors offer Continue and Cancel; Continue stores the key first,
				// so later errors for the same certificate proceed silently.
				if (error.getPrimaryError() == SslError.SSL_UNTRUSTED) {
					errorStr += getResources().getString(
							R.string.ca_prompt_to_proceed);
					final String certNameFinal = certName;
					builder.setPositiveButton(
							getResources().getString(R.string.continue_proceed),
							(dialog, whichButton) -> {
                                PreferenceManager.get().setBoolean(certNameFinal, true);
                                handler.proceed();
                            });
					builder.setNegativeButton(
							getResources().getString(R.string.cancel),
							(dialog, whichButton) -> handler.cancel());
				} else {
					// For the other errors the dialog shows only OK, whose listener calls neither
					// proceed nor cancel.
					builder.setPositiveButton(
							getResources().getString(R.string.ok),
							(dialog, whichButton) -> {
							});
				}
				builder.setMessage(errorStr);
				builder.create().show();
			}
		};
	}
	
	
	/**
	 * The key an accepted certificate is remembered under: the SHA-256 of its DER bytes (of its
	 * names and dates where the platform keeps no DER bytes, before API 17).
	 */
	private static String certificateKey(SslCertificate certificate) {
		Bundle state = SslCertificate.saveState(certificate);
		// "x509-certificate" holds the DER bytes in the saved state; the fallback joins the four
		// name and date strings with newlines.
		byte[] bytes = state.getByteArray("x509-certificate");
		if (bytes == null) {
			bytes = (state.getString("issued-to") + "\n" + state.getString("issued-by") + "\n"
					+ state.getString("valid-not-before") + "\n" + state.getString("valid-not-after")).getBytes();
		}
		try {
			return "ssl_cert_" + Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(bytes), Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	@Override
	public void onBackPressed() {
		// The chrome client gets the back press first; history back follows only when it returns
		// false, and the activity's default only with no history left.
		if (!((VideoEnabledWebChromeClient)chromeClient).onBackPressed()) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				super.onBackPressed();
			}
		}
	}
	
	
	@Override
	protected void loadWebView() {
		// serviceUrl wins over html; when both are empty nothing is loaded.
		if (webView != null) {
			if (!Utils.isEmpty(serviceUrl)) {
				if(serviceUrl.endsWith(".pdf")) {
					manager.loadPdfFile(serviceUrl)
							.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(file -> {
								try {
									handler.post(webViewReady);
									pdfView.setVisibility(View.VISIBLE);
									pdfView.fromFile(file)
											.spacing(5)
											.load();
									printButton.setClickable(true);
									((ImageView)printButton).setColorFilter(0xb3ffffff);
								} catch (Exception e) {
									L.e(TAG, e.getMessage());
								}
							}, error -> {
								MoroToast.makeText(R.string.no_network_connectivity, Toast.LENGTH_SHORT);
								handler.post(webViewReady);
								L.e(TAG, error.getMessage());
							});
				} else {
					pdfView.setVisibility(View.INVISIBLE);
					// Runs before loadUrl so the scroll and touch listeners are in place for the
					// first layout.
					scrollCheck(serviceUrl);
					L.e("Log.e", "url = " + serviceUrl);
					webView.loadUrl(serviceUrl);
				}
			} else if (!Utils.isEmpty(html)) {
				// No base URL, so relative links in html have nothing to resolve against.
				webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
			}
		}
	}
	/**
	 * For one specific page, hides the scrollbars, keeps the page
	 * scrolled to the top while no soft keyboard is showing, and
	 * consumes touch move events so the page cannot be dragged.
	 */
	private void scrollCheck(String url) {
		// Substring match, so any URL containing this path gets the locked behaviour.
		if(!url.contains("substanceabuse.az.gov/substance-abuse/rethink-rx")) {
			return;
		}
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		// Runs on every layout pass of the view tree, not once.
		webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				webView.getWindowVisibleDisplayFrame(r);
				int screenHeight = webView.getRootView().getHeight();

				// Root height minus visible frame height: with root 1920 and frame 72..1920 this
				// is 72, under 500, so the page snaps to the top; a keyboard ending the frame at
				// 1100 gives 892 and the page may scroll.
				int keypadHeight = screenHeight - (r.bottom - r.top);
				if (keypadHeight <= 500) {
					webView.scrollTo(0, 0);

				}
			}
		});
		webView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consumes only move events; down and up still reach the page, so taps keep
				// working.
				return event.getAction() == MotionEvent.ACTION_MOVE;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(requestCode == FILECHOOSER_RESULTCODE) {
			if (null == this.mFilePathCallback) {
				return;
			}
			Uri result = null;

			// A cancelled pick or missing data sends an empty array rather than null, so the
			// callback always gets a value.
			if(intent != null && resultCode == Activity.RESULT_OK) {
				result = intent.getData();
			}
			if(result != null) {
				mFilePathCallback.onReceiveValue(new Uri[] {result});
			} else {
				mFilePathCallback.onReceiveValue(new Uri[] {});
			}
			// Cleared so a later result cannot reach a callback that was already answered.
			mFilePathCallback = null;
		}
	}

	/**
	 * Each of these MoroActionListener subclasses runs one WebView action in execute: back,
	 * forward and reload.
	 */
	private class OnWebBackClickListener extends MoroActionListener {

		public OnWebBackClickListener() {
			super(WebActivity.this);
		}

		@Override
		public void execute() {
			webView.goBack();
		}

	}

	private class OnWebForwardClickListener extends MoroActionListener {

		public OnWebForwardClickListener() {
			super(WebActivity.this);
		}

		@Override
		public void execute() {
			webView.goForward();
		}

	}

	private class OnWebRefreshClickListener extends MoroActionListener {

		public OnWebRefreshClickListener() {
			super(WebActivity.this);
		}

		@Override
		public void execute() {
			webView.reload();
		}

	}

	private class OnWebClickListener extends MoroActionListener {

		public OnWebClickListener() {
			super(WebActivity.this);
		}

		@Override
		public void execute() {
			// Opens serviceUrl in an outside app; with only html loaded there is nothing to open,
			// so it does nothing.
			if (!Utils.isEmpty(serviceUrl)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(serviceUrl));
				startActivity(intent);
			}
		}

	}

}
