package com.zalralor.useractions;

/**
 * Told when an item was added to (true) or removed from (false) the favorites.
 */
public interface OnUserActionFavorite extends MoroActionCallback {
	/**
	 * The flag gives the direction of the change, as the comment above says.
	 */
	void onFavoriteSuccess(boolean success);
}
