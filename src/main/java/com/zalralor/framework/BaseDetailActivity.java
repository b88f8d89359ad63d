package com.zalralor.framework;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultEvent;

/**
 * Base of the non-MVP detail screens whose tabs sit in a ViewPager, one of them possibly the
 * comments. Activity results go on to the tab fragments through the ActivityResultBus.
 */
public abstract class BaseDetailActivity extends BaseActivity {

    protected ViewPager viewPager;

    /**
     * Null until a subclass sets viewPager.
     */
    public ViewPager getViewPager() {
        return viewPager;
    }

    /** Told the item's comment count when the comments are loaded; nothing shows it here. */
    public void updateCommentsCount(int commentsCount) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, Twitter's included, goes on to the tab fragments through the bus. This
        // happens after BaseActivity has handled its own request code.
        ActivityResultBus.getInstance().postQueue(new ActivityResultEvent(requestCode, resultCode, data));
    }
}
