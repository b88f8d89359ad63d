/*
 * Holds the app's single private SharedPreferences file, named by PREFERENCE_LOGIN, behind typed
 * getters and setters. get() builds the one instance on its first call, using the context from
 * App.get(). Every setter writes through one shared editor and commits at once. Key names are kept
 * both in the Preferences interface and as static fields.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class PreferenceManager {
    public static final String TAG = PreferenceManager.class.getName();

    /**
     * These values are the keys actually stored. Renaming one leaves values saved under the old
     * key unreachable.
     */
    public interface Preferences {
        String FANWALL_AUTO_REFRESH_ENABLED = "fanwallAutoRefreshEnabled";
        String MAILING_LIST_PROMPT_SHOWN = "mailingListPromptShown";
        String SIGNAL_PROMPT_SHOWN = "signalPromptShown";
        String GCM_TOKEN = "gcm_token";
        String REGISTERED_GCM = "registered_gcm";
        String UPDATED_C2DM_ID = "push_updated_33";
        String USER_ID = "userId";
        String ACCEPTED_SIGNAL = "accepted_signal";
        String DECLINED_PUSH = "declined_push";
        String DEVICE_UUID = "device_uuid";
        String FACEBOOK_UID = "fbuid";
        String FACEBOOK_SESSION = "fbsession";
        String FOURSQUARE_TOKEN = "token";
        String TELEPHONY_DEVICE_ID = "telephony_device_id";
        String HOME_RESOURCES_RETRIEVED = "homePhotosRetrieved";
        String CONTENT_MANAGER_LEGACY_UPDATED = "contentManagerLegacyUpdated";
        String GEOFENCING_ENABLED = "geofencing_enabled";
        String GEOFENCES = "setted_geofences";
        String CLICKED_TIME = "clicked_time";
        String TWITTER_PASS = "twitter_pass";
        String TWITTER_USERNAME = "twitter_username";
        String HAS_MUSIC_SECTION = "has_music_section";
        String IS_MUSIC_AT_STARTUP = "is_music_at_startup";
        String IS_PLAYER_INCLUDE = "is_player_include";
        String IS_PLAYER_OPEN = "is_player_open";
    }

    public static final String PREFERENCE_MY_EVENTS = "myEvents";
    public static final String PREFERENCE_LOCK_MAILINGLIST = "lockMailingList";
    public static final String PREFERENCE_LOGIN = "login_preference";
    /**
     * PolicyAgreementHelper reads this same key through the literal "certType".
     */
    public static final String PREFERENCE_CERT_TYPE = "certType";
    public static final String PREFERENCE_FAVORITE = "favortie";
    public static final String PREFERENCE_POLL = "poll";

    private SharedPreferences settings;
    /**
     * One editor is reused for every write. Each setter and remove commits straight after its
     * single change.
     */
    private SharedPreferences.Editor editor;
    private static PreferenceManager prefMan;

    //private constructor for singleton
    private PreferenceManager() {
        Context applicationContext = App.get();
        // With no context, this logs and returns with settings and editor still null. get() still
        // caches that instance, and later calls dereference those null fields.
        if (applicationContext == null) {
            L.e(TAG, "Context from App.get() is null here and should not be");
            return;
        }
        settings = applicationContext.getSharedPreferences(PREFERENCE_LOGIN, Context.MODE_PRIVATE);
        editor = settings.edit();
    }

    public static PreferenceManager get() {
        if (prefMan == null) {
            prefMan = new PreferenceManager();
        }
        return prefMan;
    }

    public void setBoolean(String key, boolean bool) {
        editor.putBoolean(key, bool);
        // commit writes synchronously and returns a success flag, which is discarded here.
        editor.commit();
    }

    public void setString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public void setInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public void setLong(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    public void setStringSet(String key, Set<String> value) {
        editor.putStringSet(key, value);
        editor.commit();
    }

    public Set<String> getStringSet(String key) {
        // A missing key yields a new empty HashSet rather than null.
        return settings.getStringSet(key, new HashSet<String>());
    }

    public boolean getBoolean(String key) {
        // Missing keys read as false, 0 or 0L, and getString(key) returns null.
        return settings.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return settings.getBoolean(key, defaultValue);
    }

    public String getString(String key) {
        return settings.getString(key, null);
    }

    /**
     * The second argument is returned when the key is absent.
     */
    public String getString(String key, String value) {
        return settings.getString(key, value);
    }

    public int getInt(String key) {
        return settings.getInt(key, 0);
    }

    public long getLong(String key) {
        return settings.getLong(key, 0L);
    }

    public void remove(String key) {
        editor.remove(key);
        editor.commit();
    }

    /**
     * These further key names live in the same preferences file.
     */
    public static final String HAS_ACCEPTED_DISCLAIMER = "hasAcceptedDisclaimer";
    public static final String BATCH_DOWNLOAD_FINISHED = "batchDownloadFinished";
    public static final String USER_ACCEPT_BATCH_DOWNLOAD = "userAcceptedBatch";
    public static final String USER_PROMPTED_FOR_BATCH_DOWNLOAD = "userPromptedForBatchDownload";
    public static final String IAP_RESTORE_TRANSACTION = "iapRestoreTransactions";

    public static final String IS_MORO_CONNECT = "is_moro_connect";
    public static final String MORO_CONNECT_APPID = "moro_connect_appId";
    public static final String MORO_CONNECT_USERNAME = "moro_connect_username";
    public static final String MORO_CONNECT_PASSWORD = "moro_connect_password";

    //Social
    public static final String IS_LOGGEDIN_FOURSQUARE = "isLoggedInFoursquare";
    public static final String IS_LOGGEDIN_FACEBOOK = "isLoggedInFacebook";
    public static final String IS_LOGGEDIN_TWITTER = "isLoggedInTwitter";
}
