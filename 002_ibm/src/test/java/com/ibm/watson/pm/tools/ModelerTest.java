package com.ibm.watson.pm.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class ModelerTest {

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
		for (String line : out.split("\n")) {
			String[] fields = line.split("; ");
			if (fields.length == 3 && !line.startsWith("Date")) {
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
}
