/*
 * For each key, turns every observation that passes anchorOp into a segment covering the ticks
 * from leftDelta before it to rightDelta after it, emitted at the anchor's own tick. Across calls,
 * lastProcessedMap remembers the last anchor emitted per key so later batches skip anchors already
 * handled. flushPointMap records, per key, a tick up to which flush tells the upstream stream it
 * may release data, keeping back whatever an unfinished window still needs.
 */
package com.ibm.research.time_series.streaming.timeseries;

import com.ibm.research.time_series.core.functions.FilterFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TRS;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

class AnchorBasedSegmentStreamMultiTimeSeries<K, T> extends DerivedStreamMultiTimeSeries<K, T, Segment<T>> {

    private FilterFunction<T> anchorOp;
    private long leftDelta;
    private long rightDelta;
    private Map<K, Long> flushPointMap;
    private Map<K, Long> lastProcessedMap;

    AnchorBasedSegmentStreamMultiTimeSeries(
            StreamMultiTimeSeries<K, T> prevStream,
            FilterFunction<T> anchorOp,
            long leftDelta, long rightDelta,
            TRS trs) {
        super(prevStream, trs);
        this.anchorOp = anchorOp;
        this.leftDelta = leftDelta;
        this.rightDelta = rightDelta;
        this.flushPointMap = new HashMap<>();
        this.lastProcessedMap = new HashMap<>();
    }

    @Override
    protected Optional<ObservationCollection<Segment<T>>> getResult(K key, ObservationCollection<T> dataIn) {
        TimeSeries<T> dataTs = dataIn.toTimeSeriesStream();
        TSBuilder<Segment<T>> tsBuilder = Observations.<Segment<T>>newBuilder();
        // -1 marks "no window was cut short in this batch"; it is replaced below either by the
        // tick just before an incomplete window or by a default from the batch's last tick.
        flushPointMap.put(key, -1L);
        // The first batch for a key is scanned whole; later batches only from strictly after the
        // last emitted anchor, so no anchor yields two segments.
        ObservationCollection<T> toProcess = !lastProcessedMap.containsKey(key) ?
                dataIn : dataIn.tailSet(lastProcessedMap.get(key), false);
        for(Observation<T> o1 : toProcess) {
            if(!anchorOp.evaluate(o1.getValue()))
                continue;
            ObservationCollection<T> window = dataTs.getValues(o1.getTimeTick() - leftDelta, o1.getTimeTick() + rightDelta);
            // A window whose right edge lies past the newest data is incomplete, so scanning stops
            // and the flush point is set just before the window's left edge. Example: anchor at
            // 100, leftDelta 5, rightDelta 10, last tick 105; 105 < 110, so the flush point
            // becomes 94 and the anchor is retried on the next batch.
            if(dataIn.last().getTimeTick() < (o1.getTimeTick() + rightDelta)) {
                // (o1.getTimeTick() + rightDelta) : last index of the interval
                // setting flush upto this point - 1, as is it accessed again in the next iteration
                flushPointMap.replace(key, o1.getTimeTick() - leftDelta - 1);
                break;
            }
            if(lastProcessedMap.containsKey(key))
                lastProcessedMap.replace(key, o1.getTimeTick());
            else
                lastProcessedMap.put(key, o1.getTimeTick());
            tsBuilder.add(new Observation<>(
                    o1.getTimeTick(), Segment.fromSeries(o1.getTimeTick() - leftDelta, o1.getTimeTick() + rightDelta, window)
            ));
        }
        ObservationCollection<Segment<T>> segments = tsBuilder.result(dataIn.getTRS());
        // Returning here leaves the flush point at -1 for this key.
        if(segments.isEmpty())
            return Optional.empty();
        // When every anchor found a full window, the flush point defaults to the last tick minus
        // leftDelta, e.g. last tick 200 with leftDelta 5 gives 195.
        if(flushPointMap.get(key) == -1)
            flushPointMap.replace(key, (dataIn.last().getTimeTick() - leftDelta));
        return Optional.of(segments);
    }

    @Override
    protected void flush(){
        this.prevStream.flush(flushPointMap);
    }
}
