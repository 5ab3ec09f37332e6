package com.ibm.research.time_series.streaming.io;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Pair;

import java.util.Map;
import java.util.Optional;

/** A stream multi-time series reader.
 * 
 * @param <MESSAGE> the message type.
 * @param <K> the key type.
 * @param <T> the value type.
 * 
 * @see StreamTimeSeriesReader
 */
public interface StreamMultiTimeSeriesReader<MESSAGE, K, T> {
	/** Parse a message into a key and an observation.
	 *
	 * @param message the message to parse.
	 * @return the parsed message.
	 */
	public Optional<Pair<K, Observation<T>>> parse(MESSAGE message);

	/** Read and parse more data.
	 * 
	 * @return the parsed messages grouped by key.
	 */
	public Map<K, ObservationCollection<T>> read();

	/** Whether all of the data has been parsed from the stream.
	 * 
	 * @return true if all of the data has been parsed.
	 */
	public default boolean isFinished() {
		// By default a reader is never finished. A reader whose data can run out must override
		// this, or it is never reported as finished.
		return false;
	}

	/** Whether the stream is finite.
	 * 
	 * @return true if the stream is finite.
	 */
    public default boolean isFinite() {
        // Unbounded by default. A finite reader overrides both this and isFinished.
        return false;
    }
}
