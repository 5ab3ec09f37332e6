/*
 * Publishes four messages to a new auto-deleting RabbitMQ queue and reads them through
 * MQTimeSeriesReaderWithoutParse with a cache size of 3, wrapped in a TimeSeries. Messages are
 * numbered from tick 1, so a, b, c and d take ticks 1 to 4, and only the last three stay readable.
 * The test depends on Servers.assumeRabbitMQ, which checks that the broker listens on
 * Servers.HOST.
 */
package com.ibm.research.time_series.mq.timeseries;

import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.streaming.io.Servers;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;

public class MQTimeSeriesReaderTest {
    @Test
    public void messagesBecomeCountedTicksAndOnlyTheLastCacheSizeAreKept() throws Exception {
        Servers.assumeRabbitMQ();
        // A random queue name keeps separate runs from seeing each other's messages.
        String queue = "counter-" + UUID.randomUUID();
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(Servers.HOST);
        try (Connection connection = factory.newConnection(); Channel channel = connection.createChannel()) {
            // The queue is not durable, not exclusive and auto-deleting.
            channel.queueDeclare(queue, false, false, true, null);
            for (String m : new String[]{"a", "b", "c", "d"}) {
                channel.basicPublish("", queue, null, m.getBytes(StandardCharsets.UTF_8));
            }
            MQTimeSeriesReaderWithoutParse reader = new MQTimeSeriesReaderWithoutParse(Servers.HOST, queue, 3);
            TimeSeries<String> ts = TimeSeries.reader(reader);
            String seen = "";
            // Delivery is asynchronous, so the test polls up to 200 times, 20 ms apart, until b is
            // the oldest cached observation.
            for (int i = 0; i < 200 && !seen.startsWith("2=b"); i++) {
                seen = ts.collect().stream().map(o -> o.getTimeTick() + "=" + o.getValue()).collect(Collectors.joining(" "));
                Thread.sleep(20);
            }
            assertEquals("2=b 3=c 4=d", seen);
            // A range read of 3..3 returns only c.
            assertEquals("3=c", ts.getValues(3, 3).stream().map(o -> o.getTimeTick() + "=" + o.getValue()).collect(Collectors.joining(" ")));
            reader.close();
        }
    }
}
