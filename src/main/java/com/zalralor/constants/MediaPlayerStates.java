package com.zalralor.constants;

/**
 * What the streaming service tells its observers: the player's own states (IDLE to DESTROYED) and
 * the one-off events of the controls (a new title, the next button shown or hidden, a rewind).
 */
public enum MediaPlayerStates {
	/**
	 * States and one-off events come through the same channel, so the last value received is not
	 * always the player's state.
	 */
	IDLE,
	PAUSED,
	PLAYING,
	LOADING,
	COMPLETED,
	REFRESH_TITLE,
	DESTROYED,
	SHOW_NEXT,
	HIDE_NEXT,
	REWIND_PLUS,
	REWIND_MINUS
}
