/*
 * Stores an untrained linear model for a series in a JDBC model repository on an in-memory H2
 * database. SynchronizedModelRepository then trains it from a memory series repository, and the
 * test checks that the trained state is written back. Order matters: the JDBC repository is
 * disconnected before the synchronized wrapper connects, and reconnecting afterwards reads what
 * the wrapper stored.
 */
package com.ibm.watson.pm.IO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.watson.pm.IO.jdbc.JDBCModelRepository;
import com.ibm.watson.pm.IO.memory.MemoryTSRepository;
import com.ibm.watson.pm.algorithms.linear.RegularLinear;
import com.ibm.watson.pm.models.ForecastingModel;
import com.ibm.watson.pm.models.IForecastingModel;
import com.ibm.watson.pm.timeseries.ITSDescriptor;
import com.ibm.watson.pm.timeseries.RegularTimeline;
import com.ibm.watson.pm.timeseries.TimeUnits;
import com.ibm.watson.pm.timeseries.Timeseries;

import org.junit.Test;

public class ModelRepositoryTest {

	@Test
	public void jdbcRepositoryKeepsModelsThatSynchronizationUpdates() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the H2 in-memory database alive between connections, so the
		// model survives the disconnect.
		System.setProperty("pm.jdbc.url", "jdbc:h2:mem:ModelRepositoryTest;DB_CLOSE_DELAY=-1");
		MemoryTSRepository series = new MemoryTSRepository("test");
		double[] values = new double[20];
		for (int i = 0; i < values.length; i++)
			values[i] = 3 * i;
		// The asserted last update at time 38 shows the twenty values lie at times 0, 2, ..., 38,
		// which makes the value 1.5 per time unit.
		ITSDescriptor tsd = series.put("line", new Timeseries(new RegularTimeline(TimeUnits.Minutes, 0, 40, 2), values));

		JDBCModelRepository jdbc = new JDBCModelRepository();
		jdbc.connect();
		jdbc.clear();
		assertNull(jdbc.getModels(tsd));
		IRepositoryEntryID id = jdbc.putModel(tsd, new ForecastingModel(new RegularLinear()));
		jdbc.disconnect();

		SynchronizedModelRepository sync = new SynchronizedModelRepository(jdbc, series);
		sync.connect();
		assertEquals(1, sync.getModels(tsd).length);
		IForecastingModel updated = sync.getModel(id);
		sync.disconnect();
		// The model was trained up to time 38, and 1.5 * 40 = 60.
		assertEquals(38, updated.getLastTimeUpdated());
		assertEquals(60, updated.forecastAt(40), 1e-9);

		jdbc.connect();
		IForecastingModel stored = jdbc.getModel(jdbc.getModels(tsd)[0]);
		assertTrue(stored.isInitialized());
		assertEquals(TimeUnits.Minutes, stored.getTimeUnits());
		// The stored copy gives 1.5 * 42 = 63, so the trained state reached the database.
		assertEquals(63, stored.forecastAt(42), 1e-9);
		jdbc.clear();
		assertNull(jdbc.getModels(tsd));
		jdbc.disconnect();
		assertFalse(series.exists(series.getDescriptor("other")));
	}
}
