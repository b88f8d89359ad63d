package com.zalralor.devpackage.events;

import com.zalralor.models.DataRow;

import java.util.List;

/**
 * One day's sessions for EventsSessionsListAdapter, with the exclusive end position of the day
 * in the whole list (the count of this day's and all earlier days' sessions).
 */
public class DayEvents {
	/**
	 * Kept as given, not copied.
	 */
	private final List<DataRow> events;
	/**
	 * Exclusive. For days of 3 and 2 sessions the limits are 3 and 5.
	 */
	private final int positionLimitInGroup;

	public DayEvents(List<DataRow> events, int positionLimitInGroup) {
		this.events = events;
		this.positionLimitInGroup = positionLimitInGroup;
	}

	public int getPositionLimitInGroup() {
		return positionLimitInGroup;
	}

	public List<DataRow> getEvents() {
		return events;
	}
}
