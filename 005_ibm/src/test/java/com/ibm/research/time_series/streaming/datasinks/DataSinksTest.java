/*
 * Checks the sinks that dump an ObservationCollection: an output stream, a queue, the console and
 * a log4j logger. Each one writes one formatted line or element per observation in tick order. The
 * keyed MultiDataSinks interleave several keys' series by tick. The test also checks that each
 * partitioner puts a key in exactly one partition and keeps it there.
 */
package com.ibm.research.time_series.streaming.datasinks;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.streaming.functions.Partitioner;
import com.ibm.research.time_series.streaming.partitioners.HashPartitioner;
import com.ibm.research.time_series.streaming.partitioners.RandomPartitioner;
import com.ibm.research.time_series.streaming.partitioners.RoundRobinPartitioner;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.stream.Collectors;

import static org.junit.Assert.*;

public class DataSinksTest {
    /**
     * Tick 2 is added before tick 1, so every sink is tested on ordering.
     */
    private final ObservationCollection<Integer> series = new TSBuilder<Integer>().add(2, 20).add(1, 10).result();

    @Test
    public void sinksWriteOneLinePerObservationInTickOrder() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataSinks.<Integer>outputStream(out, o -> o.getTimeTick() + ":" + o.getValue()).dump(series);
        // Each line, the last one included, ends with the platform line separator.
        assertEquals("1:10" + System.lineSeparator() + "2:20" + System.lineSeparator(), out.toString());

        Queue<Observation<Integer>> queue = new LinkedList<>();
        DataSinks.queue(queue).dump(series);
        assertEquals(Arrays.asList(1L, 2L), queue.stream().map(Observation::getTimeTick).collect(Collectors.toList()));

        // System.out is swapped to capture the console sink, and the finally block restores it
        // even if dump throws.
        PrintStream stdout = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console, true));
        try {
            DataSinks.<Integer>console(o -> "v" + o.getValue()).dump(series);
        } finally {
            System.setOut(stdout);
        }
        assertEquals("v10" + System.lineSeparator() + "v20" + System.lineSeparator(), console.toString());

        Logger logger = Logger.getLogger("sinks");
        List<String> logged = new ArrayList<>();
        // The appender records "LEVEL message" in memory. It needs no layout because it formats
        // the event itself.
        logger.addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                logged.add(event.getLevel() + " " + event.getMessage());
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        });
        DataSinks.<Integer>logger(logger, Level.WARN, o -> "v" + o.getValue()).dump(series);
        // Each observation is logged at the requested WARN level.
        assertEquals(Arrays.asList("WARN v10", "WARN v20"), logged);
    }

    @Test
    public void keyedSinksMergeTheKeysInTickOrder() {
        Map<String, ObservationCollection<Integer>> byKey = new HashMap<>();
        byKey.put("a", series);
        byKey.put("b", new TSBuilder<Integer>().add(0, 5).add(3, 30).result());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MultiDataSinks.<String, Integer>outputStream(out, (k, o) -> k + o.getTimeTick()).dump(byKey);
        // Key a has ticks 1 and 2 and key b has ticks 0 and 3. The output merges them across keys
        // by tick, whatever the HashMap's key order.
        assertEquals(Arrays.asList("b0", "a1", "a2", "b3"), Arrays.asList(out.toString().split(System.lineSeparator())));

        Queue<Pair<String, Observation<Integer>>> queue = new LinkedList<>();
        MultiDataSinks.queue(queue).dump(byKey);
        // Each queue element pairs the key with its observation.
        assertEquals(Arrays.asList("b5", "a10", "a20", "b30"), queue.stream().map(p -> p.left + p.right.getValue()).collect(Collectors.toList()));
    }

    @Test
    public void partitionersGiveEachKeyOneStablePartition() {
        Partitioner<String> roundRobin = new RoundRobinPartitioner<>();
        List<Integer> assigned = new ArrayList<>();
        for (String key : Arrays.asList("k1", "k2", "k3", "k4", "k5", "k1")) {
            // partition returns a BitSet, and nextSetBit(0) reads the index it chose. New keys
            // take 0, 1, 2, 0, 1 in the order they are first seen, and a repeated k1 keeps its
            // earlier 0.
            assigned.add(roundRobin.partition(key, 3).nextSetBit(0));
        }
        assertEquals(Arrays.asList(0, 1, 2, 0, 1, 0), assigned);

        HashPartitioner<Integer> hash = new HashPartitioner<>();
        // The negative key -7 still lands inside 0..2, at partition 1.
        assertEquals(1, hash.partition(-7, 3).nextSetBit(0));
        // Exactly one bit is set, so the key goes to one partition.
        assertEquals(1, hash.partition(-7, 3).cardinality());
        // Two hash partitioners count as consistent with each other; a random partitioner does
        // not.
        assertTrue(hash.isConsistent(new HashPartitioner<>()));
        assertFalse(hash.isConsistent(new RandomPartitioner<>()));

        RandomPartitioner<String> random = new RandomPartitioner<>();
        // The first random choice lies in 0..3, and every later call for the same key repeats it.
        int first = random.partition("k", 4).nextSetBit(0);
        assertTrue(first >= 0 && first < 4);
        for (int i = 0; i < 10; i++) assertEquals(first, random.partition("k", 4).nextSetBit(0));
    }
}
