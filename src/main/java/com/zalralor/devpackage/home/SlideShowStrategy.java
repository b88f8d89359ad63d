/*
 * Runs the home screen's slide show. init replaces the container's content with one full-size
 * ScaledImageView, hides the page dots and calls show at the first photo. show loads the current
 * photo with Glide and fades it in over one second. It then posts itself through the handler after
 * duration() seconds, stepping index around the list. Once the activity is finishing, show returns
 * without loading or posting, which ends the loop.
 */
package com.zalralor.devpackage.home;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import com.bumptech.glide.Glide;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.ScaledImageView;

import java.util.List;

/**
 * Shows the home pictures one after another, each for the config's transition duration (seconds,
 * 5 when unset), fading in over the screen.
 */
class SlideShowStrategy implements IHomeStrategy {
    static final String TAG = SlideShowStrategy.class.getName();
    private static final int DEFAULT_DURATION_S = 5;

    private final BaseActivity activity;
    private final List<DataRow> photos;
    /**
     * Created on the thread that builds the strategy, so the delayed steps run on that thread's
     * looper.
     */
    private final Handler handler = new Handler();
    private ScaledImageView imageView;
    private int index;

    SlideShowStrategy(BaseActivity activity, List<DataRow> photos) {
        this.activity = activity;
        this.photos = photos;
    }

    @Override
    public void init() {
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.home_gallery_container);
        container.removeAllViews();
        imageView = new ScaledImageView(activity);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(imageView);
        activity.findViewById(R.id.home_page_control).setVisibility(View.GONE);
        index = 0;
        show();
    }

    private void show() {
        if (activity.isFinishing()) {
            return;
        }
        Glide.with(activity).load(photos.get(index).getValue(R.string.K_ONE_X)).into(imageView);
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(1000);
        imageView.startAnimation(fadeIn);
        handler.postDelayed(new Runnable() {
            public void run() {
                // Wraps around, so with 3 photos index goes 0, 1, 2, 0.
                index = (index + 1) % photos.size();
                show();
            }
        }, duration() * 1000L);
    }

    private int duration() {
        String seconds = ConfigManager.get().getValue(R.string.K_TRANSITION_DURATION);
        // The duration is reread at every step. A numeric value such as 2.7 is cut to 2 and
        // anything under 1 is raised to 1, so the next step is never posted with zero delay.
        // Otherwise the default of 5 seconds is used.
        return Utils.isNumeric(seconds) ? Math.max(1, (int) Double.parseDouble(seconds.trim())) : DEFAULT_DURATION_S;
    }
}
