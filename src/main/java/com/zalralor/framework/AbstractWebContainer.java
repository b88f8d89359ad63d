/*
 * Shows a web page or PDF inside an activity. onCreate reads id, title, url and html from the
 * extras, then createWebView wires in a subclass's WebViewClient, a chrome client that tracks the
 * page title and a download prompt, and calls the subclass's loadWebView. Subclasses switch the
 * progress spinner off through setControlState, directly or through webViewReady. Unless
 * hideControls is set, toolbar arrows and a bottom bar drive back, forward, reload, open in
 * browser, share and print. Printing either hands the WebView to the print framework or gets a PDF
 * file from the injected DownloadManager. onDestroy deletes the PDF file, cancels a pending print
 * fetch and destroys the WebView, in that order.
 */
package com.zalralor.framework;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.zalralor.app_754.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DebouncedOnClickListener;
import com.zalralor.helpers.DownloadManager;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.PDFPrintDocumentAdapter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.useractions.MoroActionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class AbstractWebContainer extends BaseActivity {
    public static final String TAG = AbstractWebContainer.class.getName();

    /**
     * Filled by the app component injection in onCreate; printPdf and onDestroy depend on it, so
     * it must be set before either runs.
     */
    @Inject
    public DownloadManager manager;
    
    /**
     * Created in createWebView and never null afterwards; back and forward jump to its first or
     * last page whenever it holds any pages.
     */
    protected PDFView pdfView;
    /**
     * Stays null when hideControls is set, which is why printPdf checks it before toggling
     * clickability.
     */
    protected View printButton;
    protected RelativeLayout progress;
    protected RelativeLayout webviewWrapper;
    protected WebView webView;
    protected String id;
    protected String html;

    protected RelativeLayout customViewContainer;
    protected WebChromeClient chromeClient;

    /**
     * Views that setControlState shows; createWebView adds the wrapper and the WebView, but not
     * the PDF view.
     */
    protected List<View> views = new ArrayList<>();
    protected WebViewClient mWebViewClient;
    /**
     * Kept so onDestroy can cancel a PDF fetch still in flight before the activity goes away.
     */
    private Subscription printSubscription;

    /**
     * Designates if the Title to be change. Usually the Title change to current webpage title, but
     * not first time
     */
    private boolean readyToChangeTitle = false;

    /**
     * Overridable factory; the default client forwards each received page title to changeTitle,
     * which decides whether the toolbar actually changes.
     */
    protected WebChromeClient getWebChromeClient() {
        return new WebChromeClient() {
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                changeTitle(title);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_container);

        ((App) getApplicationContext()).getComponent().inject(this);

        // With no extras, title and serviceUrl keep whatever BaseActivity already holds.
        if (extras != null) {
            id = extras.getString("id");
            title = extras.getString("title");
            serviceUrl = extras.getString("url");
            html = extras.getString("html");
        }

        // A missing or empty title falls back to the generic webpage string, so the toolbar is
        // never blank.
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.webpage);
        }
        configToolBar();
        ViewBuilder.windowBackground(findViewById(R.id.container));

        progress = (RelativeLayout) findViewById(R.id.progress_component_large);

        customViewContainer = (RelativeLayout) findViewById(R.id.custom_view_container);
        webviewWrapper = (RelativeLayout) findViewById(R.id.webview_wrapper);

        // Must run after webviewWrapper and progress are found, because it adds views into the
        // wrapper and starts the first load.
        createWebView();

        //For Alert
        boolean isAlert = extras != null ? extras.getBoolean("hideControls") : false;
        // Alert screens get no navigation arrows and no bottom toolbar, so printButton stays null
        // there.
        if (!isAlert) {
            View back = addFontIconToToolBar(R.string.ic_arrow_back);
            View forward = addFontIconToToolBar(R.string.ic_arrow);

            View bottomToolbar = findViewById(R.id.bottom_toolbar);
            bottomToolbar.setVisibility(View.VISIBLE);
            View refreshButton = bottomToolbar.findViewById(R.id.refresh_button);
            View goLinkButton = bottomToolbar.findViewById(R.id.open_in_browser_button);
            View shareButton = bottomToolbar.findViewById(R.id.share_button);
            printButton = bottomToolbar.findViewById(R.id.print_button);


            forward.setOnClickListener(new OnWebForwardClickListener());
            back.setOnClickListener(new OnWebBackClickListener());
            refreshButton.setOnClickListener(new OnWebRefreshClickListener());
            goLinkButton.setOnClickListener(new OnWebClickListener());
            shareButton.setOnClickListener(new OnShareClickListener());
            printButton.setOnClickListener(new OnPrintClickListener());
            // A PDF can be printed once it is shown; a page at once.
            printButton.setClickable(serviceUrl == null || !serviceUrl.endsWith(".pdf"));

            // The print APIs used below need KitKat; the button stays laid out but is hidden on
            // older releases.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                printButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    private class OnWebForwardClickListener extends MoroActionListener {

        public OnWebForwardClickListener() {
            super(AbstractWebContainer.this);
        }

        @Override
        public void execute() {
            webView.goForward();
            // Forward also moves a loaded PDF to its last page, e.g. page index 9 of 10.
            if (pdfView != null && pdfView.getPageCount() > 0) {
                pdfView.jumpTo(pdfView.getPageCount() - 1);
            }
        }
    }

    private class OnWebBackClickListener extends MoroActionListener {

        public OnWebBackClickListener() {
            super(AbstractWebContainer.this);
        }

        @Override
        public void execute() {
            webView.goBack();
            // Back also returns a loaded PDF to its first page.
            if (pdfView != null && pdfView.getPageCount() > 0) {
                pdfView.jumpTo(0);
            }
        }
    }

    private class OnWebRefreshClickListener extends MoroActionListener {

        public OnWebRefreshClickListener() {
            super(AbstractWebContainer.this);
        }

        @Override
        public void execute() {
            // Shows the spinner again before reloading; webViewReady later calls
            // setControlState(true) to hide it.
            setControlState(false);
            loadWebView();
        }
    }

    private class OnWebClickListener extends MoroActionListener {

        public OnWebClickListener() {
            super(AbstractWebContainer.this);
        }

        @Override
        public void execute() {
            // Hands serviceUrl, not the current page, to any app that can view it; if none exists,
            // the failure is only logged.
            if (!Utils.isEmpty(serviceUrl)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(serviceUrl));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    L.e(TAG, "There are no activity found with url " + serviceUrl);
                }
            }
        }
    }

    private class OnShareClickListener extends MoroActionListener {

        public OnShareClickListener() {
            super(AbstractWebContainer.this);
        }

        @Override
        public void execute() {
            String url;
            // A PDF URL is shared as given, because the WebView's own URL may be a viewer page
            // rather than the file.
            if (serviceUrl != null && serviceUrl.endsWith(".pdf")) {
                url = serviceUrl;
            } else {
                url = webView.getUrl();
            }
            if (!Utils.isEmpty(url)) {
                // PDFs may be shown through the Google Docs viewer, so share the original PDF
                // link instead of the viewer link.
                if (url.endsWith(".pdf") && url.contains("docs.google.com/viewer")) {
                    // The lazy group stops at the first ".pdf", so for ".../viewer?url=X/a.pdf"
                    // the group is "X/a" and the shared text becomes "X/a.pdf"; without a match
                    // the URL is left as is.
                    Pattern pattern = Pattern.compile("url=(.*?)\\.pdf");
                    Matcher matcher = pattern.matcher(url);

                    if (matcher.find()) {
                        url = matcher.group(1) + ".pdf";
                    }
                }

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        }
    }

    private class OnPrintClickListener extends DebouncedOnClickListener {

        public OnPrintClickListener() {
            super(1000L);
        }

        @Override
        public void onDebouncedClick(View v) {
            // Guards the KitKat-only print calls, even though the button is hidden below that
            // level anyway.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;
            String url = serviceUrl;
            // A PDF URL is printed from its file, unwrapped from a viewer link the same way
            // sharing does; anything else prints the rendered page.
            if (url != null && url.endsWith(".pdf")) {
                if (url.contains("docs.google.com/viewer")) {
                    Pattern pattern = Pattern.compile("url=(.*?)\\.pdf");
                    Matcher matcher = pattern.matcher(url);
                    if (matcher.find()) {
                        url = matcher.group(1) + ".pdf";
                    }
                }
                printPdf(url);
            } else {
                printFromWebView();
            }
        }
    }

    /**
     * Nothing is downloaded here: "yes" only passes the URL to an ACTION_VIEW intent, and a
     * missing handler is just logged.
     */
    private void downloadDialog(final String url) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.begin_download)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            L.e(TAG, "There are no activity found with url " + url);
                        }
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Called exactly once, from createWebView; the result is kept in mWebViewClient.
     */
    protected abstract WebViewClient createWebViewClient();

    /**
     * Overridable so a subclass can supply its own WebView instance; createWebView configures
     * whatever this returns.
     */
    public WebView getInitialWebView() {
        return new WebView(this);
    }

    private void createWebView() {
        webView = getInitialWebView();
        mWebViewClient = createWebViewClient();
        webView.setWebViewClient(mWebViewClient);

        chromeClient = getWebChromeClient();
        webView.setWebChromeClient(chromeClient);

        // Every download request goes to the confirmation dialog; the user agent, disposition,
        // MIME type and length are ignored.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
                downloadDialog(url);
            }
        });

        // Settings are applied before loadWebView at the end of this method, so the first load
        // already uses them.
        setWebViewSettings();

        // Added to the wrapper after the WebView, so in the RelativeLayout it lies on top of the
        // page; it starts invisible.
        pdfView = new PDFView(this, null);
        pdfView.setVisibility(View.INVISIBLE);

        // Add the web view and the PDF view into the wrapper layout
        webviewWrapper.addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webviewWrapper.addView(pdfView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //Collect views
        views.add(webviewWrapper);
        views.add(webView);

        // First load; the same abstract method also serves refresh.
        loadWebView();
    }

    @SuppressLint("NewApi")
    protected void setWebViewSettings() {
        WebSettings webViewSettings = webView.getSettings();
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webViewSettings.setBuiltInZoomControls(true);
        webViewSettings.setDisplayZoomControls(false);
        webViewSettings.setSupportZoom(true);
        webViewSettings.setLoadWithOverviewMode(true);
        webViewSettings.setUseWideViewPort(true);
        webViewSettings.setAllowFileAccess(true);
        webViewSettings.setAllowFileAccessFromFileURLs(false);
        webViewSettings.setAllowUniversalAccessFromFileURLs(false);
        webViewSettings.setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webViewSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    /**
     * Called from createWebView and from the refresh button.
     */
    protected abstract void loadWebView();

    /**
     * Given to subclasses to run once their content is ready; it only calls setControlState(true).
     */
    protected Runnable webViewReady = new Runnable() {
        @Override
        public void run() {
            setControlState(true);
        }
    };

    /**
     * The spinner is GONE when ready and VISIBLE otherwise. The WebView is only ever made visible
     * here, never hidden, while the other collected views are made visible in both states; for
     * example, setControlState(false) shows the spinner and the wrapper and leaves the WebView's
     * visibility unchanged.
     */
    protected void setControlState(boolean ready) {
        progress.setVisibility(ready ? View.GONE : View.VISIBLE);

        for (View v : views) {
            if (v.equals(webView)) {
                if (ready) {
                    v.setVisibility(View.VISIBLE);
                }
            } else {
                v.setVisibility(View.VISIBLE);
            }
        }

    }


    @Override
    public void onPause() {
        // Forwards the lifecycle to the WebView so its page activity pauses along with the
        // activity.
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The PDF file for serviceUrl is removed from the DownloadManager first. The print fetch
        // is then cancelled so its callbacks cannot touch this activity, and only after that is
        // the WebView destroyed and cleared.
        if (serviceUrl != null && serviceUrl.endsWith(".pdf")) {
            manager.deletePdfFile(serviceUrl);
        }
        if (printSubscription != null) {
            printSubscription.unsubscribe();
        }
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        webView.onResume();
        super.onResume();
    }

    /**
     * The first call only arms the flag, so the title from the extras survives the first page's
     * title. For example, "Home" arriving first is ignored, and "Page 2" arriving next replaces
     * the toolbar text. Empty titles never change the toolbar.
     */
    protected void changeTitle(String newTitle) {
        if (readyToChangeTitle && !Utils.isEmpty(newTitle)) {
            configToolBar(newTitle);
        } else {
            readyToChangeTitle = true;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void printFromWebView() {
        // The adapter renders whatever page the WebView currently shows; the job is skipped if no
        // print service is returned.
        PrintManager printManager = (PrintManager) getSystemService(PRINT_SERVICE);
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
        @SuppressLint("StringFormatInvalid")
        String jobName = getString(R.string.app_name) + " Web Document";

        if (printManager != null) {
            printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void printPdf(String url) {
        // Disabled while the file is fetched, and re-enabled in both the success and the error
        // callback so repeated taps cannot start parallel fetches.
        if (printButton != null) {
            printButton.setClickable(false);
        }
        AbstractWebContainer container = this;
        // The file is fetched on the IO scheduler and delivered on the main thread, where the
        // print dialog and button changes must happen.
        printSubscription = manager.getPdfFile(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> {
                    PrintManager printManager = (PrintManager) container.getSystemService(Context.PRINT_SERVICE);
                    @SuppressLint("StringFormatInvalid")
                    String jobName = container.getString(R.string.app_name) + " " + file.getName();
                    if (printManager != null) {
                        // The job is named after the app and the file name, and null attributes
                        // leave the paper and layout choices to the print dialog.
                        printManager.print(jobName, new PDFPrintDocumentAdapter(container, file.getName(), file.getPath()), null);
                    }
                    if (printButton != null) {
                        printButton.setClickable(true);
                    }
                }, e -> {
                    // Any failure is logged and reported to the user as a network connectivity
                    // problem.
                    L.e(TAG, e.getMessage());
                    MoroToast.makeText(R.string.no_network_connectivity, Toast.LENGTH_SHORT, 215132);
                    if (printButton != null) {
                        printButton.setClickable(true);
                    }
                });
    }
}
