/*
 * Defines the share-type strings and builds a calendar intent that opens an event editor filled
 * with the given details. Times are parsed by DateUtil.getEventTime, and missing values are left
 * out of the intent.
 */
package com.zalralor.helpers;

import android.content.Intent;
import android.provider.CalendarContract;
import android.text.format.DateUtils;

public class ShareActionHelper {
	public static final String TAG = ShareActionHelper.class.getName();
	
	public static final String SHARE_TYPE_VIDEO = "video";
	public static final String SHARE_TYPE_TOUR = "show";
	public static final String SHARE_TYPE_MUSIC = "track";
	public static final String SHARE_TYPE_DISCOGRAPHY = "discography";
	public static final String SHARE_TYPE_ITEM = "item";
	public static final String SHARE_TYPE_LOCATION = "location";
	public static final String SHARE_TYPE_PHOTOS = "photos";
	public static final String SHARE_TYPE_PHOTOCARD = "photocard";
	public static final String SHARE_TYPE_POLL = "poll";
	public static final String SHARE_TYPE_TWITTER= "tweet";
	public static final String SHARE_TYPE_MENU = "menu";
	public static final String SHARE_TYPE_COMMENT = "comment";
	public static final String SHARE_TYPE_NEWS = "news";
	public static final String SHARE_TYPE_APP = "app";

    public static Intent createCalendarIntent(String title, String description,
                                              String location, String startTime, String endTime) {
        // The method returns null if anything inside the try throws, since calIntent is assigned
        // only after both times are parsed.
        Intent calIntent = null;
        try {
            Long start = DateUtil.getEventTime(startTime);
            Long end = DateUtil.getEventTime(endTime);
            // A known start without an end gets a two-hour event: a start of 1,000,000 ms gives an
            // end of 8,200,000 ms. With no start, the end is used as parsed.
            if(end==null && start != null) {
                end = start + (2 * DateUtils.HOUR_IN_MILLIS);
            }
            calIntent = new Intent(Intent.ACTION_EDIT);
            // This MIME type targets the calendar's single-event editor.
            calIntent.setType("vnd.android.cursor.item/event");
            calIntent.putExtra(CalendarContract.Events.TITLE, title);
            // An empty description is skipped. A non-empty one has its HTML converted to plain
            // text first.
            if(!Utils.isEmpty(description)) {
                calIntent.putExtra(CalendarContract.Events.DESCRIPTION, Strings.convertToNonHtml(description));
            }
            calIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
            // Begin and end extras are added only for times that parsed to a value.
            if (start != null) {
                calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start);
            }
            if (end != null) {
                calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);
            }
        } catch (Exception e) {
            L.e(TAG, "", e);
        }
        return calIntent;
    }

}
