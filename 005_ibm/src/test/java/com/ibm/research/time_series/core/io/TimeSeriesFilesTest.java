package com.ibm.research.time_series.core.io;

import com.ibm.research.time_series.core.core_transforms.general.GenericInterpolators;
import com.ibm.research.time_series.core.io.partitioner.Histogram;
import com.ibm.research.time_series.core.io.partitioner.HistogramTimeSeriesPartitioner;
import com.ibm.research.time_series.core.io.partitioner.TSPartitionerUtils;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.CompressedTimeSeriesReader;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.core.utils.TSBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.OptionalLong;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import static org.junit.Assert.*;

public class TimeSeriesFilesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void csvWriteThenRunLengthReadResamplesEachRun() throws Exception {
        File csv = folder.newFile("series.csv");
        new TimeSeriesWriter<>(new TSBuilder<Integer>().add(2, 7).add(0, 5).result()).csv(csv.getPath());
        assertEquals(Arrays.asList("0,5", "2,7"), Files.readAllLines(csv.toPath()));

        File runs = folder.newFile("runs.txt");
        Files.write(runs.toPath(), Arrays.asList("4,5,2.0", "0,3,1.0"));
        CompressedTimeSeriesReader<Double> reader = new CompressedTimeSeriesReader<>(runs.getPath(), (String s) -> {
            String[] f = s.split(",");
            return new Pair<>(new Long[]{Long.parseLong(f[0]), Long.parseLong(f[1])}, Double.valueOf(f[2]));
        });
        assertEquals(0, reader.start());
        assertEquals(5, reader.end());
        List<String> values = new ArrayList<>();
        TimeSeries.reader(reader).resample(1, GenericInterpolators.prev()).collect()
                .forEach(o -> values.add(o.getTimeTick() + "=" + o.getValue()));
        assertEquals(Arrays.asList("0=1.0", "1=1.0", "2=1.0", "3=1.0", "4=2.0", "5=2.0"), values);
    }

    @Test
    public void partitionedFilesComeBackInTickOrderFromGzipInput() throws Exception {
        File in = folder.newFile("in.gz");
        try (OutputStream out = new GZIPOutputStream(new java.io.FileOutputStream(in))) {
            out.write("9,i\n1,a\nheader\n5,e\n2,b\n7,g\n".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(1, Utils.getTextFileType(in.getPath()));
        Function<String, OptionalLong> tickOf = s -> s.matches("\\d+,.*") ? OptionalLong.of(Long.parseLong(s.split(",")[0])) : OptionalLong.empty();
        Histogram histogram = new Histogram(2);
        histogram.init(Arrays.asList(in.getPath()), tickOf);
        String prefix = new File(folder.getRoot(), "part.").getPath();
        List<String> parts = new HistogramTimeSeriesPartitioner(histogram, tickOf).partition(Arrays.asList(in.getPath()), prefix, ".out");
        assertEquals(Arrays.asList(prefix + "0.out", prefix + "1.out"), parts);
        List<String> lines = new ArrayList<>();
        for (String part : parts) {
            String sorted = TSPartitionerUtils.sort(part, part + ".sorted");
            try (BufferedReader r = new BufferedReader(new InputStreamReader(Utils.inferInputStream(sorted), StandardCharsets.UTF_8))) {
                lines.addAll(r.lines().collect(Collectors.toList()));
            }
        }
        assertEquals(Arrays.asList("1,a", "2,b", "5,e", "7,g", "9,i"), lines);
    }
}
