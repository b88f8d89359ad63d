package com.zalralor.devpackage.home;

import com.zalralor.mediaplayer.MediaPlayerService;

/**
 * PLACEHOLDER (issue 5, music): the home task that binds the streaming service. Only the members
 * HomeActivity and the broadcast receivers call; it binds nothing, so no streamer is bound.
 */
public class MediaPlayerTask extends HomeTaskAbstract {
	public static final String TAG = MediaPlayerTask.class.getName();

	public MediaPlayerTask(HomeActivity activity) {
		super(activity);
	}

	@Override
	public void execute() {
	}

	public static boolean isMediaStreamerBound() {
		return false;
	}

	public static MediaPlayerService getMediaStreamer() {
		return null;
	}
}
