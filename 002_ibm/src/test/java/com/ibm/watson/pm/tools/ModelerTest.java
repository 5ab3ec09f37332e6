/*
 * Runs the Modeler command-line tool in-process through its main method and captures what it
 * prints. The tests check that output in eval and once modes and under -help. Series come either
 * from -test, from a provider class named with -tsclass, or from the tsprovider.class system
 * property. Two tests point pm.jdbc.url at named in-memory H2 databases, where DB_CLOSE_DELAY=-1
 * keeps each database alive between connections. That is what lets models written before a run be
 * read after it.
 */
package com.ibm.watson.pm.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.watson.pm.IO.jdbc.JDBCModelRepository;
import com.ibm.watson.pm.IO.memory.MemoryTSRepository;
import com.ibm.watson.pm.algorithms.HW.HWSAdditive;
import com.ibm.watson.pm.models.ForecastingModel;
import com.ibm.watson.pm.timeseries.ITSDescriptor;
import com.ibm.watson.pm.timeseries.RegularTimeline;
import com.ibm.watson.pm.timeseries.TimeUnits;
import com.ibm.watson.pm.util.AdditiveSeasonalSignalGenerator;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class ModelerTest {

	/** A provider as -tsclass or tsprovider.class names it: "trend" is 20 + 0.5*t + 3*sin(2*pi*t/12) over 96 minutes. */
	public static class Provider extends MemoryTSRepository {
		public Provider() {
			super("provider");
			put("trend", new AdditiveSeasonalSignalGenerator(20, 0.5, 12, 0, 3, 0).generateTimeseries(new RegularTimeline(TimeUnits.Minutes, 0, 96, 1)));
		}
	}

	/**
	 * Swaps System.out for a UTF-8 buffer while main runs. The finally restores it even when main
	 * throws, so later tests still print to the console.
	 */
	private static String run(String... args) throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			Modeler.main(args);
		} finally {
			System.setOut(stdout);
		}
		return out.toString("UTF-8");
	}

	@Test
	public void evalPrintsForecastsOfTheHeldOutSeries() throws Exception {
		String out = run("-mode", "eval", "-test", "-tsname", "HWSAdditive amp=2.0");
		assertTrue(out, out.contains("Updating time series: HWSAdditive amp=2.0"));
		assertTrue(out, out.contains("Date; Actual; Model #0(HWSAdditive)"));
		int rows = 0;
		// A data row has exactly three "; "-separated fields: date, actual and forecast. The
		// header also has three fields, so it is skipped by its Date prefix.
		for (String line : out.split("\n")) {
			String[] fields = line.split("; ");
			if (fields.length == 3 && !line.startsWith("Date")) {
				// The single model's forecast must equal the actual value within 1e-6 on every
				// held-out row.
				assertEquals(line, Double.parseDouble(fields[1]), Double.parseDouble(fields[2]), 1e-6);
				rows++;
			}
		}
		assertEquals(25, rows);
		assertTrue(out.trim().endsWith("Exiting."));
	}

	@Test
	public void onceUpdatesTheStoredModels() throws Exception {
		System.setProperty("pm.jdbc.url", "jdbc:h2:mem:ModelerTest;DB_CLOSE_DELAY=-1");
		String out = run("-mode", "once", "-test", "-tsname", "HWSAdditive amp=1.0");
		assertTrue(out, out.contains("Updated model: ForecastingModel[HWSAdditive(samplesPerSeason=10"));
		assertTrue(out, out.contains("100 updates"));
		assertTrue(run("-help").startsWith("Usage: java com.ibm.watson.pm.tools.Modeler"));
	}

	@Test
	public void testModeKeepsTheDatabasesModels() throws Exception {
		System.setProperty("pm.jdbc.url", "jdbc:h2:mem:ModelerKeepTest;DB_CLOSE_DELAY=-1");
		JDBCModelRepository db = new JDBCModelRepository();
		ITSDescriptor tsd = new Provider().getDescriptor("trend");
		db.connect();
		// A model stored before the run lets the test check that a -test run leaves the database's
		// models in place.
		db.putModel(tsd, new ForecastingModel(new HWSAdditive(12, 2)));
		db.disconnect();
		run("-mode", "once", "-test", "-tsname", "HWSAdditive amp=1.0");
		db.connect();
		assertNotNull(db.getModels(tsd));
		db.disconnect();
	}

	@Test
	public void aModelInitializerWithTwoArgumentsIsOneModel() throws Exception {
		// "HWSAdditive(12,2)" contains a comma, and the assertions check it is read as one model
		// taking two arguments rather than as two models.
		String out = run("-mode", "eval", "-tsclass", Provider.class.getName(), "-tsname", "trend", "-model", "HWSAdditive(12,2)");
		assertTrue(out, out.contains("Date; Actual; Model #0(HWSAdditive)\n"));
		assertFalse(out, out.contains("Model #1"));
	}

	@Test
	public void thePropertysProviderIsRead() throws Exception {
		System.setProperty("tsprovider.class", Provider.class.getName());
		try {
			String out = run("-mode", "eval", "-tsname", "trend", "-model", "HWSAdditive(12)");
			assertTrue(out, out.contains("Updating time series: trend"));
			assertTrue(out, out.contains("Date; Actual; Model #0(HWSAdditive)"));
		} finally {
			// Cleared in finally so the other tests do not pick up this provider.
			System.clearProperty("tsprovider.class");
		}
	}
}
