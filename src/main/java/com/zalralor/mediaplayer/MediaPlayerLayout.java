/*
 * The constructor inflates the layout, and build then looks up the views and wires them once. Taps
 * go to MediaPlayerHelper (togglePlay, next, seek). What the bar shows changes only in refresh,
 * which runs on attach and on every observer callback. The observer is registered on attach and
 * removed on detach together with the ticker, so a detached bar hears nothing. While the player
 * plays, the ticker reposts itself each second to update the time and the progress.
 */
package com.zalralor.mediaplayer;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalralor.app_754.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.helpers.PreferenceManager;

/**
 * The mini player bar of a screen (R.id.media_player): the current title, the elapsed time and
 * the progress, play/pause and next, on the footer-coloured backgrounds of MediaPlayerBuilder. The
 * handle folds the controls away and back (kept as is_player_open). The bar shows only while the
 * player has an item, and follows the player through an observer while it is on screen.
 */
public class MediaPlayerLayout extends RelativeLayout {
    /**
     * The tick interval in ms: one second, the step of the m:ss time shown.
     */
    private static final long TICK = 1000L;

    private final MediaPlayerHelper helper;
    /**
     * Every callback redraws the whole bar, whatever state value arrives, so a new title, a new
     * state or a network change all show the same way.
     */
    private final MediaPlayerObserverAdapter observer = new MediaPlayerObserverAdapter() {
        @Override
        public void handleStateChanged(MediaPlayerStates playState) {
            refresh();
        }

        @Override
        public void handleNetworkStateChanged(boolean isOnline) {
            refresh();
        }
    };
    /**
     * Stops rescheduling itself once the helper no longer plays; the next refresh starts it again.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            updateTime();
            if (helper.isPlaying()) {
                postDelayed(this, TICK);
            }
        }
    };

    private View controls;
    private ImageButton playButton;
    private ImageButton nextButton;
    private TextView titleText;
    private TextView timeText;
    private SeekBar progressBar;

    public MediaPlayerLayout(Context context) {
        this(context, null);
    }

    public MediaPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        helper = new MediaPlayerHelper();
        // Attaching to this view makes the inflated children its own, so the findViewById calls in
        // build find them; build must come after the inflation.
        LayoutInflater.from(context).inflate(R.layout.media_player_layout, this, true);
        build();
    }

    private void build() {
        setBackground(MediaPlayerBuilder.newProTexturedBackground());
        controls = findViewById(R.id.mp_controls);
        playButton = (ImageButton) findViewById(R.id.mp_play);
        nextButton = (ImageButton) findViewById(R.id.mp_next);
        titleText = (TextView) findViewById(R.id.mp_title);
        timeText = (TextView) findViewById(R.id.mp_time);
        progressBar = (SeekBar) findViewById(R.id.mp_progress);
        ImageView handle = (ImageView) findViewById(R.id.mp_handle);

        playButton.setBackground(MediaPlayerBuilder.newProPlainBackground());
        nextButton.setBackground(MediaPlayerBuilder.newProMediaPlayerButtonBackground());
        handle.setImageDrawable(MediaPlayerBuilder.newMediaPlayerHandle());

        ThemeManager theme = ThemeManager.get();
        titleText.setTextColor(theme.getColor(R.string.K_MUSIC_PLAYER_LABEL));
        timeText.setTextColor(theme.getColor(R.string.K_MUSIC_PLAYER_TIME));
        // SRC_IN tints the progress drawable with the theme colour and keeps its shape.
        progressBar.getProgressDrawable().setColorFilter(theme.getColor(R.string.K_MUSIC_PLAYER_PROGRESS), PorterDuff.Mode.SRC_IN);
        // Matches the 0-100 range of the helper's progress.
        progressBar.setMax(100);

        PreferenceManager prefMan = PreferenceManager.get();
        // Defaults to open until the user first folds the controls.
        controls.setVisibility(prefMan.getBoolean(PreferenceManager.Preferences.IS_PLAYER_OPEN, true) ? VISIBLE : GONE);

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.togglePlay();
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.next();
            }
        });
        handle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the current visibility and stores the result, so the next bar built starts
                // in the same state.
                boolean open = controls.getVisibility() != VISIBLE;
                controls.setVisibility(open ? VISIBLE : GONE);
                PreferenceManager.get().setBoolean(PreferenceManager.Preferences.IS_PLAYER_OPEN, open);
            }
        });
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            // Seeks once, when the thumb is released, not at each step of a drag.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                helper.seek(seekBar);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        helper.registerObserver(observer);
        // Changes that happened while the bar was detached were not heard, so it redraws now.
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        helper.unRegisterObserver(observer);
        // Keeps the ticker from posting to a view that is gone.
        removeCallbacks(ticker);
        super.onDetachedFromWindow();
    }

    /** Shows the player's item and state; the bar hides while there is no item. */
    private void refresh() {
        // Clears any pending tick before a new one may be posted, so only one ticker chain runs;
        // two would update twice a second.
        removeCallbacks(ticker);
        if (helper.getCurrentPlayingItem() == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // While loading, the title area shows the loading string instead of the title.
        titleText.setText(helper.getPlayerState() == MediaPlayerStates.LOADING
                ? getContext().getString(R.string.loading) : helper.getCurrentTitle());
        playButton.setImageResource(helper.isPlaying() ? R.drawable.mp_pause : R.drawable.mp_play);
        // Next shows only when there is another item to go to.
        nextButton.setVisibility(helper.getPlaylistCount() > 1 ? VISIBLE : GONE);
        updateTime();
        if (helper.isPlaying()) {
            postDelayed(ticker, TICK);
        }
    }

    /**
     * Runs on every refresh and every tick.
     */
    private void updateTime() {
        timeText.setText(helper.getElapsedTime());
        progressBar.setProgress(helper.getProgress(helper.getProgress()));
    }
}
