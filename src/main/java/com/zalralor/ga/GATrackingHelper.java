/*
 * Receives the app's tracking calls for screens, comments, likes, shares, favourites, purchases
 * and playback. Each method only writes one debug line through L.d under the class name, so calls
 * can be made from anywhere without setup.
 */
package com.zalralor.ga;

import com.zalralor.helpers.L;

/**
 * Analytics stand-in: the app's tracking calls land here and are only logged; nothing is sent.
 */
public class GATrackingHelper {
	private static final String TAG = GATrackingHelper.class.getName();

	/**
	 * The screen is appended through string concatenation, so the line shows whatever its toString
	 * gives.
	 */
	public static void trackScreen(GAScreen screen) { L.d(TAG, "screen " + screen); }

	/** Detail screens are tracked under the directory info tab whatever section they belong to. */
	public static GAScreen getDetailScreenByController(String controller) { return GAScreen.DIRECTORY_INFO_INFO_TAB; }

	/**
	 * The comment, like, share and favourite methods differ only in the text put before the
	 * screen.
	 */
	public static void trackComment(GAScreen screen) { L.d(TAG, "comment " + screen); }
	public static void trackPostComment(GAScreen screen) { L.d(TAG, "post comment " + screen); }
	public static void trackLike(GAScreen screen) { L.d(TAG, "like " + screen); }
	public static void trackShare(GAScreen screen) { L.d(TAG, "share " + screen); }
	public static void trackFavoriteAdd(GAScreen screen) { L.d(TAG, "favorite add " + screen); }
	public static void trackFavoriteRemove(GAScreen screen) { L.d(TAG, "favorite remove " + screen); }
	/**
	 * This call and the ones below take no screen and log a fixed message.
	 */
	public static void trackFlagComment() { L.d(TAG, "flag comment"); }
	public static void trackAttendeesSearch() { L.d(TAG, "attendees search"); }
	/**
	 * Since GAAction is an enum, the action logs by its name, for example "buy BUY_BOOK".
	 */
	public static void trackBuyEvent(GAAction action) { L.d(TAG, "buy " + action); }
	public static void trackMailingListSubscribe() { L.d(TAG, "mailing list subscribe"); }
	public static void trackActivitySelectItem() { L.d(TAG, "activity select item"); }
	public static void trackHomeSwipeImage() { L.d(TAG, "home swipe image"); }
	public static void trackPlayTrack() { L.d(TAG, "play track"); }
}
