package com.ibm.research.time_series.ml.itemset_mining.functions;

import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSet;

import java.io.IOException;
import java.io.Serializable;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * Finds the items of an item set in a series of items. A model stores its matcher in JSON as one
 * Java-serialised, base64 field ("item-set-matcher").
 */
public interface ItemSetMatcher<T> extends Serializable {

    /** @return the observations of the series that make up the match, or null when it does not match */
    ObservationCollection<T> matches(ItemSet<T> itemSet, ObservationCollection<T> series);

    default void writeJson(JsonGenerator jsonGen) throws IOException {
        jsonGen.writeBinaryField("item-set-matcher", ItemSet.serialize(this));
    }

    @SuppressWarnings("unchecked")
    static <T> ItemSetMatcher<T> fromJson(JsonNode jsonNode) throws IOException, ClassNotFoundException {
        return (ItemSetMatcher<T>) ItemSet.deserialize(jsonNode.get("item-set-matcher").getBinaryValue());
    }
}
