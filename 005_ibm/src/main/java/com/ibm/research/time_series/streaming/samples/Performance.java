/*
 * Repeatedly fills a concurrent queue with one million random observations, then times one poll of
 * a stream that adds 1 to each value.
 */
package com.ibm.research.time_series.streaming.samples;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.TRS;
import com.ibm.research.time_series.streaming.timeseries.StreamTimeSeries;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Performance {
	public static void main(String... args) {
		// setup
		Queue<Observation<Double>> q1 = new ConcurrentLinkedQueue<>();
		StreamTimeSeries<Double> tsStream = StreamTimeSeries
				.queue(q1, TRS.ofDefault())
				.map(x -> x+1);
		
		// test
		while (true) {
			long startQ = System.currentTimeMillis();
			for (int i= 0; i < 1000000; i++) {
				double amount = Math.random();
				q1.add(new Observation<Double>(System.currentTimeMillis(), amount));
				amount += 1;
			}
			long endQ = System.currentTimeMillis();
			
			long start = System.currentTimeMillis();
			// Only this poll is timed for the first printed line; the queue fill is timed
			// separately, both in milliseconds.
			tsStream.poll();
			long end = System.currentTimeMillis();
			
			System.out.println("total time for 1 million records: " + (end - start));
			System.out.println("total time for adding to queue: " + (endQ - startQ));
		}
	}
}
