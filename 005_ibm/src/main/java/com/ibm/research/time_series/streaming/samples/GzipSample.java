/*
 * Parses each line of the text file named by the first argument as JSON and prints, per key, the
 * average bytes_read over ten-minute windows (10*60*1000 = 600000 ms).
 */
package com.ibm.research.time_series.streaming.samples;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.streaming.timeseries.StreamMultiTimeSeries;
import com.ibm.research.time_series.transforms.reducers.math.MathReducers;

import java.io.IOException;
import java.util.Map;
import java.util.Optional;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class GzipSample {
	public static void main(String... args) throws IOException {
		String fileName = args[0];
		
		// Only haproxyhttp lines yield a value, keyed by account, cluster, host and pod joined
		// with commas; any other log type, or any exception such as a missing field, returns empty
		// and the line is skipped.
		StreamMultiTimeSeries<String, Double> smts = StreamMultiTimeSeries.textFile(fileName, message -> {
			ObjectMapper objectMapper = new ObjectMapper();
			try {
				JsonNode jsonNode = objectMapper.readTree(message);
				if (jsonNode.get("_logtype").asText().equals("haproxyhttp")) {
					String key = jsonNode.get("_account").asText() + "," + jsonNode.get("_cluster").asText() + "," + jsonNode.get("_host").asText() + "," + jsonNode.get("pod").asText();
					long ts = jsonNode.get("_ts").asLong();
					double value = jsonNode.get("bytes_read").asDouble();
					return Optional.of(new Pair<String, Observation<Double>>(key, new Observation<Double>(ts, value)));
				} else {
					return Optional.empty();
				}
			} catch (Exception e) {
				return Optional.empty();
			}
		}).segmentByTime(10*60*1000, 10*60*1000).transform(MathReducers.average());
				
		for (Observation<Map<String, Double>> mapObservation : smts.toMultiObservationStream()) {
			System.out.println(mapObservation);
		}
	}
}
