/*
 * Gallery that keeps a wrapping page index as items are selected and mirrors it on an attached
 * page indicator. Each selection is compared with the last position: moving forward advances the
 * page and wraps from the last page to zero, and moving back steps down and wraps from zero to the
 * last page. Drag scrolls use a slow animation, and fast flings become single left or right key
 * steps with a short one. setPageControl supplies the page count that the wrapping needs.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.zalralor.ga.GATrackingHelper;

public class InfiniteGallery extends Gallery {
    public static final String TAG = InfiniteGallery.class.getName();
	
	/**
	 * Animation durations in milliseconds for drag scrolls and for flings.
	 */
	private static final int SCROLL_ANIM_DURATION = 650;
	private static final int FLING_ANIM_DURATION = 250;
	private static final int DIRECTION_NONE = 0;	

	private PageControl mPageControl;

	/**
	 * Current page, kept between 0 and numPages - 1 once a page count has been set.
	 */
	private int page = 0;
	private int numPages = 0;
	/**
	 * Last selected position; 0 is treated as not yet recorded.
	 */
	private int prevPosition = 0;
	
	public InfiniteGallery(Context context) {
		super(context);
		configure();
	}

	public InfiniteGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		configure();
	}

	public InfiniteGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		configure();
	}

	private void configure() {			
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
		setCallbackDuringFling(false);
		setSpacing(0);
		setUnselectedAlpha(255);
		setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, 
					int position, long id) {

				// While the last position is 0, a selection only records its position and leaves
				// the page unchanged.
				if(prevPosition == 0){
					prevPosition = position;
					return;
				} else if (position == prevPosition) {
					return;
				} else if (position > prevPosition) {
					prevPosition = position;
					// Example with numPages 3: at page 2, a forward move wraps the page to 0.
					if(page < numPages - 1) {
						page++;
					} else {
						page = 0;
					}
				} else if (position < prevPosition) {
					prevPosition = position;
					if(page > 0) {
						page--;
					} else {
						// Example with numPages 3: at page 0, a backward move wraps the page to 2.
						page = numPages - 1;
					}
				}
				
				// The indicator update and the swipe tracking happen only when a page control is
				// attached.
				if(mPageControl != null) {
					mPageControl.setCurrentPage(page);
               GATrackingHelper.trackHomeSwipeImage();
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
			
		});
	}
	
	
	
	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		// True when the pointer moved right, which maps to a left key step.
		return e2.getX() > e1.getX();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		setAnimationDuration(SCROLL_ANIM_DURATION);
		return super.onScroll(e1, e2, distanceX, distanceY);
	}
	
	/**
	 * Sets the PageControl for the Gallery.
	 * @param pControl the PageControl object.
	 * @param pages number of pages
	 */
	public void setPageControl(PageControl pControl, int pages) {
		// A null control is ignored and leaves the page count unchanged.
		if(pControl == null){
			return;
		}
		
		this.numPages = pages;
		
		// With one page or fewer the indicator is hidden and not stored, so selections never
		// update it.
		if(numPages > 1) {
			pControl.setVisibility(View.VISIBLE);
			this.mPageControl = pControl;
			mPageControl.setPageCount(numPages);
			mPageControl.setCurrentPage(page);		
		} else {
			pControl.setVisibility(View.GONE);
		}
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		// Flings with a horizontal velocity below 750 return false and are not handled here.
		if (Math.abs(velocityX) < 750) {
			return false;
		}
		
		setAnimationDuration(FLING_ANIM_DURATION);
		// A single key press moves exactly one item, however fast the fling was.
		onKeyDown(isScrollingLeft(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}

}
