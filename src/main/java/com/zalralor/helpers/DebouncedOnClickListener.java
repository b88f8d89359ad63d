package com.zalralor.helpers;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores the clicks coming less than the given time after the last one it
 * acted on.
 */
public abstract class DebouncedOnClickListener implements View.OnClickListener {
    private final long minimumInterval;
    private long lastClickTime;
    private boolean clicked;

    public DebouncedOnClickListener(long minimumIntervalMs) {
        this.minimumInterval = minimumIntervalMs;
    }

    public abstract void onDebouncedClick(View v);

    @Override
    public void onClick(View v) {
        // uptimeMillis is monotonic, so changing the wall clock cannot block or release clicks.
        long now = SystemClock.uptimeMillis();
        // The first click always passes. With 500 ms, clicks at 0, 300 and 600 ms act at 0 and
        // 600.
        if (clicked && now - lastClickTime < minimumInterval) {
            return;
        }
        clicked = true;
        lastClickTime = now;
        onDebouncedClick(v);
    }
}
