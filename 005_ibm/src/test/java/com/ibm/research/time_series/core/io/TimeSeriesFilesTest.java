/*
 * Writes a small integer series to a CSV file and checks that the file lists the observations in
 * tick order. It then reads run-length lines, each "start,end,value", through a
 * CompressedTimeSeriesReader and resamples at step 1 with previous-value interpolation. The test
 * expects each run to expand into one observation per tick. Both files live in the JUnit temporary
 * folder.
 */
package com.ibm.research.time_series.core.io;

import com.ibm.research.time_series.core.core_transforms.general.GenericInterpolators;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.CompressedTimeSeriesReader;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.core.utils.TSBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

public class TimeSeriesFilesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void csvWriteThenRunLengthReadResamplesEachRun() throws Exception {
        File csv = folder.newFile("series.csv");
        // Tick 2 is added before tick 0, yet the expected lines are "0,5" then "2,7", so the CSV
        // is written in tick order whatever the insertion order.
        new TimeSeriesWriter<>(new TSBuilder<Integer>().add(2, 7).add(0, 5).result()).csv(csv.getPath());
        assertEquals(Arrays.asList("0,5", "2,7"), Files.readAllLines(csv.toPath()));

        File runs = folder.newFile("runs.txt");
        // The runs are written out of order: "4,5,2.0" comes before "0,3,1.0".
        Files.write(runs.toPath(), Arrays.asList("4,5,2.0", "0,3,1.0"));
        CompressedTimeSeriesReader<Double> reader = new CompressedTimeSeriesReader<>(runs.getPath(), (String s) -> {
            String[] f = s.split(",");
            return new Pair<>(new Long[]{Long.parseLong(f[0]), Long.parseLong(f[1])}, Double.valueOf(f[2]));
        });
        // The bounds are the smallest start (0) and the largest end (5) over all runs, not the
        // first and last line of the file.
        assertEquals(0, reader.start());
        assertEquals(5, reader.end());
        List<String> values = new ArrayList<>();
        TimeSeries.reader(reader).resample(1, GenericInterpolators.prev()).collect()
                .forEach(o -> values.add(o.getTimeTick() + "=" + o.getValue()));
        // The run 0..3 at 1.0 fills ticks 0 to 3, and the run 4..5 at 2.0 fills ticks 4 and 5,
        // which gives six observations.
        assertEquals(Arrays.asList("0=1.0", "1=1.0", "2=1.0", "3=1.0", "4=2.0", "5=2.0"), values);
    }
}
