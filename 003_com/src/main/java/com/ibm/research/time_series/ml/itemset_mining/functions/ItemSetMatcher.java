package com.ibm.research.time_series.ml.itemset_mining.functions;

import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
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
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(this);
        }
        jsonGen.writeBinaryField("item-set-matcher", bytes.toByteArray());
    }

    @SuppressWarnings("unchecked")
    static <T> ItemSetMatcher<T> fromJson(JsonNode jsonNode) throws IOException, ClassNotFoundException {
        byte[] bytes = jsonNode.get("item-set-matcher").getBinaryValue();
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return (ItemSetMatcher<T>) in.readObject();
        }
    }
}
