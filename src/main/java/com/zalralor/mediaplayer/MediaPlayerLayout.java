package com.zalralor.mediaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * PLACEHOLDER (music area, issue 5): only what the comments and text tabs need to compile; the
 * mini player bar found at R.id.media_player.
 */
public class MediaPlayerLayout extends RelativeLayout {

	public MediaPlayerLayout(Context context) {
		super(context);
	}

	public MediaPlayerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
