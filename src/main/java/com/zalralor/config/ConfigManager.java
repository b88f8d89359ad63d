/*
 * Wraps the config model cached on disk under "dynamic_config" in a lazily built singleton whose
 * root row answers the lookups, and turns backend endpoints into full urls. get() reads the cache
 * and keeps the manager until nullify() drops it. Building the manager also writes the certificate
 * type and whether a music section exists into preferences. Feature flags come from the root row
 * or from the model's social settings. Each url getter passes a path resource and name/value pairs
 * to url(), which adds appId and deviceId ahead of them.
 */
package com.zalralor.config;

import com.zalralor.app_754.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.L;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.net.URLEncoder;
import java.util.List;

/**
 * Reads the cached dynamic config (the ConfigModel that ConfigHelper stored as "dynamic_config")
 * and builds the backend's urls: base url + the path resource + the query parameters.
 */
public class ConfigManager {
	public static final String TAG = ConfigManager.class.getName();
	/**
	 * Stays null until get() finds a non-empty cached config; get() and nullify() both hold the
	 * class lock while touching it.
	 */
	private static ConfigManager instance;

	/**
	 * The social flag and service list are read from the model itself, not from the root row.
	 */
	private final ConfigModel model;
	/**
	 * The model's first row; getValue, getData, getTabData and the literal-key getters all look up
	 * through it.
	 */
	private final DataRow root;

	/**
	 * Only get() calls this, and it passes only a model whose count is above zero.
	 */
	private ConfigManager(ConfigModel model) {
		this.model = model;
		this.root = model.getFirst();
		String certType = root.getValue(ConfigConsts.CERT_TYPE);
		// An empty cert type leaves the stored preference untouched, so a config without one keeps
		// the earlier value.
		if (!Utils.isEmpty(certType)) {
			PreferenceManager.get().setString(PreferenceManager.PREFERENCE_CERT_TYPE, certType);
		}
		// Read by the music notification: a tap opens the track only in apps with a music section.
		PreferenceManager.get().setBoolean(PreferenceManager.Preferences.HAS_MUSIC_SECTION, hasSection("MusicViewController"));
	}

	/** The manager over the cached config, or null while no config has been fetched. */
	public static synchronized ConfigManager get() {
		// While nothing is cached, instance stays null and each call reads the file again; callers
		// must handle the null return.
		if (instance == null) {
			Object cached = FileSystemAccessor.get().getReadFileToObject("dynamic_config");
			// A missing file, an object of another type and an empty model all count as no config.
			if (cached instanceof ConfigModel && ((ConfigModel) cached).getCount() > 0) {
				instance = new ConfigManager((ConfigModel) cached);
			} else {
				L.w(TAG, "no cached configuration");
			}
		}
		return instance;
	}

	/** Drops the manager so that the next get() reads the cached config again. */
	public static synchronized void nullify() {
		instance = null;
	}

	/** The category section of a tab controller, or null when the controller has no categories. */
	public static String getSectionForCategory(String controller) {
		// equals is called on the literal, so a null controller is accepted; a null or unlisted
		// controller gives null.
		if ("SpeakersViewController".equals(controller)) return "speakers";
		if ("DirectoryViewController".equals(controller)) return "directory";
		if ("ItemsViewController".equals(controller)) return "items";
		if ("LocationsViewController".equals(controller)) return "locations";
		return null;
	}

	public String getAppId() {
		ConfigHelper helper = ConfigHelper.get();
		// Prefers the id held by ConfigHelper's instance; with no instance, or an empty id there,
		// it falls back to the static lookup.
		return helper == null || Utils.isEmpty(helper.getAppId()) ? ConfigHelper.getAppIdStatically() : helper.getAppId();
	}

	public String getDeviceId() {
		ConfigHelper helper = ConfigHelper.get();
		// Same fallback order as getAppId.
		return helper == null || Utils.isEmpty(helper.getDeviceId()) ? ConfigHelper.getDeviceIdStatically() : helper.getDeviceId();
	}

	public String getAppName() {
		return getValue(ConfigConsts.APP_NAME);
	}

	public String getValue(int keyRes) {
		return root.getValue(keyRes);
	}

	/** The value, or the default when the config has none. */
	public String getValue(int keyRes, String defaultValue) {
		String value = root.getValue(keyRes);
		// A value that Utils.isEmpty treats as empty also returns the default, not only a missing
		// one.
		return Utils.isEmpty(value) ? defaultValue : value;
	}

	/** A nested row of the config, such as the theme or the launcher data; null when absent. */
	public DataRow getData(int keyRes) {
		return root.getChild(keyRes);
	}

	/** The app's sections, one row per tab. */
	public List<DataRow> getTabData() {
		return root.getChildren(ConfigConsts.DataRows.TABS);
	}

	public boolean hasSection(String controller) {
		// Scans the tabs in config order and returns on the first whose controller matches
		// exactly, case included.
		for (DataRow tab : getTabData()) {
			if (tab.getValue(ConfigConsts.TAB_CONTROLLER).equals(controller)) {
				return true;
			}
		}
		return false;
	}

	public boolean isCore() {
		// The literal is the receiver, so a missing product gives false, and "Core" or "CORE"
		// count as core too.
		return "core".equalsIgnoreCase(getValue(ConfigConsts.PRODUCT));
	}

	public boolean isSocialEnabled() {
		return Utils.isTrue(model.getSocialEnabled());
	}

	public boolean isCommentFeatureEnabled() {
		// Comments need social enabled and "comments" listed among the model's social services.
		return isSocialEnabled() && model.getSocialServices().contains("comments");
	}

	public boolean isSharingFeatureEnabled() {
		// A service list holding only "comments" leaves sharing off, since that entry is removed
		// before the emptiness test.
		return isSocialEnabled() && !getShareServices().isEmpty();
	}

	public boolean isSignal360Enabled() {
		// These flags and keys are read by literal key names from the root row, not through
		// resource ids.
		return Utils.isTrue(root.getValue("kSignal360Enabled"));
	}

	public String getSignal360ApiKey() {
		return root.getValue("kSfhyiu530YbjXev");
	}

	public boolean isTalnoDorEnabled() {
		return Utils.isTrue(root.getValue("kTalnoDorEnabled"));
	}

	public String getTalnoDorApiKey() {
		return root.getValue("kTalnoDorApiKey");
	}

	public String getTwitterKey() {
		return root.getValue("kTwitterKey");
	}

	public String getTwitterSecret() {
		return root.getValue("kTwitterSecret");
	}

	public String getPrivacyPolicyLink() {
		return getValue(ConfigConsts.PRIVACY_URL);
	}

	/** The social services that content can be shared to (not "comments", which is no service). */
	public List<String> getShareServices() {
		// The list is copied first, so removing "comments" leaves the model's own list as it was;
		// remove(Object) drops only the first match.
		List<String> services = new java.util.ArrayList<>(model.getSocialServices());
		services.remove("comments");
		return services;
	}

	public String getSocialShareLink() {
		return getValue(ConfigConsts.FACEBOOK_APP_LINK_URL);
	}

	/** Base url + path + appId, deviceId and the given name/value pairs; null values are left out. */
	private String url(int pathRes, Object... params) {
		StringBuilder sb = new StringBuilder(Strings.build(ConfigConsts.Urls.baseUrl, App.get().getString(pathRes)));
		sb.append("?appId=").append(encode(getAppId())).append("&deviceId=").append(encode(getDeviceId()));
		// Reads params as name,value pairs. A trailing name with no value is skipped because i + 1
		// must be in range, and a null value drops its name too. For example, getToursUrl("7", 2,
		// null, "date") gives "&categoryId=7&page=2&sort=date" after the ids.
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (params[i + 1] != null) {
				sb.append('&').append(params[i]).append('=').append(encode(String.valueOf(params[i + 1])));
			}
		}
		return sb.toString();
	}

	private static String encode(String value) {
		try {
			// Null becomes an empty value; UTF-8 form encoding turns "a b" into "a+b".
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			// Any failure from the encoder also yields an empty value instead of propagating.
			return "";
		}
	}

	/**
	 * Each getter names one endpoint resource and its parameters; int arguments go through
	 * String.valueOf, so a page or width of 0 is still sent.
	 */
	public String getBandUrl() { return url(ConfigConsts.Urls.bandUrl); }
	public String getHomePicturesUrl() { return url(ConfigConsts.Urls.homePicturesUrl); }
	public String getPushServiceSaveUrl(String deviceId) { return url(ConfigConsts.Urls.pushServiceSaveUrl, "pushDeviceId", deviceId); }
	public String getPushServiceDeleteUrl() { return url(ConfigConsts.Urls.pushServiceDeleteUrl); }
	public String getAttendeesUrl(String categoryId) { return url(ConfigConsts.Urls.attendeesUrl, "categoryId", categoryId); }
	public String getFlagUrl(String countryCode) { return url(ConfigConsts.Urls.flagsImgUrl, "country", countryCode); }
	public String getToursUrl(String categoryId, int page, String search, String sorting) {
		return url(ConfigConsts.Urls.toursUrl, "categoryId", categoryId, "page", page, "search", search, "sort", sorting);
	}
	public String getMyToursUrl(String ids) { return url(ConfigConsts.Urls.myToursUrl, "ids", ids); }
	public String getToursDetailUrl(String guid) { return url(ConfigConsts.Urls.toursDetailUrl, "guid", guid); }
	public String getPostGoingUrl(String guid) { return url(ConfigConsts.Urls.postGoingUrl, "guid", guid); }
	public String getRemoveGoingUrl(String guid) { return url(ConfigConsts.Urls.removeGoingUrl, "guid", guid); }
	/**
	 * type is an int and is always sent; categoryId is left out when null.
	 */
	public String getItemsUrl(int type, String categoryId) { return url(ConfigConsts.Urls.itemsUrl, "type", type, "categoryId", categoryId); }
	public String getItemsDetailUrl(String guid) { return url(ConfigConsts.Urls.itemsDetailUrl, "guid", guid); }
	public String getLocationsUrl(String lat, String lon, String categoryId, String search) {
		return url(ConfigConsts.Urls.locationsUrl, "lat", lat, "lon", lon, "categoryId", categoryId, "search", search);
	}
	public String getLocationsDetailUrl(String guid) { return url(ConfigConsts.Urls.locationsDetailUrl, "guid", guid); }
	public String getCheckinLocationsUrl(String type, String latLon) { return url(ConfigConsts.Urls.checkinLocationsUrl, "type", type, "ll", latLon); }
	public String getCheckinUrl(String type, String venueId) { return url(ConfigConsts.Urls.checkinUrl, "type", type, "venueId", venueId); }
	public String getFeaturesUrl(String categoryId) { return url(ConfigConsts.Urls.featuresUrl, "categoryId", categoryId); }
	public String getCategoriesUrl(String section) { return url(ConfigConsts.Urls.categoriesUrl, "section", section); }
	public String getCategorizedSectionUrl(String section, String categoryId) {
		// Same items endpoint as getItemsUrl, but it sends section instead of type.
		return url(ConfigConsts.Urls.itemsUrl, "section", section, "categoryId", categoryId);
	}
	public String getNewsUrl(int type, String categoryId) { return url(ConfigConsts.Urls.newsUrl, "type", type, "categoryId", categoryId); }
	public String getNewsDetailUrl(String guid) { return url(ConfigConsts.Urls.newsDetailUrl, "guid", guid); }
	public String getPhotosUrl(String categoryId) { return url(ConfigConsts.Urls.photosUrl, "categoryId", categoryId); }
	public String getFavoritesUrl(String action, String guid) { return url(ConfigConsts.Urls.favoritesUrl, "action", action, "guid", guid); }
	/**
	 * Same endpoint as getFavoritesUrl with no guid, so only the action is sent.
	 */
	public String getFavoritesRemoveUrl(String action) { return url(ConfigConsts.Urls.favoritesUrl, "action", action); }
	public String getRosterUrl(String categoryId) { return url(ConfigConsts.Urls.rosterUrl, "categoryId", categoryId); }
	public String getDiscographyUrl(String categoryId) { return url(ConfigConsts.Urls.discographyUrl, "categoryId", categoryId); }
	public String getDiscographyDetailUrl(String guid) { return url(ConfigConsts.Urls.discographyDetailUrl, "guid", guid); }
	public String getMenusUrl(String action, String guid) { return url(ConfigConsts.Urls.menusUrl, "action", action, "guid", guid); }
	public String getTopUsersUrl(String period, int page) { return url(ConfigConsts.Urls.topUsersUrl, "period", period, "page", page); }
	public String getMusicUrl(String categoryId) { return url(ConfigConsts.Urls.musicUrl, "categoryId", categoryId); }
	public String getMusicDetailUrl(String guid) { return url(ConfigConsts.Urls.musicDetailUrl, "guid", guid); }
	public String getMusicAutoplayUrl() { return url(ConfigConsts.Urls.musicAutoplayUrl); }
	public String getApplicationImageUrl(int width, int height) { return url(ConfigConsts.Urls.applicationImageUrl, "width", width, "height", height); }
	public String getCommentsUrl(String type, String guid, String parentId, int page) {
		// A null parentId is left out, while page is always sent.
		return url(ConfigConsts.Urls.commentsUrl, "type", type, "guid", guid, "parentId", parentId, "page", page);
	}
	public String getMyCommentsUrl(int page) { return url(ConfigConsts.Urls.myCommentsUrl, "page", page); }
	public String getCommentsPostUrl(String type, String guid, String parentId) {
		return url(ConfigConsts.Urls.commentsPostUrl, "type", type, "guid", guid, "parentId", parentId);
	}
	public String getCommentsDeleteUrl(String id) { return url(ConfigConsts.Urls.commentsDeleteUrl, "id", id); }
	public String getUserAccountUrl() { return url(ConfigConsts.Urls.userAccountUrl); }
	public String getMessagesUrl(String parentId) { return url(ConfigConsts.Urls.messagesGetUrl, "parentId", parentId); }
	public String getMessagesDeleteUrl(String id) { return url(ConfigConsts.Urls.messagesDeleteUrl, "id", id); }
	public String getMessagesPostUrl(String userId, String parentId) { return url(ConfigConsts.Urls.messagesPostUrl, "userId", userId, "parentId", parentId); }
	public String getFriendsInviteUrl(String accountType) { return url(ConfigConsts.Urls.friendsInviteUrl, "accountType", accountType); }
	public String getFlagCommentUrl(String commentId) { return url(ConfigConsts.Urls.flagCommentUrl, "id", commentId); }
	public String getLikeUrl(String action, String guid, String controller) {
		return url(ConfigConsts.Urls.likesUrl, "action", action, "guid", guid, "controller", controller);
	}
	public String getGeoFencingUrl() { return url(ConfigConsts.Urls.geoFencingUrl); }
	public String getMailingListPostUrl() { return url(ConfigConsts.Urls.mailingListPostUrl); }
	public String getUpdatesUrl() { return url(ConfigConsts.Urls.updatesUrl); }
	public String getBookExtrasUrl(String guid) { return url(ConfigConsts.Urls.extrasFlux, "guid", guid); }
	public String getLinksUrl(String categoryId) { return url(ConfigConsts.Urls.linksUrl, "categoryId", categoryId); }
	public String getFoursquareLoginUrl() { return url(ConfigConsts.Urls.foursquareLoginUrl); }
	public String getFoursquareVerifyUrl() { return url(ConfigConsts.Urls.foursquareVerifyUrl); }
	public String getShareUrl(String guid, String type, String service) { return url(ConfigConsts.Urls.shareUrl, "guid", guid, "type", type, "service", service); }
	public String getFriendsFollowersUrl(String accountType) { return url(ConfigConsts.Urls.friendsFollowersListUrl, "accountType", accountType); }
	public String getRecentActivityUrl(int page) { return url(ConfigConsts.Urls.recentActivityUrl, "page", page); }
	public String getUserProfileUrl(String userId) { return url(ConfigConsts.Urls.userProfileUrl, "userId", userId); }
}
