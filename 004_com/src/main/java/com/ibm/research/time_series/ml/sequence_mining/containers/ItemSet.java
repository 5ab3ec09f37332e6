package com.ibm.research.time_series.ml.sequence_mining.containers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * An unordered group of items seen at one time tick. Two item sets are equal when they hold the
 * same items in any order (mining sorts the items of a set), so they can key maps and group
 * sequences. In JSON the items are
 * written as one Java-serialised, base64 field ("item-set"), because T is any serialisable type.
 */
public class ItemSet<T> extends AbstractCollection<T> implements JsonIO, Serializable {
    private static final long serialVersionUID = 3471260953853407671L;
    public final List<T> itemSet;

    public ItemSet(List<T> itemSet) {
        this.itemSet = new ArrayList<>(itemSet);
    }

    public List<T> itemSet() {
        return itemSet;
    }

    public T get(int index) {
        return itemSet.get(index);
    }

    @Override
    public Iterator<T> iterator() {
        return itemSet.iterator();
    }

    @Override
    public int size() {
        return itemSet.size();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemSet && new HashSet<>(itemSet).equals(new HashSet<>(((ItemSet<?>) o).itemSet));
    }

    @Override
    public int hashCode() {
        return new HashSet<>(itemSet).hashCode();
    }

    @Override
    public String toString() {
        return "{" + String.join(",", (Iterable<String>) itemSet.stream().map(String::valueOf)::iterator) + "}";
    }

    @Override
    public void writeJson(JsonGenerator jsonGen) throws IOException {
        jsonGen.writeBinaryField("item-set", serialize((Serializable) itemSet));
    }

    @SuppressWarnings("unchecked")
    public static <T> ItemSet<T> fromJson(JsonNode jsonNode) throws IOException, ClassNotFoundException {
        return new ItemSet<>((List<T>) deserialize(jsonNode.get("item-set").getBinaryValue()));
    }

    /** Java serialisation of a value, for the binary JSON fields of the mining containers and matchers. */
    public static byte[] serialize(Serializable value) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        }
        return bytes.toByteArray();
    }

    public static Object deserialize(byte[] bytes) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        }
    }
}
