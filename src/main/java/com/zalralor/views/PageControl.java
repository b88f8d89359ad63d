/*
 * Shows a row of oval dots, one per page, in this LinearLayout and marks the current page with a
 * differently colored dot. setPageCount rebuilds everything. initIndicators clears the old dots
 * and builds two shared drawables from the stored colors. Each new dot is then wrapped in a padded
 * FrameLayout and added, and the stored current page is highlighted again. setCurrentPage only
 * swaps backgrounds between the old and new dot, so a color change appears only after the next
 * setPageCount.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalralor.helpers.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A customizable View alternative to Android's ViewPager Indicator.
 */
public class PageControl extends LinearLayout {
    public static final String TAG = PageControl.class.getName();
    /**
     * Dots in add order, so index i is page i; emptied and refilled on each setPageCount.
     */
    private List<ImageView> indicators = new ArrayList<>();
    private int pageCount = 0;
    /**
     * Kept through a rebuild, so setPageCount can restore the highlight on the same page.
     */
    private int currentPage = 0;
    /**
     * Sets each dot's layout size and also the oval and drawable bounds.
     */
    private int indicatorSize = Utils.pix(7);
    private Context mContext;
    private int activeColor;
    private int inActiveColor;
    private Drawable activeDrawable;
    private Drawable inactiveDrawable;

    public PageControl(Context context) {
        super(context);
        this.mContext = context;
        initDefaultParameters();
    }

    public PageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initDefaultParameters();
    }

    /**
     * Set default values for active and inactive color of indicators.
     */
    private void initDefaultParameters() {
        activeColor = Color.WHITE;
        inActiveColor = Color.DKGRAY;
    }


    /**
     * All inactive dots share the one inactiveDrawable instance, and the highlighted dot uses the
     * one activeDrawable, so these two objects are replaced here rather than made per dot.
     */
    private void initIndicators() {
        indicators.clear();
        this.removeAllViews();
        activeDrawable = new ShapeDrawable();
        inactiveDrawable = new ShapeDrawable();
        activeDrawable.setBounds(0, 0, indicatorSize, indicatorSize);
        inactiveDrawable.setBounds(0, 0, indicatorSize, indicatorSize);
        Shape activeShape = new OvalShape();
        activeShape.resize(indicatorSize, indicatorSize);
        Shape inactiveShape = new OvalShape();
        inactiveShape.resize(indicatorSize, indicatorSize);
        ((ShapeDrawable) activeDrawable).getPaint().setColor(activeColor);
        ((ShapeDrawable) inactiveDrawable).getPaint().setColor(inActiveColor);

        // Alpha is out of 255, so the active dot is a little more opaque than the inactive ones.
        activeDrawable.setAlpha(175);
        inactiveDrawable.setAlpha(150);

        ((ShapeDrawable) activeDrawable).setShape(activeShape);
        ((ShapeDrawable) inactiveDrawable).setShape(inactiveShape);
    }

    /**
     * Read only by initIndicators, so call this before setPageCount for it to take effect.
     */
    public void setActiveColor(int color) {
        this.activeColor = color;
    }

    public void setInActiveColor(int color) {
        this.inActiveColor = color;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        initIndicators();
        for (int i = 0; i < pageCount; i++) {
            indicators.add(new ImageView(mContext));
            indicators.get(i).setLayoutParams(new LayoutParams(indicatorSize, indicatorSize));
            indicators.get(i).setBackground(inactiveDrawable);
            // The padding on the wrapping FrameLayout is what spaces the dots apart.
            int paddingVertical = Utils.pix(5);
            int paddingHorizontal = Utils.pix(7);

            FrameLayout frameLayout = new FrameLayout(mContext);
            frameLayout.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
            frameLayout.addView(indicators.get(i));

            this.addView(frameLayout);
        }
        // If the kept page is not below the new count, for example page 4 after setPageCount(3),
        // this call is ignored and no dot is highlighted.
        setCurrentPage(currentPage);
    }


    /**
     * Moves the highlight from the current dot, when it still exists, to the given page. The
     * request is ignored when the page is not below pageCount. A negative page is not rejected.
     */
    public void setCurrentPage(int page) {
        if (page < pageCount) {
            if (indicators.size() > currentPage) {
                indicators.get(currentPage).setBackground(inactiveDrawable);
            }
            currentPage = page;
            indicators.get(page).setBackground(activeDrawable);
        }
    }
}
