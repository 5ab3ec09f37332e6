/*
 * Push reader that consumes a RabbitMQ queue. The constructor connects to the host, and every
 * delivered message body goes through callback in the base class, which parses it and buffers the
 * observation under its key until read takes the batch. Deliveries arrive on the client library's
 * consumer threads, so the base class's synchronized callback and read coordinate them with the
 * caller.
 */
package com.ibm.research.time_series.streaming.io;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.Pair;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.Consumer;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;

public class MQStreamMultiTimeSeriesReader<K, T> extends PushStreamMultiTimeSeriesReader<byte[], K, T> {

    private String queueName;
    private Function<byte[], Optional<Pair<K, Observation<T>>>> parseOp;

    /**
     * Connection or setup failures are rethrown as an unchecked RuntimeException, so a reader that
     * was constructed is already consuming.
     */
    public MQStreamMultiTimeSeriesReader(String host, String queueName, Function<byte[], Optional<Pair<K, Observation<T>>>> parseOp) {
        this.queueName = queueName;
        this.parseOp = parseOp;
        try {
            setupConnection(host);
        } catch (IOException | TimeoutException e) {
            throw new RuntimeException(e);
        }
    }

    private void setupConnection(String host) throws IOException, TimeoutException {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(host);
        Connection connection = factory.newConnection();
        try {
        Channel channel = connection.createChannel();
        Consumer consumer = new DefaultConsumer(channel) {
        @Override
            public void handleDelivery(String consumerTag,
                                       Envelope envelope,
                                       AMQP.BasicProperties properties,
                                       byte[] body) {
                callback(body);
            }
        };
        // Auto-acknowledge mode: the broker treats a message as handled once it is delivered, so
        // messages whose parse returns empty are dropped without redelivery.
        channel.basicConsume(queueName, true, consumer);
        } catch (IOException | RuntimeException e) {
            // Aborts the opened connection if channel or consumer setup fails, then rethrows the
            // original exception.
            connection.abort();
            throw e;
        }
    }

  	@Override
  	public Optional<Pair<K, Observation<T>>> parse(byte[] bytes) {
  		return this.parseOp.apply(bytes);
  	}


}
