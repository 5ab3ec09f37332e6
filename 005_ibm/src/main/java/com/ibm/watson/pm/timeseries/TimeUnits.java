package com.ibm.watson.pm.timeseries;

import java.util.Date;

/**
 * Units of the long time values given to models and held in timelines. Undefined values are taken
 * as milliseconds when converted to dates.
 */
public enum TimeUnits {
	Undefined(1), Seconds(1000), Minutes(60 * 1000);

	private final long millis;

	TimeUnits(long millis) {
		this.millis = millis;
	}

	/** The time value of the date in the given units (truncated). */
	public static long convert(Date date, TimeUnits units) {
		return date.getTime() / units.millis;
	}

	/** The date of a time value in the given units. */
	public static Date convert(long time, TimeUnits units) {
		return new Date(time * units.millis);
	}
}
