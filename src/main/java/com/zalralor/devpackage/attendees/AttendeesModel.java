package com.zalralor.devpackage.attendees;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.models.DataRow;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.PropertyListParser;

import java.util.Collections;
import java.util.Comparator;

/**
 * Attendees plist (one row per attendee under "attendees"), sorted by last name and then first
 * name, ignoring case, so that the list's A-Z headers come in order.
 */
public class AttendeesModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = AttendeesModel.class.getName();

	/**
	 * Fetches and parses on the calling thread; a failed fetch or parse is thrown.
	 */
	public AttendeesModel(String url) throws Exception {
		// A root that isn't a dictionary throws ClassCastException here, so the constructor fails.
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url));
		parseSimpleList(rootDict, "attendees", Collections.<String>emptyList());
		Collections.sort(dataRows, new Comparator<DataRow>() {
			@Override
			public int compare(DataRow a, DataRow b) {
				// Ties on last name fall back to the first name, e.g. "smith, Anna" sorts before
				// "Smith, bob".
				int byLast = a.getValue(R.string.K_LAST_NAME).compareToIgnoreCase(b.getValue(R.string.K_LAST_NAME));
				return byLast != 0 ? byLast : a.getValue(R.string.K_FIRST_NAME).compareToIgnoreCase(b.getValue(R.string.K_FIRST_NAME));
			}
		});
	}
}
