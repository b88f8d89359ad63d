package com.zalralor.mediaplayer;

import com.zalralor.constants.MediaPlayerStates;

/**
 * An IMediaPlayerObserver that ignores every call it does not override.
 */
public class MediaPlayerObserverAdapter implements IMediaPlayerObserver {
    /**
     * The empty bodies let a subclass override only the calls it needs.
     */
    @Override public void handleStateChanged(MediaPlayerStates playState) {}
    @Override public void handleNetworkStateChanged(boolean isOnline) {}
}
