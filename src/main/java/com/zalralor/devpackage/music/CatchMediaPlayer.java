package com.zalralor.devpackage.music;

/**
 * A tab whose content makes room for the mini player bar (true) or gives it back (false).
 */
public interface CatchMediaPlayer {
	/**
	 * The parameter is a boxed Boolean, so implementations may be passed null.
	 */
	void catchUpMediaPlayer(Boolean catchUp);
}
