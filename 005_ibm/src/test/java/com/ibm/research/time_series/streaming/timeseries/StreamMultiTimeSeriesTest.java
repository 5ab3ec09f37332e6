/*
 * Tests keyed stream time series fed by hand through a push reader, along with single-key queue
 * streams and directory-watching readers. Most tests push "key,tick,value" strings into pushed,
 * then peek or poll a derived stream and compare a "tick=value" rendering. They check that time
 * windows, anchor segments, auto-clocked segments and left joins are released only once data to
 * their right has arrived, and each one only once. JUnit makes a fresh instance per test, so
 * pushed and root start empty in every test.
 */
package com.ibm.research.time_series.streaming.timeseries;

import com.ibm.research.time_series.core.functions.Interpolator;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.State;
import com.ibm.research.time_series.core.utils.TRS;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.streaming.io.PythonPushStreamMultiTimeSeriesReader;
import com.ibm.research.time_series.transforms.reducers.math.MathReducers;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Collectors;

import static org.junit.Assert.*;

public class StreamMultiTimeSeriesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** a keyed stream fed by hand: push "key,tick,value" */
    private final PythonPushStreamMultiTimeSeriesReader<String, String, Double> pushed = new PythonPushStreamMultiTimeSeriesReader<>(m -> {
        String[] f = m.split(",");
        return Optional.of(new Pair<>(f[0], new Observation<>(Long.parseLong(f[1]), Double.valueOf(f[2]))));
    });
    private final StreamMultiTimeSeries<String, Double> root = StreamMultiTimeSeries.reader(pushed);

    private void push(String key, long... ticks) {
        // The tick doubles as the value, so push("a", 2) adds tick 2 with value 2.0 under key a.
        for (long t : ticks) pushed.callback(key + "," + t + "," + t);
    }

    private static <T> String text(ObservationCollection<T> oc) {
        // Each observation becomes "tick=value", joined by single spaces; an empty collection
        // gives "".
        return oc.stream().map(o -> o.getTimeTick() + "=" + o.getValue()).collect(Collectors.joining(" "));
    }

    @Test
    public void timeWindowsAreAveragedOnceCompleteAndJoinedPerTick() {
        StreamMultiTimeSeries<String, Double> averages = root.segmentByTime(10, 10).transform(MathReducers.average());
        MultiObservationStream<String, Double> stream = averages.toMultiObservationStream();
        // Nothing has been pushed yet, so no window can be complete.
        assertFalse(stream.peek().isPresent());
        // a's windows hold {0,2} → 1.0, {10,12} → 11.0 and {21} → 21.0; b's first window holds
        // {0,4} → 2.0.
        push("a", 0, 2, 10, 12, 21);
        push("b", 0, 4);
        // a's [0,9] and [10,19] are complete (a later tick is there), b's [0,9] is not
        assertEquals(2, stream.available());
        assertEquals("0 {a=1.0}", line(stream.poll()));
        assertEquals("10 {a=11.0}", line(stream.poll()));
        // Tick 10 closes b's [0,9] window and tick 30 closes a's [20,29] window.
        push("b", 10);
        push("a", 30);
        // b's [0,9] and a's [20,29] now complete; each tick once, ascending, with the keys that have a value there
        assertEquals("0 {b=2.0}", line(stream.poll()));
        assertEquals("20 {a=21.0}", line(stream.poll()));
        assertFalse(stream.peek().isPresent());
    }

    private static String line(Observation<Map<String, Double>> o) {
        // Spaces are stripped from the map's toString, so a one-key map renders as "{a=1.0}".
        return o.getTimeTick() + " " + o.getValue().toString().replace(" ", "");
    }

    @Test
    public void derivedStreamsMapEachValueOnceWithKeyStateOrOtherTRS() {
        // The function joins the key and the value's text, so key a with value 1.0 becomes "a1.0".
        MapWithKeyStreamMultiTimeSeries<String, Double, String> withKey = new MapWithKeyStreamMultiTimeSeries<>(root, (k, v) -> k + v, root.trs);
        push("a", 1, 2);
        assertEquals("1=a1.0 2=a2.0", text(withKey.poll(1).collect().get("a")));
        push("a", 3);
        // Only tick 3 comes back, so values handed out by the earlier poll are not repeated.
        assertEquals("3=a3.0", text(withKey.poll(1).collect().get("a")));

        PythonPushStreamMultiTimeSeriesReader<String, String, Double> pushed2 = new PythonPushStreamMultiTimeSeriesReader<>(m ->
                Optional.of(new Pair<>("k", new Observation<>(Long.parseLong(m), 1.0))));
        StreamMultiTimeSeries<String, Integer> counted = new MapWithStateStreamMultiTimeSeries<String, Double, Integer, Integer>(
                StreamMultiTimeSeries.reader(pushed2), (state, o) -> {
            // The state counts the observations it has seen and the mapped value is that count, so
            // ticks 5, 6 and 7 map to 1, 2 and 3.
            state.update(o);
            return state.get();
        }, () -> new State<Integer, Observation<Double>>() {
            int n = 0;

            public void update(Observation<Double> value) {
                n++;
            }

            public Integer get() {
                return n;
            }
        }, TRS.ofDefault());
        pushed2.callback("5");
        pushed2.callback("6");
        assertEquals("5=1 6=2", text(counted.poll(1).collect().get("k")));
        pushed2.callback("7");
        // the state lives on between batches
        assertEquals("7=3", text(counted.poll(1).collect().get("k")));

        // The values are unchanged, but ticks 5000 and 7000 are reported as 5 and 7 under a
        // one-second TRS.
        StreamMultiTimeSeries<String, Double> seconds = new WithTRSStreamMultiTimeSeries<>(root, TRS.of(Duration.ofSeconds(1)));
        push("a", 5000, 7000);
        assertEquals("5=5000.0 7=7000.0", text(seconds.poll(1).collect().get("a")));
    }

    @Test
    public void anchorSegmentsAreHandedOnOnlyOnceTheirRightSideIsThere() {
        // With anchor value 100, the expected segment runs from 100 − 5 = 95 to 100 + 10 = 110.
        StreamMultiTimeSeries<String, Segment<Double>> anchors = new AnchorBasedSegmentStreamMultiTimeSeries<>(root, v -> v == 100.0, 5, 10, root.trs);
        push("a", 90, 95, 100, 105);
        // Tick 105 is still below the segment end of 110, so the segment is not released.
        assertFalse(anchors.peek().isPresent());
        push("a", 109, 111);
        Segment<Double> segment = anchors.poll(1).collect().get("a").first().getValue();
        assertEquals(95, segment.start);
        assertEquals(110, segment.end);
        // Tick 111 lies past the end, so it closes the segment without joining it, and tick 90
        // lies before its start.
        assertEquals("95=95.0 100=100.0 105=105.0 109=109.0", text(segment));
        push("a", 120);
        // Tick 120 carries no anchor value, so no new segment appears.
        assertFalse(anchors.peek().isPresent());
    }

    @Test
    public void autoClockPicksTheSmallestClockAboveMeanGapTimesFactor() {
        StreamMultiTimeSeries<String, Segment<Double>> clocked = new AutoClockBasedStreamMultiTimeSeries<>(root, root.trs, 3,
                new HashSet<>(Arrays.asList(10L, 30L, 60L)), 1.5);
        push("a", 0, 10, 20);
        // mean gap 10, times 1.5 = 15 -> clock 30; [0,29] is not yet covered
        assertFalse(clocked.peek().isPresent());
        // Tick 35 passes the end of [0,29], so that window is released with the three earlier
        // ticks.
        push("a", 35);
        Segment<Double> first = clocked.poll(1).collect().get("a").first().getValue();
        assertEquals(0, first.start);
        assertEquals(29, first.end);
        assertEquals("0=0.0 10=10.0 20=20.0", text(first));

        StreamMultiTimeSeries<String, Segment<Double>> none = new AutoClockBasedStreamMultiTimeSeries<>(
                StreamMultiTimeSeries.reader(pushed), root.trs, 2, new HashSet<>(Arrays.asList(5L)), 1.0);
        push("b", 0, 100, 200, 300);
        // Gaps of 100 × 1.0 = 100 exceed the only clock of 5, so no clock qualifies and nothing is
        // emitted.
        assertFalse(none.peek().isPresent());
    }

    @Test
    public void autoClockHandsOnEachCompleteWindowOnce() {
        StreamMultiTimeSeries<String, Segment<Double>> clocked = new AutoClockBasedStreamMultiTimeSeries<>(root, root.trs, 3,
                new HashSet<>(Arrays.asList(10L)), 1.0);
        // Gaps of 5 × 1.0 = 5 select clock 10, and windows start at the first tick, 3: [3,12],
        // [13,22], [23,32].
        push("a", 3, 8, 13, 18, 23, 27);
        // [23,32] is not complete yet
        assertEquals("3=[3,12] 13=[13,22]", windows(clocked.poll(1).collect().get("a")));
        assertFalse(clocked.peek().isPresent());
        push("a", 33, 38, 44);
        // Tick 33 completes [23,32] and tick 44 completes [33,42]; windows released earlier do not
        // come back.
        assertEquals("23=[23,32] 33=[33,42]", windows(clocked.poll(1).collect().get("a")));
    }

    private static String windows(ObservationCollection<Segment<Double>> oc) {
        return oc.stream().map(o -> o.getTimeTick() + "=[" + o.getValue().start + "," + o.getValue().end + "]").collect(Collectors.joining(" "));
    }

    @Test
    public void leftJoinKeepsALeftTickWaitingForRightDataBehindALaterExactMatch() {
        PythonPushStreamMultiTimeSeriesReader<String, String, Double> rightPushed = new PythonPushStreamMultiTimeSeriesReader<>(m ->
                Optional.of(new Pair<>("a", new Observation<>(Long.parseLong(m), Double.valueOf(m)))));
        Interpolator<Double> twoAhead = new Interpolator<Double>() {
            // Returns the tick as the value, so any interpolated right value equals its tick.
            public Double interpolate(ObservationCollection<Double> history, ObservationCollection<Double> future, long tick) {
                return (double) tick;
            }

            // Two right observations after a left tick are needed before it can be interpolated.
            public int getFutureSize() {
                return 2;
            }
        };
        StreamMultiTimeSeries<String, String> joined = new LeftJoinStreamMultiTimeSeries<>(root, StreamMultiTimeSeries.reader(rightPushed),
                (l, r) -> l + "/" + r, twoAhead, false, root.trs);
        // Left ticks 2 and 4 against right ticks 0 and 4: tick 2 has only one right tick after it.
        push("a", 2, 4);
        Arrays.asList("0", "4").forEach(rightPushed::callback);
        // 2 waits for a second right tick after it, and 4 waits behind it
        assertFalse(joined.peek().isPresent());
        rightPushed.callback("6");
        // Tick 2 is interpolated from the future ticks 4 and 6, and tick 4 takes the exact right
        // value 4.0; both come out together, in tick order.
        assertEquals("2=2.0/2.0 4=4.0/4.0", text(joined.poll(1).collect().get("a")));
    }

    @Test
    public void leftJoinTakesTheRightValueAtTheTickOrInterpolatesIt() {
        PythonPushStreamMultiTimeSeriesReader<String, String, Double> rightPushed = new PythonPushStreamMultiTimeSeriesReader<>(m -> {
            String[] f = m.split(",");
            return Optional.of(new Pair<>("a", new Observation<>(Long.parseLong(f[0]), Double.valueOf(f[1]))));
        });
        StreamMultiTimeSeries<String, Double> right = StreamMultiTimeSeries.reader(rightPushed);
        Interpolator<Double> linear = (history, future, tick) -> {
            // Straight-line interpolation between the last history point and the first future
            // point.
            Observation<Double> h = history.last(), f = future.first();
            return h.getValue() + (f.getValue() - h.getValue()) * (tick - h.getTimeTick()) / (f.getTimeTick() - h.getTimeTick());
        };
        StreamMultiTimeSeries<String, String> joined = new LeftJoinStreamMultiTimeSeries<>(root, right, (l, r) -> l + "/" + r, linear, false, root.trs);
        // Tick 2 interpolates between (0,0) and (4,40) to 0 + 40 × 2/4 = 20.0, and tick 4 matches
        // 40 exactly.
        push("a", 2, 4, 9);
        rightPushed.callback("0,0");
        rightPushed.callback("4,40");
        rightPushed.callback("8,80");
        // 9 waits for a right value after it
        assertEquals("2=2.0/20.0 4=4.0/40.0", text(joined.poll(1).collect().get("a")));
        rightPushed.callback("10,100");
        push("a", 10);
        // With (10,100) present, tick 9 interpolates between (8,80) and (10,100) to 80 + 20 × 1/2
        // = 90.0, and tick 10 matches 100 exactly.
        assertEquals("9=9.0/90.0 10=10.0/100.0", text(joined.poll(1).collect().get("a")));

        PythonPushStreamMultiTimeSeriesReader<String, String, Double> outerRight = new PythonPushStreamMultiTimeSeriesReader<>(m ->
                Optional.of(new Pair<>("a", new Observation<>(Long.parseLong(m), 0.0))));
        PythonPushStreamMultiTimeSeriesReader<String, String, Double> outerLeft = new PythonPushStreamMultiTimeSeriesReader<>(m ->
                Optional.of(new Pair<>("a", new Observation<>(Long.parseLong(m), 1.0))));
        StreamMultiTimeSeries<String, Double> outer = new LeftJoinStreamMultiTimeSeries<>(StreamMultiTimeSeries.reader(outerLeft),
                StreamMultiTimeSeries.reader(outerRight), Double::sum, linear, true, root.trs);
        Arrays.asList("1", "2", "3").forEach(outerLeft::callback);
        Arrays.asList("0", "2", "4").forEach(outerRight::callback);
        // outer: only the left ticks without a right value at the same tick
        assertEquals("1=1.0 3=1.0", text(outer.poll(1).collect().get("a")));
    }

    @Test
    public void joinHistoryAndFutureAreTheNearestObservationsOnEachSide() {
        // The arguments are count, tick and collection, against ticks 1, 3 and 5.
        ObservationCollection<Integer> set = new TSBuilder<Integer>().add(1, 1).add(3, 3).add(5, 5).result();
        // History takes up to the count of ticks strictly before the tick: before 4 there are only
        // 1 and 3.
        assertEquals("1=1 3=3", text(JoinUtils.getHistory(4, 4, set)));
        assertEquals("3=3 5=5", text(JoinUtils.getHistory(2, 9, set)));
        // Tick 1 itself is excluded, so nothing lies before it.
        assertEquals("", text(JoinUtils.getHistory(2, 1, set)));
        // The future is the nearest ticks strictly after the tick, up to the count: after 2 come 3
        // and 5.
        assertEquals("3=3 5=5", text(JoinUtils.getFuture(2, 2, set)));
        assertEquals("1=1 3=3", text(JoinUtils.getFuture(2, 0, set)));
        // Nothing lies after the last tick, 5.
        assertEquals("", text(JoinUtils.getFuture(2, 5, set)));
    }

    @Test
    public void directoryWatchersReadTheFilesCreatedSinceTheLastRead() throws Exception {
        File dir = folder.newFolder("watched");
        // The keyed reader uses field 0 as the key; the single reader below drops that field and
        // merges every key into one series.
        DirectoryWatcherPullStreamMultiTimeSeriesReader<String, Integer> multi = new DirectoryWatcherPullStreamMultiTimeSeriesReader<>(dir.getPath(), line -> {
            String[] f = line.split(",");
            return Optional.of(new Pair<>(f[0], new Observation<>(Long.parseLong(f[1]), Integer.valueOf(f[2]))));
        });
        DirectoryWatcherPullStreamTimeSeriesReader<Integer> single = new DirectoryWatcherPullStreamTimeSeriesReader<>(dir.getPath(), line -> {
            String[] f = line.split(",");
            return Optional.of(new Observation<>(Long.parseLong(f[1]), Integer.valueOf(f[2])));
        });
        // Before any file arrives, a read returns an empty map.
        assertTrue(multi.read().isEmpty());
        File written = folder.newFile("one.txt");
        Files.write(written.toPath(), Arrays.asList("a,1,10", "b,2,20", "a,3,30"));
        // moved in whole, so the file is complete when its creation is seen
        Files.move(written.toPath(), new File(dir, "one.txt").toPath());
        Map<String, ObservationCollection<Integer>> read = new HashMap<>();
        ObservationCollection<Integer> singleRead = null;
        // Polls for up to 200 × 50 ms = 10 s; on the first pass read is empty, so the null
        // singleRead is never dereferenced.
        for (int i = 0; i < 200 && (read.isEmpty() || singleRead.isEmpty()); i++) {
            Thread.sleep(50);
            if (read.isEmpty()) read = multi.read();
            // Both readers watch the same folder independently, so each sees the moved file.
            if (singleRead == null || singleRead.isEmpty()) singleRead = single.read();
        }
        assertEquals("1=10 3=30", text(read.get("a")));
        assertEquals("2=20", text(read.get("b")));
        assertEquals("1=10 2=20 3=30", text(singleRead));
        // A file that has already been read is not read again.
        assertTrue(multi.read().isEmpty());

        // a file still being written: what is added after its creation was read follows, once
        File growing = new File(dir, "two.txt");
        // Written directly inside the watched folder, unlike the file moved in above.
        Files.write(growing.toPath(), Arrays.asList("a,4,40"));
        Map<String, String> more = new HashMap<>();
        for (int i = 0; i < 200 && !more.containsKey("c"); i++) {
            Thread.sleep(50);
            // After about a second of polling, a line for a new key is appended to the file whose
            // first line was already read.
            if (i == 20) Files.write(growing.toPath(), Arrays.asList("c,5,50"), java.nio.file.StandardOpenOption.APPEND);
            // Reads are merged per key by joining their texts, so a line read twice would show up
            // twice in the result.
            multi.read().forEach((k, oc) -> more.merge(k, text(oc), (x, y) -> x + " " + y));
        }
        assertEquals("4=40", more.get("a"));
        assertEquals("5=50", more.get("c"));
    }

    @Test
    public void singleStreamsSegmentByCountAndTimeAndPollTheQueue() {
        Queue<Observation<Double>> queue = new ConcurrentLinkedQueue<>();
        StreamTimeSeries<Double> source = StreamTimeSeries.queue(queue, TRS.ofDefault());
        StreamTimeSeries<Double> plusOne = source.map(x -> x + 1);
        for (long t = 0; t < 3; t++) queue.add(new Observation<>(t, (double) t));
        // Each value is 1.0 above its tick after map.
        assertEquals("0=1.0 1=2.0 2=3.0", text(plusOne.poll()));
        assertTrue(queue.isEmpty());
        // The first poll drained the queue, so a second poll has nothing new.
        assertTrue(plusOne.poll().isEmpty());

        // The expected output fits windows of three passing values that begin at every second one:
        // values 0–2 and 2–5.
        SegmentStreamTimeSeries<Double> counted = source.filter(v -> v >= 0).segment(3, 2);
        SegmentStreamTimeSeries<Double> timed = StreamTimeSeries.queue(queue, TRS.ofDefault()).segmentByTime(10, 10);
        for (long t = 0; t < 6; t++) queue.add(new Observation<>(t, t == 4 ? -1.0 : t));
        // 0,1,2,3,5 pass the filter: [0,1,2] and [2,3,5]
        List<String> segments = counted.poll().stream().map(o -> o.getTimeTick() + ":" + text(o.getValue())).collect(Collectors.toList());
        assertEquals(Arrays.asList("0:0=0.0 1=1.0 2=2.0", "2:2=2.0 3=3.0 5=5.0"), segments);

        // Ticks 12, 25 and 31 each fall past the end of the window before, closing it.
        Arrays.asList(0L, 3L, 12L, 25L, 31L).forEach(t -> queue.add(new Observation<>(t, 1.0)));
        // [0,9], [10,19], [20,29] complete; [30,39] waits
        List<Long> starts = timed.poll().stream().map(Observation::getTimeTick).collect(Collectors.toList());
        assertEquals(Arrays.asList(0L, 10L, 20L), starts);
        // Windows already handed out are not repeated, and [30,39] is still open.
        assertTrue(timed.poll().isEmpty());
    }
}
