package com.ibm.research.time_series.streaming.io;

import org.junit.Assume;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import static org.junit.Assert.fail;

/**
 * The servers the 005 streaming tests talk to, on this machine: the Kafka broker of 005_ibm/broker/kafka.sh and
 * RabbitMQ. .ci/run starts both; elsewhere a test that needs one that is not running is skipped.
 */
public class Servers {
    public static final String HOST = System.getProperty("streaming.host", "127.0.0.1");
    public static final String KAFKA = HOST + ":9092";

    public static void assumeKafka() {
        assumeListening(9092, "the Kafka broker (005_ibm/broker/kafka.sh start)");
    }

    public static void assumeRabbitMQ() {
        assumeListening(5672, "RabbitMQ (rabbitmq-server)");
    }

    private static void assumeListening(int port, String what) {
        boolean up;
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(HOST, port), 2000);
            up = true;
        } catch (IOException e) {
            up = false;
        }
        if (!up && "true".equals(System.getenv("CI"))) {
            fail(what + " does not listen on " + HOST + ":" + port);
        }
        Assume.assumeTrue(what + " does not listen on " + HOST + ":" + port, up);
    }
}
