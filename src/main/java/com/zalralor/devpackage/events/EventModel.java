package com.zalralor.devpackage.events;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.models.DataRow;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Tours (events) plist: one row per tour under "tours", from the tours, my-tours and tours-detail
 * paths. The rows split by their kTimestamp into past and upcoming shows; "mine" are the rows the
 * user is going to (the ids in the pref myEvents).
 */
public class EventModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = EventModel.class.getName();

	public static final int TYPE_PAST = 0;
	public static final int TYPE_UPCOMING = 1;
	public static final int TYPE_MINE = 2;

	/**
	 * Fetches and parses on the calling thread; a failed fetch or parse is thrown.
	 */
	public EventModel(String url) throws Exception {
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url));
		parseSimpleList(rootDict, "tours", Collections.<String>emptyList());
	}

	public boolean hasFutureShows() {
		return !getToursByType(TYPE_UPCOMING).isEmpty();
	}

	public boolean hasPastShows() {
		return !getToursByType(TYPE_PAST).isEmpty();
	}

	/**
	 * A new list of the rows of the type: 0 past (before now), 1 upcoming (now or later, or no
	 * date), 2 the user's own, in the feed's order.
	 */
	public List<DataRow> getToursByType(int type) {
		List<DataRow> result = new ArrayList<>();
		// Read on every call, so a change to myEvents shows without refetching.
		List<String> myEvents = Arrays.asList(PreferenceManager.get().getString(PreferenceManager.PREFERENCE_MY_EVENTS, "").split(","));
		Date now = new Date();
		for (DataRow row : dataRows) {
			Date date = DateUtil.getDateFromDateStr(row.getValue(R.string.K_TIMESTAMP));
			// A row whose timestamp doesn't parse counts as upcoming, never as past.
			boolean past = date != null && date.before(now);
			// Any type other than 0, 1 or 2 matches no row and gives an empty list.
			if (type == TYPE_PAST && past
					|| type == TYPE_UPCOMING && !past
					|| type == TYPE_MINE && myEvents.contains(row.getValue(R.string.K_GUID))) {
				result.add(row);
			}
		}
		return result;
	}

	/**
	 * The show's time of day ("8:00 PM"), or "" when the row has no date.
	 */
	public static String getShowtime(DataRow row) {
		return DateUtil.getDateTimeFormatted(row.getValue(R.string.K_TIMESTAMP), "h:mm a");
	}
}
