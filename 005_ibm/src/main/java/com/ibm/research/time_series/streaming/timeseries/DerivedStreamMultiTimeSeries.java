/*
 * Base for streams computed from one upstream stream. peekAndCompute pulls the upstream's next
 * batch, asks the subclass getResult for each key, and appends what it returns to the inherited
 * result map. Keys whose collections are non-empty are passed to every data dump, then the
 * subclass's flush runs, and the map is returned as a one-element list. Whether the reader is
 * finished and whether the stream is finite are both answered by the upstream stream.
 */
package com.ibm.research.time_series.streaming.timeseries;

import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.TRS;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

abstract class DerivedStreamMultiTimeSeries<K, IN, OUT> extends StreamMultiTimeSeries<K, OUT> {

    StreamMultiTimeSeries<K, IN> prevStream;

    DerivedStreamMultiTimeSeries(StreamMultiTimeSeries<K, IN> prevStream, TRS trs) {
        super(trs);
        this.prevStream = prevStream;
    }

    @Override
    protected boolean readerIsFinished() {
        return this.prevStream.readerIsFinished();
    }

    @Override
    protected boolean isFinite() {
        return this.prevStream.isFinite();
    }

    @Override
    protected List<Optional<Map<K, ObservationCollection<OUT>>>> peekAndCompute() {
        // Only the first element of the upstream list is used.
        Optional<Map<K, ObservationCollection<IN>>> optStreamData = this.prevStream.peekAndCompute().get(0);
        if (optStreamData.isPresent()) {
            Map<K, ObservationCollection<IN>> streamData = optStreamData.get();
            Set<Map.Entry<K, ObservationCollection<IN>>> entries = streamData.entrySet();
            for (Map.Entry<K, ObservationCollection<IN>> entry : entries) {
                Optional<ObservationCollection<OUT>> optResult = getResult(entry.getKey(), entry.getValue());
                if(optResult.isPresent()) {
                    // Outputs are appended to the collection already held in result for the key,
                    // or a new mutable collection is created for it.
                    if(result.containsKey(entry.getKey())) {
                        result.get(entry.getKey()).addAll(optResult.get().toCollection());
                    }
                    else {
                        MutableObservationCollection<OUT> toAdd = new MutableObservationCollection<>();
                        toAdd.addAll(optResult.get().toCollection());
                        result.put(entry.getKey(), toAdd);
                    }
                }
            }

            // Keys whose collections are empty are dropped; if none remain, nothing is dumped or
            // flushed and an empty result is returned.
            Map<K, ObservationCollection<OUT>> collect = result.entrySet().stream()
                    .filter(x -> !x.getValue().isEmpty())
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

            if(collect.isEmpty())
                return Collections.singletonList(Optional.empty());

            dataDumps.forEach(x -> x.dump(collect));
            // flush runs after the dumps, so subclasses report their flush points only for batches
            // that produced output.
            flush();
            return Collections.singletonList(Optional.of(collect));
        }

        return Collections.singletonList(Optional.empty());
    }

    /**
     * Implementations return empty when a key has nothing to emit for this batch.
     */
    protected abstract Optional<ObservationCollection<OUT>> getResult(K key, ObservationCollection<IN> dataIn);
    protected abstract void flush();
}
