/*
 * Holds named series in a map from name to series, guarded by the repository's monitor, and serves
 * it through both interfaces. put stores a series and returns a descriptor holding only the name;
 * the read methods look the series up by the descriptor's toString(). Start, end and average
 * interval come from the first and last timeline values. getTSValues cuts the timeline and values
 * to a time range with linear scans. connect and disconnect do nothing.
 */
package com.ibm.watson.pm.IO.memory;

import com.ibm.watson.pm.IO.ITSProvider;
import com.ibm.watson.pm.PMException;
import com.ibm.watson.pm.timeseries.ITSDescriptor;
import com.ibm.watson.pm.timeseries.ITimeseries;
import com.ibm.watson.pm.timeseries.Timeline;
import com.ibm.watson.pm.timeseries.Timeseries;
import com.ibm.watson.pm.timeseries.TimeUnits;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Named series held in this JVM.
 */
public class MemoryTSRepository implements ITSProvider, ITSRepository {

	/**
	 * Appears only in error messages and toString().
	 */
	private final String name;
	private final Map<String, ITimeseries> series = new HashMap<>();

	/** A series' descriptor: its name. */
	static class Descriptor implements ITSDescriptor {
		private static final long serialVersionUID = -4212311581520117520L;
		final String name;

		Descriptor(String name) {
			this.name = name;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Descriptor && ((Descriptor) o).name.equals(name);
		}

		@Override
		public int hashCode() {
			return name.hashCode();
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public MemoryTSRepository(String name) {
		this.name = name;
	}

	@Override
	public void connect() {
	}

	@Override
	public void disconnect() {
	}

	@Override
	public synchronized ITSDescriptor put(String name, ITimeseries ts) {
		series.put(name, ts);
		return new Descriptor(name);
	}

	/**
	 * Built from the name alone, whether or not such a series is stored; exists() is the check.
	 */
	@Override
	public ITSDescriptor getDescriptor(String name) {
		return new Descriptor(name);
	}

	@Override
	public synchronized boolean exists(ITSDescriptor tsd) {
		return series.containsKey(tsd.toString());
	}

	private synchronized ITimeseries get(ITSDescriptor tsd) throws PMException {
		ITimeseries ts = series.get(tsd.toString());
		if (ts == null)
			throw new PMException("No time series " + tsd + " in repository " + name);
		return ts;
	}

	/**
	 * Rejects an empty timeline, so start, end and interval never index an empty array.
	 */
	private long[] times(ITSDescriptor tsd) throws PMException {
		long[] t = get(tsd).getTimeline().getTimeValues();
		if (t.length == 0)
			throw new PMException("Time series " + tsd + " is empty");
		return t;
	}

	@Override
	public long getStartTime(ITSDescriptor tsd) throws PMException {
		return times(tsd)[0];
	}

	@Override
	public long getEndTime(ITSDescriptor tsd) throws PMException {
		long[] t = times(tsd);
		return t[t.length - 1];
	}

	@Override
	public long getAverageInterval(ITSDescriptor tsd) throws PMException {
		long[] t = times(tsd);
		// Integer mean spacing, (last - first) / (n - 1), never below 1; for example times 0, 10
		// and 25 give 25 / 2 = 12. A single point gives 1.
		return t.length < 2 ? 1 : Math.max(1, (t[t.length - 1] - t[0]) / (t.length - 1));
	}

	@Override
	public TimeUnits getTimeUnits(ITSDescriptor tsd) throws PMException {
		return get(tsd).getTimeUnits();
	}

	@Override
	public ITimeseries getTSValues(ITSDescriptor tsd, long from, long to) throws PMException {
		ITimeseries ts = get(tsd);
		long[] t = ts.getTimeline().getTimeValues();
		int first = 0, end = t.length;
		// For ascending times, first ends at the first index whose time is at least from.
		while (first < t.length && t[first] < from)
			first++;
		// -1 means no upper limit. Otherwise end drops trailing times after to but never passes
		// first, so an empty range gives an empty series. For example, times 0, 10, 20, 30 with
		// from 5 and to 20 keep indices 1 and 2.
		if (to != -1)
			while (end > first && t[end - 1] > to)
				end--;
		// Both arrays are copied with copyOfRange, so the result does not share the stored series'
		// arrays.
		return new Timeseries(new Timeline(ts.getTimeUnits(), Arrays.copyOfRange(t, first, end)), Arrays.copyOfRange(ts.getValues(), first, end));
	}

	@Override
	public String toString() {
		return "MemoryTSRepository(" + name + ")";
	}
}
