/*
 * Single-series Kafka reader built on the multi-series reader: the caller's parse result is tagged
 * with key 1, and read returns the collection stored under that key. It implements
 * StreamTimeSeriesReader directly rather than extending a pull base class, so its read is the only
 * batching logic.
 */
package com.ibm.research.time_series.streaming.io;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Pair;

import java.util.Optional;
import java.util.Properties;
import java.util.function.Function;

import org.apache.kafka.clients.consumer.ConsumerRecord;

public class KafkaStreamTimeSeriesReader<CONSUMERKEY, CONSUMERMESSAGE, T> implements StreamTimeSeriesReader<ConsumerRecord<CONSUMERKEY, CONSUMERMESSAGE>, T> {
		
		/**
		 * Every observation this delegate yields carries key 1.
		 */
		private KafkaStreamMultiTimeSeriesReader<CONSUMERKEY, CONSUMERMESSAGE, Integer, T> reader;
		
		public KafkaStreamTimeSeriesReader(Properties kafkaProperties, String topic, Function<ConsumerRecord<CONSUMERKEY, CONSUMERMESSAGE>, Optional<Observation<T>>> parseOp) {
			this(kafkaProperties, topic, parseOp, 1);
		}
		
		public KafkaStreamTimeSeriesReader(Properties kafkaProperties, String topic, Function<ConsumerRecord<CONSUMERKEY, CONSUMERMESSAGE>, Optional<Observation<T>>> parseOp, long timeout) {
			// Empty parse results stay empty, so the delegate's read drops unparsable records.
			this.reader = new KafkaStreamMultiTimeSeriesReader<>(kafkaProperties, topic, message -> parseOp.apply(message).map(o -> new Pair<Integer, Observation<T>>(1, o)), timeout);
		}

		@Override
		public Optional<Observation<T>> parse(ConsumerRecord<CONSUMERKEY, CONSUMERMESSAGE> consumerRecord) {
			// Undoes the key tagging, giving back the caller's own parse result.
			return this.reader.parse(consumerRecord).map(x -> x.right);
		}

		@Override
		public ObservationCollection<T> read() {
			// Returns an empty collection when a poll produced no parsable record, because the map
			// then has no key 1.
			ObservationCollection<T> result = this.reader.read().get(1);
			return (result == null) ? Observations.empty() : result;
		}

    }
