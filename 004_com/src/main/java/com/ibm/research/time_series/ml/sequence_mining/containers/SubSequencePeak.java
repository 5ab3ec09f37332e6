/*
 * Pairs a short ItemSetSequence with an occurrence count. Its JSON form is one self-contained
 * object holding "num-occurrences" beside the sequence's binary "sequence" field, and fromJson
 * reads both back from that one object.
 */
package com.ibm.research.time_series.ml.sequence_mining.containers;

import java.io.IOException;
import java.io.Serializable;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * A short run of item sets around a peak of the prefix lifts, with the number of mined
 * sub-sequences that gave it.
 */
public class SubSequencePeak<T> implements JsonIO, Serializable {
    private static final long serialVersionUID = 1957017733396806270L;
    public final ItemSetSequence<T> peakSequence;
    public final int numOccurrences;

    public SubSequencePeak(ItemSetSequence<T> peakSequence, int numOccurrences) {
        this.peakSequence = peakSequence;
        this.numOccurrences = numOccurrences;
    }

    @Override
    public void writeJson(JsonGenerator jsonGen) throws IOException {
        // Unlike the statistics classes, it opens and closes its own object, so it can be written
        // directly as an array element.
        jsonGen.writeStartObject();
        jsonGen.writeNumberField("num-occurrences", numOccurrences);
        peakSequence.writeJson(jsonGen);
        jsonGen.writeEndObject();
    }

    public static <T> SubSequencePeak<T> fromJson(JsonNode jsonNode) throws IOException, ClassNotFoundException {
        // The same node is passed to ItemSetSequence.fromJson because the "sequence" field sits
        // flat beside "num-occurrences"; the explicit type argument carries T through the static
        // call.
        return new SubSequencePeak<>(ItemSetSequence.<T>fromJson(jsonNode), jsonNode.get("num-occurrences").asInt());
    }
}
