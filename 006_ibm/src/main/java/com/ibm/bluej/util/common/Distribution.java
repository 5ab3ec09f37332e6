/*
 * Counts values into a fixed number of equal-width bins between min and max, and prints each
 * non-empty bin with its range, count and a star bar. add and toString are synchronized, so values
 * can be added from several threads while another prints.
 */
package com.ibm.bluej.util.common;

/** A histogram over equal-width bins; values outside [min,max] go to the end bins. */
public class Distribution {
	private final double min, max;
	private final long[] counts;
	private long total;

	public Distribution(double min, double max, int bins) {
		this.min = min;
		this.max = max;
		this.counts = new long[bins];
	}

	public synchronized void add(double value) {
		// Example: with min 0, max 10 and 5 bins, value 7 gives (7/10)*5 = 3.5, which is cast to
		// bin 3; -2 gives -1 and 12 gives 6, which the clamp below moves to bins 0 and 4.
		int bin = (int) ((value - min) / (max - min) * counts.length);
		counts[Math.max(0, Math.min(counts.length - 1, bin))]++;
		total++;
	}

	@Override
	public synchronized String toString() {
		StringBuilder buf = new StringBuilder();
		double width = (max - min) / counts.length;
		for (int i = 0; i < counts.length; i++) {
			if (counts[i] == 0)
				continue;
			buf.append(Lang.LPAD(Lang.dblStr(min + i * width), 12)).append(" - ")
					.append(Lang.LPAD(Lang.dblStr(min + (i + 1) * width), 12)).append(": ")
					.append(counts[i]).append(' ');
			// The bar has round(50 * share) stars, where share is this bin's fraction of all
			// values added, so the bars of all bins sum to about 50.
			for (int s = 0; s < Math.round(50.0 * counts[i] / total); s++)
				buf.append('*');
			buf.append('\n');
		}
		return buf.toString();
	}
}
