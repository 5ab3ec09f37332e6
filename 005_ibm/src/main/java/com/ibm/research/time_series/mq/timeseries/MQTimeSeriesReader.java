/*
 * Each delivered message is turned into an observation by the subclass hook and appended to a
 * bounded window, newest last. The constructor opens the connection and channel. The consumer
 * callback and read share the cache list and lock on it. read copies the window and slices it by
 * tick range; close shuts the connection.
 */
package com.ibm.research.time_series.mq.timeseries;

import com.ibm.research.time_series.core.io.TimeSeriesReader;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.TimeoutException;

/**
 * Time series read from a RabbitMQ queue: each message (UTF-8 text) becomes an observation through
 * getCurrentObservation as it is delivered, and the last cacheSize of them are kept for reads.
 * Delivery starts with the first read (a subclass is fully built by then). The queue must exist;
 * messages are acknowledged on delivery.
 */
public abstract class MQTimeSeriesReader implements TimeSeriesReader<String> {
    private static final long serialVersionUID = 3950262829611577452L;
    /**
     * The cache holds at most this many observations; at zero or below, every delivery is dropped
     * at once.
     */
    private final long cacheSize;
    private final LinkedList<Observation<String>> cache = new LinkedList<>();
    private final String queueName;
    private transient Connection connection;
    private transient Channel channel;
    /**
     * This keeps a second read from registering another consumer.
     */
    private transient boolean consuming = false;

    protected MQTimeSeriesReader(String host, String queueName, long cacheSize) {
        this.cacheSize = cacheSize;
        this.queueName = queueName;
        try {
            ConnectionFactory factory = new ConnectionFactory();
            factory.setHost(host);
            connection = factory.newConnection();
            channel = connection.createChannel();
        } catch (IOException | TimeoutException e) {
            // Connection failures abort construction, so a built reader always starts with an open
            // channel.
            throw new RuntimeException(e);
        }
    }

    private synchronized void consume() {
        // The channel is null after deserialization, so reads then serve only the cached
        // observations.
        if (consuming || channel == null) return;
        try {
            channel.basicConsume(queueName, true, new DefaultConsumer(channel) {
                @Override
                public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) {
                    Observation<String> observation = getCurrentObservation(new String(body, StandardCharsets.UTF_8));
                    // Deliveries arrive on the client's dispatch thread, concurrently with read.
                    // For example, with cacheSize 3 and messages a, b, c, d, the cache ends as b,
                    // c, d.
                    synchronized (cache) {
                        cache.add(observation);
                        while (cache.size() > MQTimeSeriesReader.this.cacheSize) cache.removeFirst();
                    }
                }
            });
            // This is set only after registration succeeds, so a failed basicConsume is retried on
            // the next read.
            consuming = true;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * @return the observation a delivered message stands for
     */
    protected abstract Observation<String> getCurrentObservation(String message);

    @Override
    public Iterator<Observation<String>> read(long t1, long t2, boolean inclusive) {
        consume();
        ObservationCollection<String> observations;
        synchronized (cache) {
            // The snapshot is taken under the lock so deliveries can continue while the series is
            // built.
            observations = new MutableObservationCollection<>(new ArrayList<>(cache), false, null);
        }
        return TimeSeries.fromObservations(observations).getValues(t1, t2, inclusive).iterator();
    }

    @Override
    public void close() {
        try {
            // Closing the connection also closes its channel; a failure is printed, not rethrown.
            if (connection != null) connection.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
