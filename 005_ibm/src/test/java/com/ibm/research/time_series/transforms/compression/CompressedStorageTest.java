/*
 * Writes small series through TimeSeriesWriter in two compressed text formats, as CSV and as Java
 * serialized objects, and checks both the exact file lines and the values read back. Constant runs
 * are stored as "start,end,value" and linear pieces as "start,end,intercept,slope"; the readers'
 * last argument is a period of 1, which expands each run back into every tick.
 */
package com.ibm.research.time_series.transforms.compression;

import com.ibm.research.time_series.core.io.TimeSeriesWriter;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.TSBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;

public class CompressedStorageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static <T> String text(ObservationCollection<T> oc) {
        return oc.stream().map(o -> o.getTimeTick() + "=" + o.getValue()).collect(Collectors.joining(" "));
    }

    @Test
    public void constantRunsAreStoredOncePerRunAndReadBackEveryPeriod() throws Exception {
        File file = new File(folder.getRoot(), "constant.txt");
        new TimeSeriesWriter<>(new TSBuilder<Double>().add(0, 1.0).add(1, 1.0).add(2, 5.0).add(3, 5.0).result())
                .save(WriteFormats.constant(file.getPath()));
        // Two runs of equal values give one line each: 1.0 over ticks 0–1 and 5.0 over ticks 2–3.
        assertEquals(Arrays.asList("0,1,1.0", "2,3,5.0"), Files.readAllLines(file.toPath()));
        TimeSeries<Double> back = TimeSeries.reader(new ConstantTimeSeriesReader<>(file.getPath(), Double::valueOf, 1));
        assertEquals("0=1.0 1=1.0 2=5.0 3=5.0", text(back.collect()));
    }

    @Test
    public void linesAreStoredAsInterceptAndSlopePerSegmentAndReadBackExactly() throws Exception {
        File file = new File(folder.getRoot(), "regression.txt");
        TSBuilder<Double> line = new TSBuilder<>();
        // The values 2t + 1 appear in the first line as intercept 1.0 and slope 2.0.
        for (int t = 0; t < 10; t++) line.add(t, 2.0 * t + 1);
        // a second piece from tick 10 on, found with the default options (maxError 0, skip 0)
        for (int t = 10; t < 14; t++) line.add(t, 100.0);
        new TimeSeriesWriter<>(line.result()).save(WriteFormats.regression(file.getPath()));
        assertEquals(Arrays.asList("0,9,1.0,2.0", "10,13,100.0,0.0"), Files.readAllLines(file.toPath()));
        TimeSeries<Double> back = TimeSeries.reader(new RegressionTimeSeriesReader(file.getPath(), 1));
        // With the default zero maximum error, reading back reproduces every original value
        // exactly.
        assertEquals(text(line.result()), text(back.collect()));

        // options arrive at the format
        new TimeSeriesWriter<>(line.result()).option("maxError", 1000.0).option("useRelativeError", false).save(WriteFormats.regression(file.getPath()));
        // An absolute error allowance of 1000 lets a single piece cover all 14 ticks, giving a
        // single line.
        assertEquals(1, Files.readAllLines(file.toPath()).size());
    }

    @Test
    public void seriesAreWrittenAsCsvOrJavaObjects() throws Exception {
        File csv = new File(folder.getRoot(), "series.csv");
        // encodeValue sets how each value is written, so 0.5 appears as "v0.5" after the tick and
        // a comma.
        new TimeSeriesWriter<>(new TSBuilder<Double>().add(1, 0.5).result()).encodeValue(v -> "v" + v).csv(csv.getPath());
        assertEquals(Arrays.asList("1,v0.5"), Files.readAllLines(csv.toPath()));
        File objects = new File(folder.getRoot(), "series.obj");
        new TimeSeriesWriter<>(new TSBuilder<Double>().add(1, 0.5).add(2, 1.5).result()).objectFile(objects.getPath());
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(objects))) {
            // The object file holds one serialized ObservationCollection, which is read back and
            // compared by its tick=value text.
            assertEquals("1=0.5 2=1.5", text((ObservationCollection<?>) in.readObject()));
        }
    }
}
