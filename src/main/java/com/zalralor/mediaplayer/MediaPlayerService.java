package com.zalralor.mediaplayer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * PLACEHOLDER (issue 5, music): the streaming service, with only the members the broadcast
 * receivers call; it plays nothing.
 */
public class MediaPlayerService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void pause() {
	}

	public void broadcastNetorkConnectionChanged(boolean networkUp) {
	}
}
