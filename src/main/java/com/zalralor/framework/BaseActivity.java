package com.zalralor.framework;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalralor.app_754.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.TwitterHelper;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.ToolbarButtonView;
import com.zalralor.views.ToolbarView;

import java.util.Iterator;

/**
 * Base of the app's screens: reads the launch extras ("title", "mCategoryId"), holds the
 * preferences and the configuration, and sets up the themed toolbar (a ToolbarView with the id
 * toolbar in the screen's layout). Data callbacks do nothing unless a screen overrides them.
 */
public abstract class BaseActivity extends AppCompatActivity implements OnDataReadyListener {
    public static final String TAG = BaseActivity.class.getName();

    protected Bundle extras;
    protected String title;
    protected String categoryId;
    protected String serviceUrl;
    protected View toolbar;
    protected Handler handler;
    protected Context context;
    protected PreferenceManager prefMan;
    protected ConfigManager confMan;
    protected boolean initialized;

    /** Posted when a screen's data could not be had: hides the progress and says so. */
    protected Runnable error = new Runnable() {
        @Override
        public void run() {
            // The layout may have no large progress view, hence the null check. Post this runnable
            // on the main thread, since it touches views.
            View progress = findViewById(R.id.progress_component_large);
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
            MoroToast.makeText(R.string.unable_connect, Toast.LENGTH_SHORT, 215132);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // A no-argument Handler binds to the current thread's looper. onCreate runs on the main
        // thread, so posts to it land on the UI thread.
        handler = new Handler();
        prefMan = PreferenceManager.get();
        // Order matters: prefMan and confMan are set before processExtras, so an override of it
        // can read them. All three are ready before a subclass's code that follows super.onCreate.
        initConfigManager();
        processExtras();
    }

    protected void initConfigManager() {
        confMan = ConfigManager.get();
    }

    protected void processExtras() {
        // Null when the launching intent had no extras. In that case title and categoryId stay
        // null.
        extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("title");
            categoryId = extras.getString("mCategoryId");
        }
    }

    /** Window colour from the theme, and the volume keys drive the music. */
    protected void init() {
        // Replaces any window background, so call it before initBackground or the image gets
        // overwritten.
        getWindow().setBackgroundDrawable(new ColorDrawable(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR)));
        // The volume keys adjust the music stream even when nothing is playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /** Shows the first of the theme's background images behind the screen. */
    public void initBackground() {
        Iterator<String> urls = ThemeManager.get().getBackgroundUrls().iterator();
        // Only the first URL is used. With none, the window keeps its current background; a
        // finishing screen starts no load.
        if (!urls.hasNext() || isFinishing()) {
            return;
        }
        // Glide.with(this) ties the request to this activity's lifecycle. asBitmap gives the
        // target a Bitmap to wrap.
        Glide.with(this).load(urls.next()).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
            }
        });
    }

    protected void configToolBar() {
        toolbar = findViewById(R.id.toolbar);
        // The toolbar field is set even when the title is skipped, because the toolbar is not a
        // ToolbarView or there is no title.
        if (toolbar instanceof ToolbarView && title != null) {
            ((ToolbarView) toolbar).setTitle(title);
        }
    }

    /**
     * The title is stored first, so a later plain configToolBar keeps it.
     */
    protected void configToolBar(String title) {
        this.title = title;
        configToolBar();
    }

    protected View addFontIconToToolBar(int glyphRes) {
        // toolbar is set by configToolBar, so call that first.
        return ViewBuilder.addFontIconToToolBar(toolbar, glyphRes);
    }

    protected View addTextButtonToToolBar(int textRes, boolean enabled) {
        // Unchecked cast: this is only for layouts whose toolbar is a ToolbarView, after
        // configToolBar has run.
        ToolbarButtonView button = ((ToolbarView) toolbar).addTextButton(textRes);
        button.setEnable(enabled);
        return button;
    }

    protected TextView getTitleTextView() {
        // Null while no toolbar has been looked up yet.
        return toolbar == null ? null : (TextView) toolbar.findViewById(R.id.toolbar_title);
    }

    /** Ads are not part of this build: nothing to set up. */
    protected void initAdNetwork() {
        L.d(TAG, "no ad network");
    }

    protected void requestAd() {
        L.d(TAG, "no ad network");
    }

    /** The Twitter sign-in that a screen's social buttons start (request 140) ends here. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are left to super and to subclasses.
        if (requestCode == 140) {
            TwitterHelper.proceedTwitterOperation(requestCode, resultCode, data);
        }
    }

    @Override public void onDataReady(Object data) {}
    @Override public void onDataReady(Object data, String section) {}
    @Override public void onDataReady(Object data, String section, Object requestId) {}
    @Override public void onDataError(Exception e) {}
    @Override public void onDataError(Exception e, String section) {}
    @Override public void onDataError(Exception e, String section, Object requestId) {}
}
