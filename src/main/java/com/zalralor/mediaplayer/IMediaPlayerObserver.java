package com.zalralor.mediaplayer;

import com.zalralor.constants.MediaPlayerStates;

/**
 * Listens to the streaming service (MediaPlayerService.registerObserver); called on the main thread.
 */
public interface IMediaPlayerObserver {
    /**
     * Receives every state the service sets, and also notices such as SHOW_NEXT or REFRESH_TITLE.
     */
    void handleStateChanged(MediaPlayerStates playState);

    void handleNetworkStateChanged(boolean isOnline);
}
