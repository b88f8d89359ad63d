/*
 * Collects the integer string-resource ids under which the app looks up its configuration keys,
 * service URL paths, background-image keys, theme-colour keys and data-row keys, plus the host
 * strings for the app server. Fields declared in an interface are implicitly public, static and
 * final, and its nested interfaces are implicitly public and static. Callers reach values as
 * ConfigConsts.Urls.baseUrl, or they inherit them by implementing ConfigConsts. Apart from the
 * three host strings, each value is an R.string id, not text. A caller must resolve it through a
 * Context, for example App.get().getString(id), to get the actual key or path.
 */
package com.zalralor.config;

import com.zalralor.app_754.R;

public interface ConfigConsts {
	
	// keys from string.xml
	final static int APP_NAME = R.string.K_ARTIST_NAME;
	/**
	 * The constant name and the resource name do not always match: APP_NAME resolves
	 * K_ARTIST_NAME, BIO_IMAGE resolves K_BIO_IMG and HAS_GENRE resolves K_HAS_GENRE_LIST. When
	 * searching strings.xml or renaming, follow the resource id on the right-hand side.
	 */
	final static int EULA = R.string.K_EULA;
	final static int TERM = R.string.K_TERM;
	final static int PRIVACY_URL = R.string.K_PRIVACY_URL;
	final static int OFFLINE_MODE = R.string.K_OFFLINE_MODE;
	final static int BACKGROUND_IMAGES = R.string.K_BACKGROUND_IMAGES;
	final static int BIO = R.string.K_BIO;
	final static int BIO_IMAGE = R.string.K_BIO_IMG;
	/**
	 * Several resources in this block carry no K_ prefix, so a search for K_ misses them. These
	 * are INSET_TOP, INSET_BOTTOM, FOOTER_RGBA, COLUMNS, ROWS, the BUTTON_ and ICON_ sizes,
	 * TAB_ICON_TEXT_RGBA, FONT, PLAYER_ENABLED, ICON_TEXT, the TAB_ image URLs, GRID_BACK_RGBA,
	 * TAB_BUTTON_OVERLAY_RGBA and CATEGORY_ID.
	 */
	final static int INSET_TOP = R.string.INSET_TOP;
	final static int INSET_BOTTOM = R.string.INSET_BOTTOM;
	final static int HAS_MOZES = R.string.K_HAS_MOZES;
	final static int CUSTOM_MESSAGE = R.string.K_CUSTOM_MESSAGE;
	final static int FOOTER_RGBA = R.string.FOOTER_RGBA;
	final static int CERT_TYPE = R.string.K_CERT_TYPE;
	final static int FACEBOOK_APP_ID = R.string.K_FACEBOOK_APP_ID;
	final static int FACEBOOK_APP_LINK_URL = R.string.K_FACEBOOK_APP_LINK_URL;
	final static int ANDROID_UPDATE_CHECK = R.string.K_ANDROID_UPDATE_CHECK;
	final static int NEWS_LIST_TYPE = R.string.K_NEWS_LIST_TYPE;
	final static int IMAGE_EVENT_TABLE_VIEW_CELL = R.string.K_IMAGE_EVENT_TABLE_VIEW_CELL;
	final static int TRANSITION_STYLE = R.string.K_TRANSITION_STYLE;
	final static int TRANSITION_DURATION = R.string.K_TRANSITION_DURATION;
	final static int HOME_GALLERY_STYLE = R.string.K_HOME_GALLERY_STYLE;
	final static int HOME_VIEW_STYLE = R.string.K_HOME_VIEW_STYLE;
	final static int LOCATION_VIEW_DEFAULT = R.string.K_LOCATION_VIEW_DEFAULT;
	final static int HAS_GENRE = R.string.K_HAS_GENRE_LIST;
	final static int COLUMNS = R.string.COLUMNS;
	final static int ROWS = R.string.ROWS;
	final static int BUTTON_WIDTH = R.string.BUTTON_WIDTH;
	final static int BUTTON_HEIGHT = R.string.BUTTON_HEIGHT;
	final static int BUTTON_MARGIN_Y = R.string.BUTTON_MARGIN_Y;
	final static int BUTTON_MARGIN_X = R.string.BUTTON_MARGIN_X;
	final static int ICON_WIDTH = R.string.ICON_WIDTH;
	final static int ICON_HEIGHT = R.string.ICON_HEIGHT;
	final static int TAB_ICON_TEXT_RGBA = R.string.TAB_ICON_TEXT_RGBA;
	final static int FONT = R.string.FONT;
	final static int PLAYER_ENABLED = R.string.PLAYER_ENABLED;
	final static int ICON_TEXT = R.string.ICON_TEXT;
	final static int TAB_BUTTON_IMAGE_URL = R.string.TAB_BUTTON_IMAGE_URL;
	final static int TAB_ICON_IMAGE_URL = R.string.TAB_ICON_IMAGE_URL;
	final static int GRID_BACK_RGBA = R.string.GRID_BACK_RGBA;
	final static int TAB_BUTTON_OVERLAY_RGBA = R.string.TAB_BUTTON_OVERLAY_RGBA;
	final static int SHOWS_CELL_STYLE = R.string.K_SHOWS_CELL_STYLE;
	final static int MAX_COMMENT_POINTS = R.string.K_MAX_COMMENT_POINTS;
	final static int CATEGORY_ID = R.string.CATEGORY_ID;
	
	
	/**
	 * WIDTH through ITEM_VIEW_DEFAULT sit apart from the block above but hold the same kind of
	 * value: string-resource ids that resolve to keys.
	 */
	final static int WIDTH = R.string.K_WIDTH;
	final static int TAB_CONTROLLER = R.string.K_TAB_CONTROLLER;
	final static int TAB_DISPLAY_NAME = R.string.K_TAB_DISPLAY_NAME;
	final static int PROVIDER = R.string.K_PROVIDER;
	/**
	 * The resource says SIDE where the constant says SITE, so look for K_PROVIDER_SIDE_IDENTIFIER,
	 * not a name built from the constant.
	 */
	final static int PROVIDER_SITE_ID = R.string.K_PROVIDER_SIDE_IDENTIFIER;
	final static int URL = R.string.K_URL;
	final static int COPYRIGHT = R.string.K_COPYRIGHT;
	final static int PRODUCT = R.string.K_PRODUCT;
	final static int ITEM_VIEW_DEFAULT = R.string.K_ITEM_VIEW_DEFAULT;
	
	// CrowdPix
	final static int CROWD_PIX_ACCOUNT_NUMBER = R.string.K_CROWD_PIX_ACCOUNT_NUMBER;
	final static int CROWD_PIX_SHOW_NAME = R.string.K_CROWD_PIX_SHOW_NAME;
	final static int CROWD_PIX_CONTENT_SERVER = R.string.K_CROWD_PIX_CONTENT_SERVER;
	final static int CROWD_PIX_CLIENT_NAME = R.string.K_CROWD_PIX_CLIENT_NAME;
	final static int CROWD_PIX_NOTIFICATIONS_TITLE = R.string.K_CROWD_PIX_NOTIFICATIONS_TITLE;

	
	final static int IDLE_DURATION = R.string.K_IDLE_DURATION;

    /**
     * Holds two kinds of value: three String constants for the server host, and int resource ids
     * whose strings are paths. A caller joins a base URL with a resolved path, as ConfigHelper
     * does for the dynamic config URL.
     */
    public interface Urls {
		/**
		 * A plain host without a scheme; both base URLs are built from it, so changing it here
		 * changes both.
		 */
		final static String domain = "appserver.example";
		final static String baseUrl = "http://" + domain;
		final static String baseSSLUrl = "https://" + domain;

    	/**
    	 * Each id from here on names a path string in the resources. The Java names mostly mirror
    	 * the resource names, but not always: videoPlaysUrl resolves videos_play_url,
    	 * friendsBlockedListUrl resolves friends_blocked_url, newsUrl resolves news_page_url and
    	 * postShowPhotoUrl resolves post_show_photos_url.
    	 */
    	final static int pushServiceSaveUrl = R.string.push_service_save_url;
    	final static int pushServiceDeleteUrl = R.string.push_service_delete_url;
    	final static int extrasFlux = R.string.extras_flux;
    	final static int bandUrl = R.string.band_url;
    	final static int updatesUrl = R.string.updates_url;
    	final static int newsDetailUrl = R.string.news_detail_url;
    	final static int pollsPostUrl = R.string.polls_post_url;
    	final static int pollsUrl = R.string.polls_url;
    	final static int photosUrl = R.string.photos_url;
    	final static int photocardsGalleryUrl = R.string.photocards_gallery_url;
    	final static int photosDetailUrl = R.string.photos_detail_url;
    	final static int photocardsUrl = R.string.photocards_url;
    	final static int videosUrl = R.string.videos_url;
    	final static int videosDetailUrl = R.string.videos_detail_url;
    	final static int videoPlaysUrl = R.string.videos_play_url;
    	final static int musicUrl = R.string.music_url;
    	final static int musicDetailUrl = R.string.music_detail_url;
    	final static int musicAutoplayUrl = R.string.music_autoplay_url;
    	final static int flagsImgUrl = R.string.flags_img_url;
    	final static int categoriesUrl = R.string.categories_url;
    	final static int linksUrl = R.string.links_url;
    	final static int itemsUrl = R.string.items_url;
    	final static int storeUrl = R.string.store_url;
    	final static int itemsDetailUrl = R.string.items_detail_url;
    	final static int inAppPurchaseUrl = R.string.inapppurchase_url;
    	final static int twitterUrl = R.string.twitter_url;
    	final static int statusPostUrl = R.string.status_post_url;
    	final static int topUsersUrl = R.string.top_users_url;
    	final static int recentActivityUrl = R.string.recent_activity_url;
    	final static int friendsUnblockUrl = R.string.friends_unblock_url;
    	final static int friendsBlockUrl = R.string.friends_block_url;
    	final static int friendsBlockedListUrl = R.string.friends_blocked_url;
    	final static int friendsInviteUrl = R.string.friends_invite_url;
    	final static int friendsFollowersListUrl = R.string.friends_followers_url;
    	final static int friendsFollowingListUrl = R.string.friends_following_url;
    	final static int friendsDeleteUrl = R.string.friends_delete_url;
    	final static int friendsAddUrl = R.string.friends_add_url;
    	final static int applicationImageUrl = R.string.application_image_url;
    	/**
    	 * ConfigHelper.initConfig reads this same resource directly as R.string.dynamic_config_url
    	 * when it assembles configUrl, so both uses share one string.
    	 */
    	final static int dynamicConfigUrl = R.string.dynamic_config_url;
    	/**
    	 * userAccountUrl resolves account_url, userProfileSocialUpdateUrl resolves
    	 * profile_social_url and userProfileUrl resolves profile_url; the Java prefix user has no
    	 * counterpart in the resource names.
    	 */
    	final static int userAccountUrl = R.string.account_url;
    	final static int myCommentsUrl = R.string.my_comments_url;
    	final static int socialAccountUrl = R.string.social_account_url;
    	final static int userProfileSocialUpdateUrl = R.string.profile_social_url;
    	final static int userProfileUrl = R.string.profile_url;
    	final static int commentsDeleteUrl = R.string.comments_delete_url;
    	final static int commentsPostUrl = R.string.comments_post_url;
    	final static int commentsUrl = R.string.comments_url;
    	final static int userProfileUpdateUrl = R.string.profile_update_url;
    	final static int flagCommentUrl = R.string.flag_comment_url;
    	final static int messagesPostUrl = R.string.messages_post_url;
    	final static int messagesDeleteUrl = R.string.messages_delete_url;
    	final static int messagesGetUrl = R.string.messages_get_url;
    	final static int locationLoggerUrl = R.string.location_logger_url;
    	final static int trackLoggerUrl = R.string.track_logger_url;
    	final static int trackUrl = R.string.track_url;
    	/**
    	 * Resolves checkin_checkin_url, with the word repeated in the resource name, not
    	 * checkin_url.
    	 */
    	final static int checkinUrl = R.string.checkin_checkin_url;
    	final static int foursquareVerifyUrl = R.string.foursquare_verify_url;
    	final static int foursquareLoginUrl = R.string.foursquare_login_url;
    	final static int checkinLocationsUrl = R.string.checkin_locations_url;
    	final static int geoFencingUrl = R.string.geofencing_url;
    	final static int sportsGameDetailUrl = R.string.sports_game_detail_url;
    	final static int sportsScheduleUrl = R.string.sports_schedule_url;
    	final static int sportsStandingsUrl = R.string.sports_standings_url;
    	final static int rosterUrl = R.string.roster_url;
    	final static int submitEmailUrl = R.string.submit_email_url;
    	final static int shareUrl = R.string.share_url;
    	final static int facebookLogoutUrl = R.string.facebook_logout_url;
    	final static int interactiveMapUrl = R.string.interactive_map_url;
    	final static int athleteDetailUrl = R.string.athlete_detail_url;
    	final static int mailingListPostUrl = R.string.mailing_list_post_url;
    	final static int searchUrl = R.string.search_url;
    	final static int myToursUrl = R.string.my_tours_url;
    	final static int postGoingUrl = R.string.post_going_url;
    	final static int removeGoingUrl = R.string.remove_going_url;
    	final static int attendeesUrl = R.string.attendees_url;
    	final static int featuresUrl = R.string.features_url;
    	final static int featuresDetailUrl = R.string.features_detail_url;
    	final static int toursUrl = R.string.tours_url;
    	final static int toursGoingUsersUrl = R.string.tours_going_users_url;
    	final static int toursDetailUrl = R.string.tours_detail_url;
    	final static int locationsUrl = R.string.locations_url;
    	final static int locationsDetailUrl = R.string.locations_detail_url;
    	final static int discographyUrl = R.string.discography_url;
    	final static int favoritesUrl = R.string.favorites_url;
    	final static int discographyDetailUrl = R.string.discography_detail_url;
    	final static int menusUrl = R.string.menus_url;
    	final static int likesUrl = R.string.likes_url;
    	final static int pollsDetailUrl = R.string.polls_detail_url;
    	final static int postShowPhotoUrl = R.string.post_show_photos_url;
    	final static int newsUrl = R.string.news_page_url;
    	final static int showPhotosUrl = R.string.show_photos_url;
    	final static int homePicturesUrl = R.string.home_pictures_url;
    }
    

	/**
	 * Keys for background images, reached as ConfigConsts.BackgroundImages.GRID. As a member of an
	 * interface, this nested interface is public and static even without the modifiers.
	 */
	interface BackgroundImages {
		final static int GRID = R.string.K_GRID_BG;
		final static int LAUNCHER_BG = R.string.K_LAUNCHER_BG;
	}
	
	
	/**
	 * Keys of theme colour settings grouped by screen area: navigation bar, header, content,
	 * comment bar and action panel, music player, and tabs in their active and inactive states.
	 */
	interface ThemeColors {
		final static int NAVIGATION_BG = R.string.K_NAVIGATION_BAR_BG_COLOR;
		final static int NAVIGATION_TITLE = R.string.K_NAVIGATION_BAR_TITLE_COLOR;
		final static int NAVIGATION_ICON = R.string.K_NAVIGATION_BAR_ICON_COLOR;
		final static int HEADER_BG = R.string.K_HEADER_BG_COLOR;
		final static int HEADER_TITLE = R.string.K_HEADER_TITLE_COLOR;
		final static int HEADER_SUBTITLE = R.string.K_HEADER_SUBTITLE_COLOR;
		final static int CONTENT_BG = R.string.K_CONTENT_BG_COLOR;
		final static int CONTENT_TITLE = R.string.K_CONTENT_TITLE_COLOR;
		final static int CONTENT_TEXT_MAIN = R.string.K_CONTENT_TEXT_MAIN_COLOR;
		final static int CONTENT_TEXT_ADDITIONAL = R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR;
		final static int CONTENT_ICON = R.string.K_CONTENT_ICON_COLOR;
		final static int DELIMITER = R.string.K_DELIMITER_COLOR;
		final static int ACCENT_TEXT = R.string.K_ACCENT_TEXT_COLOR;
		final static int LIST_ITEM_PRESSED = R.string.K_LIST_ITEM_PRESSED_COLOR;
		
		final static int COMMENT_BAR_BG = R.string.K_COMMENT_BAR_BG_COLOR;
		final static int COMMENT_BAR_TEXT = R.string.K_COMMENT_BAR_TEXT_COLOR;
		final static int COMMENT_BAR_DIVIDER = R.string.K_COMMENT_BAR_DIVIDER_COLOR;
		final static int COMMENT_BAR_ICON = R.string.K_COMMENT_BAR_ICON_COLOR;
		final static int ACTION_PANEL_ICON = R.string.K_ACTION_PANEL_ICON_COLOR;
		
		/**
		 * The MP_ constants resolve K_MUSIC_PLAYER_ resources, which, unlike the rest of this
		 * group, carry no _COLOR suffix.
		 */
		final static int MP_LABEL = R.string.K_MUSIC_PLAYER_LABEL;
		final static int MP_TIME = R.string.K_MUSIC_PLAYER_TIME;
		final static int MP_PROGRESS = R.string.K_MUSIC_PLAYER_PROGRESS;
		
		final static int TAB_ACTIVE_BG = R.string.K_TAB_ACTIVE_BG_COLOR;
		final static int TAB_ACTIVE_TITLE = R.string.K_TAB_ACTIVE_TITLE_COLOR;
		final static int TAB_INACTIVE_BG = R.string.K_TAB_INACTIVE_BG_COLOR;
		final static int TAB_INACTIVE_TITLE = R.string.K_TAB_INACTIVE_TITLE_COLOR;
	}
	
	/**
	 * Keys of data rows; IA_PURCHASE resolves the Android-specific K_IA_PURCHASE_ANDROID resource,
	 * and FACEBOOK and MAILING_LIST have no _DATA suffix, unlike AD, THEME, TABS and LAUNCHER.
	 */
	interface DataRows {
		final static int AD = R.string.K_AD_DATA;
		final static int FACEBOOK = R.string.K_FACEBOOK;
		final static int THEME = R.string.K_THEME_DATA;
		final static int TABS = R.string.K_TAB_DATA;
		final static int LAUNCHER = R.string.K_LAUNCHER_DATA;
		final static int MAILING_LIST = R.string.K_MAILING_LIST;
		final static int IA_PURCHASE = R.string.K_IA_PURCHASE_ANDROID;
		final static int SLIDESHOW = R.string.K_SLIDESHOW;
		final static int PHOTO_GRID_SIZE = R.string.K_PHOTO_GRID_SIZE;
		final static int PHOTO_GRID_COLUMNS = R.string.K_PHOTO_GRID_COLUMNS;
	}

}
