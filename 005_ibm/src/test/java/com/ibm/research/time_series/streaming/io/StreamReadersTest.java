/*
 * Tests the stream readers that turn lines or messages into keyed or single observations. It
 * covers file readers over plain, gzip and zip files (in read order, or sorted by tick through
 * temporary partitions), Kafka consumers, RabbitMQ consumers, and Python pull and push readers.
 * All of them parse with keyTickValue, so a record has the form "key,tick,value" and any other
 * line is dropped. The Kafka and RabbitMQ tests go through the Servers checks first. Readers are
 * polled in bounded loops because their input arrives asynchronously.
 */
package com.ibm.research.time_series.streaming.io;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Pair;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import org.apache.kafka.clients.admin.AdminClient;
import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;

/**
 * The readers of 005: files, Kafka (the broker of 005_ibm/broker/kafka.sh), RabbitMQ (rabbitmq-server), Python
 * pull and push. The servers run on this machine (.ci/run starts them; see {@link Servers}).
 */
public class StreamReadersTest {
    /**
     * JUnit deletes this folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * "a,5,p5" becomes key a with observation 5=p5. Any line without exactly three comma-separated
     * fields, such as "header", "junk" or "not a record", gives an empty result.
     */
    private static Optional<Pair<String, Observation<String>>> keyTickValue(String line) {
        String[] f = line.split(",");
        return f.length == 3 ? Optional.of(new Pair<>(f[0], new Observation<>(Long.parseLong(f[1]), f[2]))) : Optional.empty();
    }

    /**
     * Renders observations as "tick=value" joined by spaces; a null collection stays null.
     */
    private static String text(ObservationCollection<String> oc) {
        return oc == null ? null : oc.stream().map(o -> o.getTimeTick() + "=" + o.getValue()).collect(Collectors.joining(" "));
    }

    /** reads until the reader is finished; the lines of each key in the order read */
    private static Map<String, List<String>> drain(StreamMultiTimeSeriesReader<String, String, String> reader) throws InterruptedException {
        // Polls up to 2000 times, 1 ms apart, and appends each key's observations in the order
        // they are read. The assertion below fails the test if the reader has not finished within
        // that bound.
        Map<String, List<String>> all = new HashMap<>();
        for (int i = 0; i < 2000 && !reader.isFinished(); i++) {
            reader.read().forEach((k, oc) -> oc.forEach(o -> all.computeIfAbsent(k, x -> new ArrayList<>()).add(o.getTimeTick() + "=" + o.getValue())));
            Thread.sleep(1);
        }
        assertTrue(reader.isFinished());
        return all;
    }

    @Test
    public void fileReadersReadPlainGzipAndZipAndSortAcrossFilesOnRequest() throws Exception {
        File plain = folder.newFile("plain.txt");
        // The "header" line has one field, so the parser drops it.
        Files.write(plain.toPath(), Arrays.asList("a,5,p5", "header", "b,1,p1", "a,3,p3"));
        File gzip = folder.newFile("lines.gz");
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(gzip))) {
            out.write("a,4,g4\na,1,g1\n".getBytes(StandardCharsets.UTF_8));
        }
        File zip = folder.newFile("lines.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("lines.txt"));
            out.write("a,2,z2\n".getBytes(StandardCharsets.UTF_8));
        }
        List<String> paths = Arrays.asList(plain.getPath(), gzip.getPath(), zip.getPath());

        // as they come: file by file, line by line
        Map<String, List<String>> read = drain(new FilePullStreamMultiTimeSeriesReader<>(paths, StreamReadersTest::keyTickValue));
        // Unsorted, the order is file by file and line by line: plain gives 5 and 3, gzip gives 4
        // and 1, and zip gives 2.
        assertEquals(Arrays.asList("5=p5", "3=p3", "4=g4", "1=g1", "2=z2"), read.get("a"));
        assertEquals(Collections.singletonList("1=p1"), read.get("b"));

        // sorted by tick over all files, through partitions in the temp directory that are deleted again
        File temp = folder.newFolder("temp");
        // The sorted reader writes its partitions under java.io.tmpdir. The property points at a
        // private folder only around the constructor and is restored in finally, so the setting
        // does not leak into other tests.
        String tmpdir = System.getProperty("java.io.tmpdir");
        System.setProperty("java.io.tmpdir", temp.getPath());
        FilePullStreamMultiTimeSeriesReader<String, String> sorted;
        try {
            sorted = new FilePullStreamMultiTimeSeriesReader<>(paths, StreamReadersTest::keyTickValue, true);
        } finally {
            System.setProperty("java.io.tmpdir", tmpdir);
        }
        // Sorted, key a comes out as ticks 1 to 5 across all three files.
        assertEquals(Arrays.asList("1=g1", "2=z2", "3=p3", "4=g4", "5=p5"), drain(sorted).get("a"));
        // After draining, no partition files remain in the temp folder, and the source files are
        // still there.
        assertEquals(0, temp.list().length);
        assertTrue(plain.exists() && gzip.exists() && zip.exists());

        // a partition that cannot be sorted (its sorted copy cannot be written) fails the reader with that error
        File blocked = folder.newFolder("blocked");
        System.setProperty("java.io.tmpdir", blocked.getPath());
        try {
            new FilePullStreamMultiTimeSeriesReader<>(paths, line -> {
                for (File f : blocked.listFiles((d, name) -> name.endsWith(".out"))) new File(f.getPath() + ".sorted").mkdir();
                return keyTickValue(line);
            }, true);
            fail();
        } catch (UncheckedIOException e) {
            assertTrue(e.getMessage().contains(".out.sorted"));
        } finally {
            System.setProperty("java.io.tmpdir", tmpdir);
        }

        // The single-series reader keeps only the observation and drops the key.
        FilePullStreamTimeSeriesReader<String> single = new FilePullStreamTimeSeriesReader<>(plain.getPath(), s -> keyTickValue(s).map(p -> p.right));
        List<String> values = new ArrayList<>();
        for (int i = 0; i < 2000 && !single.isFinished(); i++) {
            single.read().forEach(o -> values.add(o.getValue()));
            Thread.sleep(1);
        }
        // Values arrive in file order (p5, p1, p3), not sorted by tick.
        assertEquals(Arrays.asList("p5", "p1", "p3"), values);
    }

    @Test
    public void kafkaReadersGroupEachPollByKey() throws Exception {
        Servers.assumeKafka();
        // A random topic with one partition and replication factor 1 keeps all records in a single
        // partition, in the order they were sent.
        String topic = "readers-" + UUID.randomUUID();
        Properties admin = new Properties();
        admin.put("bootstrap.servers", Servers.KAFKA);
        try (AdminClient client = AdminClient.create(admin)) {
            client.createTopics(Collections.singletonList(new NewTopic(topic, 1, (short) 1))).all().get();
        }
        Properties p = new Properties();
        p.put("bootstrap.servers", Servers.KAFKA);
        p.put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
        p.put("value.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
        // A fresh group id plus "earliest" makes the consumer read the topic from its beginning.
        p.put("group.id", UUID.randomUUID().toString());
        p.put("auto.offset.reset", "earliest");
        KafkaStreamMultiTimeSeriesReader<String, String, String, String> multi = new KafkaStreamMultiTimeSeriesReader<>(p, topic,
                r -> keyTickValue(r.value()), 200);
        // The single reader gets its own group id so that it also receives every record instead of
        // sharing them with multi.
        Properties q = (Properties) p.clone();
        q.put("group.id", UUID.randomUUID().toString());
        KafkaStreamTimeSeriesReader<String, String, String> single = new KafkaStreamTimeSeriesReader<>(q, topic,
                r -> keyTickValue(r.value()).map(x -> x.right), 200);
        // A read before anything is produced returns an empty map.
        assertTrue(multi.read().isEmpty());

        Map<String, Object> config = new HashMap<>();
        config.put("bootstrap.servers", Servers.KAFKA);
        config.put("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
        config.put("value.serializer", "org.apache.kafka.common.serialization.StringSerializer");
        // Closing the producer at the end of the try block waits for the sent records to complete.
        try (KafkaProducer<String, String> producer = new KafkaProducer<>(config)) {
            // Records are sent without a Kafka key, so the key comes from the line itself; "not a
            // record" is dropped.
            for (String line : Arrays.asList("a,1,x", "b,2,y", "not a record", "a,3,z")) {
                producer.send(new ProducerRecord<>(topic, line));
            }
        }
        Map<String, String> byKey = new HashMap<>();
        // Polls up to 100 times until both keys have appeared, joining each key's text across
        // polls.
        for (int i = 0; i < 100 && byKey.size() < 2; i++) {
            multi.read().forEach((k, oc) -> byKey.merge(k, text(oc), (x, y) -> x + " " + y));
        }
        assertEquals("1=x 3=z", byKey.get("a"));
        assertEquals("2=y", byKey.get("b"));

        String values = "";
        for (int i = 0; i < 100 && values.isEmpty(); i++) {
            values = text(single.read());
        }
        // The test expects all three values from one poll, in the order they were produced.
        assertEquals("1=x 2=y 3=z", values);
        // an empty poll reads as an empty collection
        assertTrue(single.read().isEmpty());
    }

    @Test
    public void rabbitMQReadersHandOnWhatWasDeliveredSinceTheLastRead() throws Exception {
        Servers.assumeRabbitMQ();
        String queue = "readers-" + UUID.randomUUID();
        // A second queue lets the single reader receive every message as well.
        String other = queue + "-single";
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(Servers.HOST);
        try (Connection connection = factory.newConnection(); Channel channel = connection.createChannel()) {
            channel.queueDeclare(queue, false, false, true, null);
            channel.queueDeclare(other, false, false, true, null);
            MQStreamMultiTimeSeriesReader<String, String> multi = new MQStreamMultiTimeSeriesReader<>(Servers.HOST, queue,
                    body -> keyTickValue(new String(body, StandardCharsets.UTF_8)));
            MQStreamTimeSeriesReader<String> single = new MQStreamTimeSeriesReader<>(Servers.HOST, other,
                    body -> keyTickValue(new String(body, StandardCharsets.UTF_8)).map(x -> x.right));
            // Before anything is published, both readers return empty results.
            assertTrue(multi.read().isEmpty());
            assertTrue(single.read().isEmpty());
            for (String line : Arrays.asList("a,1,x", "b,2,y", "a,3,z")) {
                channel.basicPublish("", queue, null, line.getBytes(StandardCharsets.UTF_8));
                channel.basicPublish("", other, null, line.getBytes(StandardCharsets.UTF_8));
            }
            Map<String, String> byKey = new HashMap<>();
            List<String> values = new ArrayList<>();
            // Stops once both keys have appeared, a's text has reached the length of "1=x 3=z" (7
            // characters) and three single values have arrived, or after 200 rounds of 20 ms.
            for (int i = 0; i < 200 && (byKey.size() < 2 || byKey.get("a").length() < 7 || values.size() < 3); i++) {
                Thread.sleep(20);
                multi.read().forEach((k, oc) -> byKey.merge(k, text(oc), (x, y) -> x + " " + y));
                ObservationCollection<String> read = single.read();
                if (read != null) read.forEach(o -> values.add(o.getValue()));
            }
            assertEquals("1=x 3=z", byKey.get("a"));
            assertEquals("2=y", byKey.get("b"));
            assertEquals(Arrays.asList("x", "y", "z"), values);
            // Once everything delivered has been read, the next read is empty: each read hands on
            // only what arrived since the previous one.
            assertTrue(multi.read().isEmpty());
        }
    }

    @Test
    public void pythonReadersParseWhatIsPulledOrPushed() {
        // Each supplier call removes and returns the first batch, so the second call gets the
        // empty batch. A third call would throw IndexOutOfBoundsException.
        List<List<String>> batches = new ArrayList<>(Arrays.asList(Arrays.asList("a,2,x", "junk", "a,1,y"), Collections.emptyList()));
        Supplier<List<String>> supplier = () -> batches.remove(0);
        PythonPullStreamMultiTimeSeriesReader<String, String, String> pull = new PythonPullStreamMultiTimeSeriesReader<>(StreamReadersTest::keyTickValue, supplier);
        // Within a batch, observations come back sorted by tick ("a,1,y" before "a,2,x"), and
        // "junk" is dropped.
        assertEquals("1=y 2=x", text(pull.read().get("a")));
        // An empty batch gives an empty map.
        assertTrue(pull.read().isEmpty());
        PythonPullStreamTimeSeriesReader<String, String> pullSingle = new PythonPullStreamTimeSeriesReader<>(s -> keyTickValue(s).map(p -> p.right),
                () -> Arrays.asList("a,4,w", "b,3,v"));
        // The single pull reader drops the keys and orders a's tick 4 and b's tick 3 by tick.
        assertEquals("3=v 4=w", text(pullSingle.read()));

        // Each callback parses one line and buffers it until the next read; "junk" is dropped.
        PythonPushStreamMultiTimeSeriesReader<String, String, String> push = new PythonPushStreamMultiTimeSeriesReader<>(StreamReadersTest::keyTickValue);
        push.callback("a,1,x");
        push.callback("b,1,y");
        push.callback("junk");
        Map<String, ObservationCollection<String>> read = push.read();
        assertEquals("1=x", text(read.get("a")));
        assertEquals("1=y", text(read.get("b")));
        // A read empties the buffer, so an immediate second read is empty.
        assertTrue(push.read().isEmpty());
        PythonPushStreamTimeSeriesReader<String, String> pushSingle = new PythonPushStreamTimeSeriesReader<>(s -> keyTickValue(s).map(p -> p.right));
        pushSingle.callback("a,7,x");
        assertEquals("7=x", text(pushSingle.read()));
        // The single push reader empties its buffer on each read in the same way.
        assertTrue(pushSingle.read().isEmpty());
    }
}
