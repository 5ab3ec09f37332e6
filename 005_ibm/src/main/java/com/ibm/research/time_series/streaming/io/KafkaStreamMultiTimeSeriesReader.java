/*
 * Pull reader over a Kafka topic: each read polls the consumer once and groups the returned
 * records by key using the caller's parse function. The consumer is created from the given
 * properties and subscribed to a single topic in the constructor; poll and parse are the only
 * hooks the base class's read needs.
 */
package com.ibm.research.time_series.streaming.io;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.Pair;

import java.util.Collections;
import java.util.Iterator;
import java.util.Optional;
import java.util.Properties;
import java.util.function.Function;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;

public class KafkaStreamMultiTimeSeriesReader<CONSUMERKEY, CONSUMERMESSAGE, KEY, T> extends PullStreamMultiTimeSeriesReader<ConsumerRecord<CONSUMERKEY, CONSUMERMESSAGE>, KEY, T> {

		private KafkaConsumer<CONSUMERKEY, CONSUMERMESSAGE> consumer;
        private Function<ConsumerRecord<CONSUMERKEY, CONSUMERMESSAGE>, Optional<Pair<KEY, Observation<T>>>> parseOp;
        /**
         * Passed to KafkaConsumer.poll(long) in milliseconds. The shorter constructor uses 1, so a
         * read returns almost at once with whatever records are available, possibly none.
         */
        private long timeout;

        public KafkaStreamMultiTimeSeriesReader(Properties kafkaProperties, String topic, Function<ConsumerRecord<CONSUMERKEY, CONSUMERMESSAGE>, Optional<Pair<KEY, Observation<T>>>> parseOp) {
            this(kafkaProperties, topic, parseOp, 1);
        }

        public KafkaStreamMultiTimeSeriesReader(Properties kafkaProperties, String topic, Function<ConsumerRecord<CONSUMERKEY, CONSUMERMESSAGE>, Optional<Pair<KEY, Observation<T>>>> parseOp, long timeout) {
            this.consumer = new KafkaConsumer<>(kafkaProperties);
            this.parseOp = parseOp;
            this.consumer.subscribe(Collections.singletonList(topic));
            this.timeout = timeout;
        }
        
        @Override
        public Optional<Pair<KEY, Observation<T>>> parse(ConsumerRecord<CONSUMERKEY, CONSUMERMESSAGE> consumerRecord) {
            return this.parseOp.apply(consumerRecord);
        }

        @Override
        protected Iterator<ConsumerRecord<CONSUMERKEY, CONSUMERMESSAGE>> poll() {
            // Polls once per read; an empty batch makes read return an empty map.
            return this.consumer.poll(timeout).iterator();
        }

    }
