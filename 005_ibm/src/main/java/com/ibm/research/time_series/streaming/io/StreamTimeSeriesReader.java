package com.ibm.research.time_series.streaming.io;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;

import java.util.Optional;

/** A stream time series reader.
 * 
 * 
 * @param <MESSAGE> the message type.
 * @param <T> the value type.
 * 
 * @see StreamMultiTimeSeriesReader
 */
public interface StreamTimeSeriesReader<MESSAGE, T> {
	/** Parse a message into an observation.
	 *
	 * @param message the message to parse.
	 * @return the parsed message.
	 */
	public Optional<Observation<T>> parse(MESSAGE message);

	/**
	 * Read and parse more data.
	 * 
	 * @return the parsed messages.
	 */
	public ObservationCollection<T> read();
	
	/** Whether all of the data has been parsed from the stream.
     * 
     * @return true if all of the data has been parsed.
     */
	public default boolean isFinished() {
		// Never finished unless overridden. A reader whose data can end must override this.
		return false;
	}
	
	/** Whether the stream is finite.
     * 
     * @return true if the stream is finite.
     */
	public default boolean isFinite() {
	    // Streams are treated as unbounded unless a reader says otherwise.
	    return false;
	}
}
