/*
 * Section names used as keys into DataAccess's model table; fetch looks a name up there to choose
 * the model class, and a name without an entry fails with an IllegalArgumentException.
 */
package com.zalralor.constants;

/**
 * Section names: DataAccess picks the model that parses a feed by them.
 */
public class AppSections {
	/**
	 * Matched exactly, case included, since they are hash map keys.
	 */
	public static final String HOME = "Home";
	public static final String RECENT_ACTIVITY = "RecentActivity";
	public static final String ATTENDEES = "Attendees";
	public static final String TOUR = "Tour";
	/**
	 * A list name and its detail name may share one model: Tour and TourDetail both map to
	 * EventModel.
	 */
	public static final String TOUR_DETAIL = "TourDetail";
	public static final String ITEMS_DETAIL = "ItemsDetail";
	public static final String LOCATIONS = "Locations";
	public static final String LOCATIONS_DETAIL = "LocationsDetail";
	public static final String FEATURES = "Features";
	public static final String CATEGORIES = "Categories";
	public static final String NEWS = "News";
	public static final String NEWS_DETAIL = "NewsDetail";
	public static final String PHOTOS = "Photos";
	public static final String FAVORITES = "Favorites";
	public static final String ROSTER = "Roster";
	public static final String DISCOGRAPHY = "Discography";
	public static final String MENUS = "Menus";
	public static final String MENUS_SECTION = "MenusSection";
	public static final String MENUS_ITEM_DETAIL = "MenusItemDetail";
	public static final String TOP_USERS = "TopUsers";
	public static final String MUSIC = "Music";
	public static final String MUSIC_DETAIL = "MusicDetail";
	/**
	 * Maps to the same model class as the user profile section.
	 */
	public static final String USER_ACCOUNT = "UserAccount";
	public static final String MESSAGE_REPLIES = "MessageReplies";
}
