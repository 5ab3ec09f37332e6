package com.ibm.research.time_series.ml.sequence_mining.functions;

import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSet;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSetSequence;

import java.io.IOException;
import java.io.Serializable;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * Finds a sequence of item sets in a series of item sets. A model stores its matcher in JSON as
 * one Java-serialised, base64 field ("sequence-matcher").
 */
public interface SequenceMatcher<T> extends Serializable {

    /** @return the observations of the series that make up the match, or null when it does not match */
    ObservationCollection<ItemSet<T>> matches(ItemSetSequence<T> sequence, ObservationCollection<ItemSet<T>> series);

    default void writeJson(JsonGenerator jsonGen) throws IOException {
        jsonGen.writeBinaryField("sequence-matcher", ItemSet.serialize(this));
    }

    @SuppressWarnings("unchecked")
    static <T> SequenceMatcher<T> fromJson(JsonNode jsonNode) throws IOException, ClassNotFoundException {
        return (SequenceMatcher<T>) ItemSet.deserialize(jsonNode.get("sequence-matcher").getBinaryValue());
    }
}
