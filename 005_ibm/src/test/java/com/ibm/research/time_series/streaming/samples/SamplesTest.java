/*
 * Runs the sample programs end to end and checks what they print. Each sample's main runs on a
 * daemon thread while printed swaps System.out for an in-memory buffer and polls it until enough
 * lines appear or about 30 seconds pass. The Kafka test first writes input files to the fixed
 * paths its producer reads. It records their old content in placed and the topmost folder it
 * created in made, and restoreFixedPaths puts all of it back after every test. Before starting the
 * producer, it uses an AdminClient to wait until the sample's consumer holds a partition.
 */
package com.ibm.research.time_series.streaming.samples;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.TRS;
import com.ibm.research.time_series.streaming.io.Servers;
import com.ibm.research.time_series.streaming.timeseries.StreamTimeSeries;
import org.apache.commons.io.FileUtils;
import org.apache.kafka.clients.admin.AdminClient;
import org.apache.kafka.clients.admin.ConsumerGroupDescription;
import org.apache.kafka.clients.admin.ConsumerGroupListing;
import org.junit.After;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import static org.junit.Assert.*;

/**
 * The sample programs, started by their main methods (GzipSample and FriesSample run until stopped: they run on
 * daemon threads here and are read from what they print).
 */
public class SamplesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /** files placed at a sample's fixed paths, with what they held before (null: none), and the topmost folder made for them */
    private final Map<Path, byte[]> placed = new HashMap<>();
    private File made;

    /** writes the lines to a sample's fixed path, noting what was there */
    private void place(File file, List<String> lines) throws IOException {
        // The old bytes are read before Files.write below truncates the file, so the restore step
        // sees the real prior content.
        placed.put(file.toPath(), file.exists() ? Files.readAllBytes(file.toPath()) : null);
        // Files.write with no options creates or truncates the file and ends each line with the
        // platform line separator.
        Files.write(file.toPath(), lines);
    }

    @After
    public void restoreFixedPaths() throws IOException {
        // A null value means the file did not exist before place, so it is deleted rather than
        // rewritten.
        for (Map.Entry<Path, byte[]> e : placed.entrySet()) {
            if (e.getValue() == null) Files.delete(e.getKey());
            else Files.write(e.getKey(), e.getValue());
        }
        // made is the highest folder on the data path that did not exist, so deleting it removes
        // every folder mkdirs created, data included; it stays null when the data folder already
        // existed.
        if (made != null) FileUtils.deleteDirectory(made);
    }

    /** runs main on a daemon thread and returns the first `lines` lines it prints */
    private static List<String> printed(Runnable main, int lines, Runnable whileRunning) throws Exception {
        // The real stream is kept so the finally block restores it even if starting the thread or
        // whileRunning throws.
        PrintStream stdout = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush pushes each println into the buffer at once, so the polling loop below counts
        // lines as they are printed.
        System.setOut(new PrintStream(buffer, true));
        try {
            Thread thread = new Thread(main);
            // A daemon thread lets the JVM exit even though GzipSample and FriesSample never
            // return from main.
            thread.setDaemon(true);
            thread.start();
            // whileRunning runs on the test thread after the sample has started, so line polling
            // begins only once it returns; a failure it throws, including a JUnit fail, leaves
            // printed after stdout is restored.
            whileRunning.run();
            // The wait is at most 600 × 50 ms = 30 s, counting newline characters in everything
            // printed so far.
            for (int i = 0; i < 600 && buffer.toString().chars().filter(c -> c == '\n').count() < lines; i++) {
                Thread.sleep(50);
            }
        } finally {
            System.setOut(stdout);
        }
        // On a timeout, fewer than `lines` entries come back and the caller's assertEquals shows
        // what was printed; an empty buffer gives a single empty string.
        return Arrays.stream(buffer.toString().split("\n")).limit(lines).collect(Collectors.toList());
    }

    @Test
    public void gzipSamplePrintsTheTenMinuteMeansPerKey() throws Exception {
        File log = folder.newFile("log.json.gz");
        List<String> lines = new ArrayList<>();
        long t0 = 1500000000000L;
        // A record of another log type, whose value is absent from every expected output line.
        lines.add("{\"_logtype\":\"other\",\"_ts\":" + t0 + "}");
        // i takes 0, 3, …, 24, giving nine records one per three minutes with bytes_read = i: the
        // means are (0+3+6+9)/4 = 4.5, (12+15+18)/3 = 15.0 and (21+24)/2 = 22.5.
        for (int i = 0; i < 25; i += 3) {
            lines.add("{\"_logtype\":\"haproxyhttp\",\"_account\":\"a\",\"_cluster\":\"c\",\"_host\":\"h\",\"pod\":\"p\",\"_ts\":" + (t0 + i * 60000L) + ",\"bytes_read\":" + i + "}");
        }
        // Closing the stream in try-with-resources writes the gzip trailer before the sample opens
        // the file; lines are joined with "\n" and carry no trailing newline.
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(log))) {
            out.write(String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        }
        List<String> out = printed(() -> {
            try {
                GzipSample.main(log.getPath());
            } catch (Exception e) {
                // Runnable cannot throw checked exceptions; thrown on the daemon thread, this
                // surfaces only as missing output in the assertion.
                throw new IllegalStateException(e);
            }
        }, 3, () -> { });
        // minutes 0-9, 10-19 and (the file read) 20-29
        assertEquals(Arrays.asList(
                "TimeStamp: " + t0 + " Value: {a,c,h,p=4.5}",
                "TimeStamp: " + (t0 + 600000) + " Value: {a,c,h,p=15.0}",
                "TimeStamp: " + (t0 + 1200000) + " Value: {a,c,h,p=22.5}"), out);
    }

    @Test
    public void friesSamplePrintsGroupsOfMinuteVectorsOfWhatPushFriesSends() throws Exception {
        Servers.assumeKafka();
        // PushFries reads these four files; FriesSample counts people, cars and grams of fries per minute
        File data = new File("/Users/sampleuser/Downloads/data");
        // Walks up from data to the first existing ancestor, leaving made at the topmost folder
        // that has to be created.
        for (File dir = data; !dir.exists(); dir = dir.getParentFile()) made = dir;
        data.mkdirs();
        // canWrite is also false when mkdirs failed to create the folder, so the test is skipped
        // rather than failed.
        Assume.assumeTrue("cannot write " + data, data.canWrite());
        long t0 = 1487000000000L;
        List<String> drive = new ArrayList<>(), fries = new ArrayList<>(), people = new ArrayList<>(), pos = new ArrayList<>();
        // Every minute m gets one car record entering 2, one tray of 1.0, one small and one medium
        // carton, a people count of m and one sale, at offsets 1 to 4 seconds into the minute.
        for (int m = 0; m < 10; m++) {
            long base = t0 + m * 60000L;
            drive.add("{\"deviceType\":\"carcounter\",\"deviceId\":\"entrances\",\"payload\":{\"event\":\"status\",\"timestamp\":" + (base + 1000) + ",\"carlanes\":{\"enter\":2}}}");
            fries.add("{\"deviceType\":\"baggingstation\",\"deviceId\":\"fries\",\"payload\":{\"event\":\"status\",\"timestamp\":" + (base + 2000) + ",\"trays\":{\"big\":1.0}}}");
            fries.add("{\"deviceType\":\"baggingstation\",\"deviceId\":\"carton\",\"payload\":{\"event\":\"status\",\"timestamp\":" + (base + 3000) + ",\"cartons\":{\"small\":1,\"med\":1,\"large\":0}}}");
            people.add("{\"deviceType\":\"peoplecounter\",\"deviceId\":\"peoplecounter\",\"payload\":{\"event\":\"count\",\"timestamp\":" + (base + 3000) + ",\"in\":" + m + "}}");
            pos.add("{\"deviceType\":\"pos\",\"deviceId\":\"register\",\"payload\":{\"event\":\"sale\",\"timestamp\":" + (base + 4000) + "}}");
        }
        place(new File(data, "drivethru_query_results_feb.json"), drive);
        place(new File(data, "fries_status_results_feb.json"), fries);
        place(new File(data, "people_query_results_feb.json"), people);
        place(new File(data, "pos_query_results_feb.json"), pos);

        Properties admin = new Properties();
        admin.put("bootstrap.servers", Servers.KAFKA);
        try (AdminClient client = AdminClient.create(admin)) {
            // Groups that exist before the sample starts are excluded later, so the new group
            // found is the sample's own.
            Collection<String> before = groups(client);
            List<String> out = printed(() -> FriesSample.main(), 1, () -> {
                try {
                    // FriesSample reads from the latest offset: PushFries sends once its consumer has its partition
                    waitForNewStableGroup(client, before);
                    // The producer runs to completion on the test thread, after which printed
                    // waits for the sample's first line.
                    PushFries.main(new String[0]);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            // 8 one-minute vectors [people, cars, grams]: 1 oz tray = 28.3495 g, small 80 g, medium 114 g
            StringBuilder expected = new StringBuilder("TimeStamp: " + (t0 + 1000) + " Value: Segment[" + (t0 + 1000) + "," + (t0 + 7 * 60000 + 1000) + "]: [");
            // Each vector is [m, 2.0, 28.3495 + 80 + 114 = 222.3495] and is stamped at the minute
            // plus 1000, the car record's offset; the segment spans the first to the eighth of
            // these ticks.
            for (int m = 0; m < 8; m++) {
                expected.append(m == 0 ? "" : ",").append("TimeStamp: ").append(t0 + m * 60000L + 1000).append(" Value: [").append((double) m).append(", 2.0, 222.3495]");
            }
            assertEquals(expected + "]", out.get(0));
        }
    }

    private static Collection<String> groups(AdminClient client) throws Exception {
        // Blocks on the admin future and returns every consumer group id the broker lists.
        return client.listConsumerGroups().all().get().stream().map(ConsumerGroupListing::groupId).collect(Collectors.toList());
    }

    private static void waitForNewStableGroup(AdminClient client, Collection<String> before) throws Exception {
        // At most 300 tries 100 ms apart, about 30 s plus the time of the admin calls.
        for (int i = 0; i < 300; i++) {
            List<String> fresh = new ArrayList<>(groups(client));
            fresh.removeAll(before);
            if (!fresh.isEmpty()) {
                // Only the first new group is described; any other new groups are ignored.
                ConsumerGroupDescription group = client.describeConsumerGroups(fresh).all().get().get(fresh.get(0));
                // Ready means the group has at least one member and that first member has at least
                // one topic partition assigned.
                if (!group.members().isEmpty() && !group.members().iterator().next().assignment().topicPartitions().isEmpty()) {
                    // the consumer looks up the latest offset on its next poll
                    Thread.sleep(1000);
                    return;
                }
            }
            Thread.sleep(100);
        }
        // fail throws an AssertionError, which the catch of Exception in the caller does not wrap,
        // so it propagates through printed and fails the test.
        fail("FriesSample did not join a consumer group");
    }

    @Test
    public void performanceStreamPollDrainsTheQueueThroughTheMap() {
        // the stream of Performance.main, which loops forever
        Queue<Observation<Double>> q1 = new ConcurrentLinkedQueue<>();
        StreamTimeSeries<Double> tsStream = StreamTimeSeries.queue(q1, TRS.ofDefault()).map(x -> x + 1);
        // All 100000 observations share tick 1000 and value 0.5, so mapping x + 1 must yield 1.5
        // for each.
        for (int i = 0; i < 100000; i++) q1.add(new Observation<>(1000L, 0.5));
        // many observations at one tick are all kept
        assertEquals(100000, tsStream.poll().stream().filter(o -> o.getValue() == 1.5).count());
        // A single poll empties the source queue.
        assertTrue(q1.isEmpty());
    }
}
