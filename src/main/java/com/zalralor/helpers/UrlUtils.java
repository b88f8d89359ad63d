package com.zalralor.helpers;

import com.zalralor.app_754.R;
import com.zalralor.models.DataRow;

/**
 * Tells kinds of links apart and picks a row's image.
 */
public class UrlUtils {

    public static boolean isHttpUrl(String url) {
        return url != null && url.toLowerCase().startsWith("http://");
    }

    public static boolean isHttpsUrl(String url) {
        return url != null && url.toLowerCase().startsWith("https://");
    }

    /** geo: links and Google Maps pages. */
    public static boolean isMapUrl(String url) {
        // Unlike the http checks this one is case-sensitive, and the Maps parts may appear
        // anywhere in the string.
        return url != null && (url.startsWith("geo:") || url.contains("maps.google.") || url.contains("google.com/maps"));
    }

    public static boolean isPlayStoreUrl(String url) {
        return url != null && (url.startsWith("market://") || url.contains("play.google.com/store"));
    }

    public static boolean isPhoneUrl(String url) {
        return url != null && url.startsWith("tel:");
    }

    /** The row's small image: a plain image value, else its thumbnail's urls (1x first). */
    public static String getListImageUrl(DataRow row) {
        // The key order decides which value wins when several are set; a blank value counts as
        // unset.
        String url = firstOf(row, R.string.K_IMGURL, R.string.K_IMG, R.string.K_ICON_IMGURL, R.string.K_IMAGE);
        return Utils.isEmpty(url) ? thumbnail(row, R.string.K_ONE_X, R.string.K_TWO_X) : url;
    }

    /** The row's large image: its thumbnail's urls (2x first), else a plain image value. */
    public static String getDetailImageUrl(DataRow row) {
        // The detail image prefers the 2x thumbnail, the reverse of the list image.
        String url = thumbnail(row, R.string.K_TWO_X, R.string.K_ONE_X);
        return Utils.isEmpty(url) ? firstOf(row, R.string.K_IMAGE, R.string.K_IMGURL, R.string.K_IMG, R.string.K_ICON_IMGURL) : url;
    }

    private static String thumbnail(DataRow row, int... keys) {
        DataRow thumbnail = row.getChild(R.string.K_THUMBNAIL_IMG);
        DataRow urls = thumbnail == null ? null : thumbnail.getChild(R.string.K_URLS);
        // A missing thumbnail or urls child gives "", so callers always get a string.
        return urls == null ? "" : firstOf(urls, keys);
    }

    /**
     * Returns the first non-blank value, or "", never null.
     */
    private static String firstOf(DataRow row, int... keys) {
        for (int key : keys) {
            String value = row.getValue(key);
            if (!Utils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }
}
