/*
 * Gallery with Utils.pix(40) spacing, no fading edges, fully opaque unselected items and selection
 * callbacks held back until a fling ends. Drag scrolls use a 650 ms animation. Flings with a
 * horizontal velocity of at least 750 become one left or right key step with a 250 ms animation,
 * so each fling moves exactly one item.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.zalralor.helpers.Utils;

public class MoroGallery extends Gallery {
    public static final String TAG = MoroGallery.class.getName();
	
	private static final int SCROLL_ANIM_DURATION = 650;
	private static final int FLING_ANIM_DURATION = 250;

	public MoroGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		configure();
	}

	public MoroGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		configure();
	}

	public MoroGallery(Context context) {
		super(context);
		configure();
	}

	private void configure() {			
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
		setCallbackDuringFling(false);
		setSpacing(Utils.pix(40));  
		setUnselectedAlpha(255);
	}
	
	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		// True when the pointer moved right, which maps to a left key step that shows the previous
		// item.
		return e2.getX() > e1.getX();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		setAnimationDuration(SCROLL_ANIM_DURATION);
		return super.onScroll(e1, e2, distanceX, distanceY);
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		// Slower flings return false and are left unhandled here.
		if (Math.abs(velocityX) < 750) {
			return false;
		}
		
		setAnimationDuration(FLING_ANIM_DURATION);
		onKeyDown(isScrollingLeft(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
	   // Passes every touch event to Gallery unchanged.
	   return super.dispatchTouchEvent(event);
	}
    
}
