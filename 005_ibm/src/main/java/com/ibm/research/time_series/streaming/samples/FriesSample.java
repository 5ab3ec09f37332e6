/*
 * Reads JSON device events from a Kafka topic, turns each into a FriesEvent observation, and
 * prints a segmented stream of per-minute FriesVector totals. The parsing lambda picks one of four
 * event shapes by device type, device id and event name, and fills only that shape's fields with
 * the rest zeroed, so summing a minute's events merges them. Iterating the final observation
 * stream drives the whole pipeline.
 */
package com.ibm.research.time_series.streaming.samples;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.streaming.io.KafkaStreamTimeSeriesReader;
import com.ibm.research.time_series.streaming.timeseries.SegmentStreamTimeSeries;
import com.ibm.research.time_series.streaming.timeseries.StreamTimeSeries;
import com.ibm.research.time_series.transforms.reducers.math.MathReducers;

import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.UUID;
import java.util.function.Function;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class FriesSample {
	public static void main(String... args) {
		DummyModel model = new DummyModel();
		
		// Grams per small, medium and large carton; each carton count in a minute is multiplied by
		// its weight.
		double smallFriesInGrams = 80;
		double medFriesInGrams = 114;
		double largeFriesInGrams = 150;
		// Converts the tray reading, which the fries total treats as ounces, to grams.
		double ozToGrams = 28.3495;
		
		Properties p = new Properties();
		p.put("bootstrap.servers", "localhost:9092");
		p.put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
		p.put("value.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
		// A fresh random group id has no committed offsets, so with the latest reset the consumer
		// reads only records produced after it starts.
		p.put("group.id", UUID.randomUUID().toString());
		p.put("auto.offset.reset", "latest");

		String topic = "testtopic";
		ObjectMapper objectMapper = new ObjectMapper();
		
		Function<ConsumerRecord<String, String>, Optional<Observation<FriesEvent>>> friesEventOp = record-> {
			// If no branch matches or parsing fails, fr stays null, and tt stays -1 unless the
			// timestamp was already read.
			FriesEvent fr = null;
			long tt = -1;
			try {
				JsonNode jsonNode = objectMapper.readTree(record.value());
				JsonNode payload = jsonNode.get("payload");
				String deviceType = jsonNode.get("deviceType").asText();
				String deviceId = jsonNode.get("deviceId").asText();
				String event = payload.get("event").asText();
				tt = payload.get("timestamp").asLong();
				
				if (deviceType.equals("baggingstation") && deviceId.equals("fries") && event.equals("status")) {
					fr = new FriesEvent(0, 0, 0, 0, 0, payload.get("trays").get("big").asDouble());
				} else if (deviceType.equals("baggingstation") && deviceId.equals("carton") && event.equals("status")) {
					fr = new FriesEvent(payload.get("cartons").get("small").asDouble(), payload.get("cartons").get("med").asDouble(), payload.get("cartons").get("large").asDouble(), 0, 0, 0);
				} else if (deviceType.equals("peoplecounter") && deviceId.equals("peoplecounter") && event.equals("count")) {
					fr = new FriesEvent(0, 0, 0, payload.get("in").asDouble(), 0, 0);
				} else if (deviceType.equals("carcounter") && deviceId.equals("entrances") && event.equals("status")) {
					fr = new FriesEvent(0, 0, 0, 0, payload.get("carlanes").get("enter").asDouble(), 0);
				} 
			} catch (IOException | NullPointerException e) {
				// JsonNode.get returns null for a missing field, so a record lacking an expected
				// field ends up here as a NullPointerException and is not passed up to the caller.
				e.printStackTrace();
			}
			// Every record yields a present Optional, even unmatched ones, so null-valued events
			// reach the stream.
			return Optional.of(new Observation<FriesEvent>(tt, fr));
		};
		
		StreamTimeSeries<FriesEvent> friesEventStream = StreamTimeSeries.reader(new KafkaStreamTimeSeriesReader<>(p, topic, friesEventOp));

		// Null events are dropped, the rest fall into one-minute time windows (60000 ms for both
		// arguments), each window becomes one FriesVector, and those vectors are segmented with
		// the counts 8 and 5.
		SegmentStreamTimeSeries<FriesVector> friesVectorStream = friesEventStream
		    .filter(Objects::nonNull)
		    .segmentByTime(60000, 60000)
		    .map(segment -> {
		        TimeSeries<FriesEvent> fTS = segment.toTimeSeriesStream();
		        double ppl = fTS.map(x -> x.numPeople).reduce(MathReducers.sum());
		        double cars = fTS.map(x -> x.numCarsIn).reduce(MathReducers.sum());
		        // For a minute with a tray event of 10 and a carton event of small 2, medium 1,
		        // large 0: 10 * 28.3495 + 2 * 80 + 1 * 114 = 557.495 grams.
		        double fries = fTS.map(x -> x.trayFries * ozToGrams + x.smallFries * smallFriesInGrams + x.medFries * medFriesInGrams + x.largFries * largeFriesInGrams).reduce(MathReducers.sum());
		        return new FriesVector(ppl, cars, fries);
		    })
		    .segment(8, 5);
		
		for (Observation<Segment<FriesVector>> observation : friesVectorStream.toObservationStream()) {
		    System.out.println(observation);
		}

	}
	
	/**
	 * predict returns 0 for any labeled point.
	 */
	static class DummyModel {
		double predict(FriesLabeledPoint lp) {
			return 0;
		}
	}
	
	static class FriesEvent {
		double smallFries;
		double medFries;
		double largFries;
		double numPeople;
		double numCarsIn;
		double trayFries;
		
		public FriesEvent(double smallFries, double medFries, double largFries, double numPeople, double numCarsIn, double trayFries) {
			this.smallFries = smallFries;
			this.medFries = medFries;
			this.largFries = largFries;
			this.numPeople = numPeople;
			this.numCarsIn = numCarsIn;
			this.trayFries = trayFries;
		}
		
		public String toString() {
			return "[" + smallFries + ", " + medFries + ", " + largFries + ", " + numPeople + ", " + numCarsIn + ", " + trayFries + "]";
		}
	}
	
	/**
	 * Per-minute totals of people counted in, cars entering, and grams of fries.
	 */
	static class FriesVector {
		double ppl;
		double cars;
		double fries;
		
		public FriesVector(double ppl, double cars, double fries) {
			this.ppl = ppl;
			this.cars = cars;
			this.fries = fries;
		}
		
		public String toString() {
			return "[" + ppl + ", " + cars + ", " + fries + "]";
		}
	}
	
	/**
	 * Pairs a list of input vectors with a list of label vectors, the type DummyModel.predict
	 * takes.
	 */
	static class FriesLabeledPoint {
		List<FriesVector> vector;
		List<FriesVector> label;
		
		FriesLabeledPoint(List<FriesVector> vector, List<FriesVector> label) {
			this.vector = vector;
			this.label = label;
		}
	}
}
