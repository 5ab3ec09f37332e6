/*
 * Tests the delimited time-series file format through PipeFile, a minimal subclass that supplies
 * only the time format and the "|" separator. Reading turns each value column into a series sorted
 * by time and skips comment and blank lines. Writing emits one row per time, and both reading and
 * writing refuse inconsistent input.
 */
package com.ibm.watson.pm.IO.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.watson.pm.PMException;
import com.ibm.watson.pm.timeseries.ITimeseries;
import com.ibm.watson.pm.timeseries.TimeUnits;
import com.ibm.watson.pm.timeseries.Timeline;
import com.ibm.watson.pm.timeseries.Timeseries;

import org.junit.Test;

import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class AbstractTSFileTest {

	/** Rows "yyyy-MM-dd HH:mm:ss|v1|v2" in UTC. */
	static class PipeFile extends AbstractTSFile {
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		PipeFile() {
			super('|');
			// UTC makes 1970-01-01 00:00:10 read as 10 seconds after the epoch, which the expected
			// time values rely on.
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
		}

		@Override
		protected Date parseTime(String timeText) {
			// This ParsePosition form returns null on unparsable text instead of throwing.
			return format.parse(timeText, new java.text.ParsePosition(0));
		}

		@Override
		protected String formatTime(Date time) {
			return format.format(time);
		}
	}

	@Test
	public void readsSortedSeriesAndWritesThemBack() throws Exception {
		// The input holds a comment line, a blank line, rows out of time order, and spaces around
		// 1.25.
		String text = "# two series\n1970-01-01 00:01:00|3.5|-1\n\n1970-01-01 00:00:10| 1.25 |2\n";
		ITimeseries[] series = new PipeFile().read(new StringReader(text));
		assertEquals(2, series.length);
		// Sorting by time puts the row at 10 s first, so its values come first in each series.
		assertArrayEquals(new long[] { 10, 60 }, series[0].getTimeline().getTimeValues());
		assertEquals(TimeUnits.Seconds, series[1].getTimeUnits());
		assertArrayEquals(new double[] { 1.25, 3.5 }, series[0].getValues(), 0);
		assertArrayEquals(new double[] { 2, -1 }, series[1].getValues(), 0);

		StringWriter out = new StringWriter();
		new PipeFile().write(out, series);
		// Each value follows the separator and a space and is printed as a double, so -1 becomes
		// "-1.0".
		assertEquals("1970-01-01 00:00:10| 1.25| 2.0\n1970-01-01 00:01:00| 3.5| -1.0\n", out.toString());
		ITimeseries[] again = new PipeFile().read(new StringReader(out.toString()));
		assertArrayEquals(series[1].getValues(), again[1].getValues(), 0);
	}

	@Test
	public void inconsistentRowsAndTimelinesAreRefused() throws Exception {
		try {
			// The second row has one value where the first has two.
			new PipeFile().read(new StringReader("1970-01-01 00:00:10|1|2\n1970-01-01 00:00:20|1\n"));
			fail("rows of different lengths must be refused");
		} catch (PMException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("at row 2"));
		}
		ITimeseries a = new Timeseries(new Timeline(TimeUnits.Seconds, new long[] { 1, 2 }), new double[] { 1, 2 });
		// The two timelines differ at their second time, 2 against 3.
		ITimeseries b = new Timeseries(new Timeline(TimeUnits.Seconds, new long[] { 1, 3 }), new double[] { 1, 2 });
		try {
			new PipeFile().write(new StringWriter(), a, b);
			fail("series on different timelines must be refused");
		} catch (PMException expected) {
		}
	}
}
