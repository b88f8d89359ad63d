package com.zalralor.useractions;

/**
 * Told the item's like count and whether this user likes it.
 */
public interface OnUserActionLiked extends MoroActionCallback {
	/**
	 * The count and the liked state arrive together, in one call.
	 */
	void onLikedSuccess(int count, boolean liked);
}
