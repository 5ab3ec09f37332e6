/*
 * Turns each queue message into an Observation without parsing it, stamping it with a per-reader
 * sequence number as its tick.
 */
package com.ibm.research.time_series.mq.timeseries;

import com.ibm.research.time_series.core.observation.Observation;

import java.util.concurrent.atomic.AtomicLong;

class MQTimeSeriesReaderWithoutParse extends MQTimeSeriesReader {
    private AtomicLong currentTimestamp;

    MQTimeSeriesReaderWithoutParse(String host, String queueName, long cacheSize) {
        super(host, queueName, cacheSize);
        currentTimestamp = new AtomicLong(0);
    }

    @Override
    protected Observation<String> getCurrentObservation(String message) {
        // The counter starts at 0, so ticks run 1, 2, 3 and stay distinct across threads.
        return new Observation<>(currentTimestamp.incrementAndGet(), message);
    }
}
