/*
 * Represents an ordered list of ItemSet objects used as a sequence pattern. Equality and hashing
 * delegate to the list, so the order of the item sets matters, while order inside each ItemSet
 * does not. The list is kept as given, not copied, so changing it after the sequence is used as a
 * map key changes its hash. JSON holds the whole list as one Java-serialised binary field, written
 * as a flat field inside an object the caller opens.
 */
package com.ibm.research.time_series.ml.sequence_mining.containers;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * An ordered list of item sets, e.g. [{a},{b,c}]. In JSON the list is one Java-serialised,
 * base64 field ("sequence").
 */
public class ItemSetSequence<T> implements JsonIO, Serializable {
    private static final long serialVersionUID = -2601180402906347232L;
    public final List<ItemSet<T>> itemsets;

    public ItemSetSequence(List<ItemSet<T>> itemsets) {
        this.itemsets = itemsets;
    }

    public List<ItemSet<T>> itemsets() {
        return itemsets;
    }

    @Override
    public boolean equals(Object o) {
        // Example: [{a},{b,c}] equals [{a},{c,b}], because ItemSet compares as a set, but does not
        // equal [{b,c},{a}].
        return o instanceof ItemSetSequence && itemsets.equals(((ItemSetSequence<?>) o).itemsets);
    }

    @Override
    public int hashCode() {
        return itemsets.hashCode();
    }

    @Override
    public String toString() {
        return itemsets.stream().map(ItemSet::toString).collect(Collectors.joining(",", "[", "]"));
    }

    @Override
    public void writeJson(JsonGenerator jsonGen) throws IOException {
        // Copies into an ArrayList so the serialised object is always a Serializable ArrayList,
        // whatever List type the field holds; the items inside each ItemSet must still be
        // Serializable, or an exception is thrown.
        jsonGen.writeBinaryField("sequence", ItemSet.serialize(new ArrayList<>(itemsets)));
    }

    @SuppressWarnings("unchecked")
    public static <T> ItemSetSequence<T> fromJson(JsonNode jsonNode) throws IOException, ClassNotFoundException {
        // The unchecked cast cannot verify the item type, so a wrong type only fails later, when
        // an item is used; a class missing from the classpath throws ClassNotFoundException.
        return new ItemSetSequence<>((List<ItemSet<T>>) ItemSet.deserialize(jsonNode.get("sequence").getBinaryValue()));
    }
}
