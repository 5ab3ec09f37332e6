/*
 * Trains a forecasting model through PythonConnector from ticks and values given as list text,
 * then checks its forecast survives conversion to bytes and a save to and load from a file.
 * Reading a file that does not exist returns null rather than throwing.
 */
package com.ibm.research.time_series.transforms.forecastors;

import com.ibm.watson.pm.algorithms.linear.RegularLinear;
import com.ibm.watson.pm.models.ForecastingModel;
import com.ibm.watson.pm.models.IForecastingModel;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static org.junit.Assert.*;

public class PythonConnectorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void modelsAreTrainedFromListTextAndSurviveSerialization() throws Exception {
        // The values are 2t over ticks 0–9, so a linear fit forecasts 20.0 at tick 10 and the last
        // update is at tick 9.
        IForecastingModel model = PythonConnector.bulkTrain(new ForecastingModel(new RegularLinear()),
                "[0, 1, 2, 3, 4, 5, 6, 7, 8, 9]", "[0.0, 2.0, 4.0, 6.0, 8.0, 10.0, 12.0, 14.0, 16.0, 18.0]");
        assertTrue(model.isInitialized());
        assertEquals(9, model.getLastTimeUpdated());
        assertEquals(20.0, model.forecastAt(10), 1e-6);

        IForecastingModel copy = PythonConnector.deserializeModel(PythonConnector.serializeModel(model));
        assertEquals(20.0, copy.forecastAt(10), 1e-6);

        File file = new File(folder.getRoot(), "model.bin");
        PythonConnector.saveForecastingModel(model, file.getPath());
        assertEquals(20.0, PythonConnector.readForecastingModel(file.getPath()).forecastAt(10), 1e-6);
        assertNull(PythonConnector.readForecastingModel(new File(folder.getRoot(), "missing").getPath()));
    }
}
