/*
 * Holds a list of discriminatory item sets together with the matcher used to test them against a
 * series, plus the minimum support, a creation time and free-text metadata. Item sets can be
 * looked up by ID, and score reports what share of the high-lift ones match a given series. save
 * writes the whole model as one pretty-printed JSON object, and load rebuilds it from that form by
 * reading fields by name. toString gives a nested text view of every item set.
 */
package com.ibm.research.time_series.ml.itemset_mining.containers;

import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.ml.itemset_mining.functions.ItemSetMatcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.util.DefaultPrettyPrinter;

public class DiscriminatoryItemSetModel<T>
        implements Serializable {

    private static final long serialVersionUID = -2858566945355582533L;
    /**
     * The list is stored by reference, so later changes made by the caller show up in get, score,
     * save and toString.
     */
    public final List<DiscriminatoryItemSet<T>> discriminatoryItemSets;
    public final ItemSetMatcher<T> itemSetMatcher;
    public final double minSupport;
    public final LocalDateTime creationDate;
    public final String metadata;

    public List<DiscriminatoryItemSet<T>> discriminatoryItemSets() {
        return discriminatoryItemSets;
    }

    public ItemSetMatcher<T> itemSetMatcher() {
        return itemSetMatcher;
    }

    public double minSupport() {
        return minSupport;
    }

    public LocalDateTime creationDate() {
        return creationDate;
    }

    public String metadata() {
        return metadata;
    }


    public DiscriminatoryItemSetModel(List<DiscriminatoryItemSet<T>> discriminatoryItemSets, ItemSetMatcher<T> itemSetMatcher, double minSupport, LocalDateTime creationDate, String metadata) {
        this.discriminatoryItemSets = discriminatoryItemSets;
        this.itemSetMatcher = itemSetMatcher;
        this.minSupport = minSupport;
        this.creationDate = creationDate;
        this.metadata = metadata;
    }

    /**
     * Linear scan in list order: with duplicate IDs the first one wins, and an unknown ID gives an
     * empty Optional rather than null.
     */
    public Optional<DiscriminatoryItemSet<T>> get(long itemSetID){
        DiscriminatoryItemSet<T> result = null;
        for (DiscriminatoryItemSet<T> dis : discriminatoryItemSets) {
            if (dis.itemSetID == itemSetID) {
                result = dis;
                break;
            }
        }
        return result == null ? Optional.empty() : Optional.of(result);
    }

    /**
     * Score a series by the fraction of item sets, among those with at least the given lift, that match it.
     *
     * @param series the series to score.
     * @param liftMin minimal lift of the item sets to consider.
     * @return score.
     */
    public double score(ObservationCollection<T> series, final double liftMin) {
        // score the sequence
        final List<DiscriminatoryItemSet<T>> filtered = discriminatoryItemSets
                .stream()
                .filter(dis -> dis.statistics.lift() >= liftMin)
                .collect(Collectors.toList());

        // Item sets whose lift is below liftMin were dropped above; among the rest, a match is any
        // non-null result from the matcher, and what that result holds is not used here.
        int countMatches = 0;
        for(DiscriminatoryItemSet<T> dis: filtered){
            if (itemSetMatcher.matches(dis.itemSet, series) != null) {
                ++countMatches;
            }
        }

        // Fraction of filtered item sets that match: with 3 item sets passing the lift filter and
        // 2 of them matching, 2 * 1.0 / 3 gives about 0.667. If none pass, the division is done in
        // double, so 0.0 / 0 gives NaN rather than throwing.
        return countMatches * 1.0 / filtered.size();

    }

    /**
     * Reads the whole stream as UTF-8 text before parsing, and leaves the stream open. If reading,
     * parsing or class lookup fails, it throws an unchecked exception wrapping the cause.
     */
    public static <T> DiscriminatoryItemSetModel<T> load(InputStream inputStream) {
        try {
            String jsonString = IOUtils.toString(inputStream, "UTF-8");

            ObjectMapper objectMapper = new ObjectMapper();
            JsonNode jsonNode = objectMapper.readTree(jsonString);

            // The matcher reads its own fields from the top-level node, which fits how save has it
            // write into the same object after the item-set array.
            ItemSetMatcher<T> matcher = ItemSetMatcher.fromJson(jsonNode);
            // creation-date must be in the ISO form that LocalDateTime.toString produces in save;
            // a missing field makes get return null, and the next call then throws a
            // NullPointerException that is not caught here.
            LocalDateTime creationDate = LocalDateTime.parse(jsonNode.get("creation-date").asText());
            double minSupport = jsonNode.get("min-support").asDouble();
            String metadata = jsonNode.get("metadata").asText();

            List<DiscriminatoryItemSet<T>> discItemSets = new ArrayList<>();
            JsonNode itemSetsNode = jsonNode.get("discriminatory-item-sets");
            // Array order is kept, so get and toString see the item sets in the order they were
            // saved.
            for (int i = 0; i < itemSetsNode.size(); ++i) {
                discItemSets.add(DiscriminatoryItemSet.fromJson(itemSetsNode.get(i)));
            }

            return new DiscriminatoryItemSetModel<T>(discItemSets, matcher, minSupport, creationDate, metadata);

        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes one JSON object in the shape load expects: min-support, creation-date, metadata, the
     * item-set array, then the matcher's own fields. I/O errors are rethrown as an unchecked
     * exception.
     */
    public void save(OutputStream outputStream) {
        JsonFactory jsonFactory = new JsonFactory();
        try {
            // The generator writes straight to the caller's stream in UTF-8, which matches the
            // encoding load reads with.
            JsonGenerator jsonGen = jsonFactory.createJsonGenerator(outputStream, JsonEncoding.UTF8);
            jsonGen.setPrettyPrinter(new DefaultPrettyPrinter());

            jsonGen.writeStartObject();
            jsonGen.writeNumberField("min-support", minSupport);
            // LocalDateTime.toString gives the ISO text that LocalDateTime.parse in load reads
            // back.
            jsonGen.writeStringField("creation-date", creationDate.toString());
            jsonGen.writeStringField("metadata", metadata);
            jsonGen.writeFieldName("discriminatory-item-sets");
            jsonGen.writeStartArray();
            for(DiscriminatoryItemSet<T> dis: discriminatoryItemSets){
                dis.writeJson(jsonGen);
            }
            jsonGen.writeEndArray();
            // Written after the array but inside the same object; load finds the matcher's fields
            // by name, so their position does not matter.
            itemSetMatcher.writeJson(jsonGen);

            jsonGen.writeEndObject();
            // Closing flushes buffered output; by default Jackson's generator also closes the
            // target stream, so the stream should not be reused after save.
            jsonGen.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public String toString() {
        // An empty model prints None in place of the parenthesized list.
        String disList = "None";
        if (!discriminatoryItemSets.isEmpty()) {
            // Each item set is rendered with the same fields as DiscriminatoryItemSet.toString but
            // indented two tabs deeper, and the entries are joined by newlines.
            disList = "(\n" + discriminatoryItemSets
                    .stream()
                    .map(dis -> "		discriminatory-item-set(\n" +
                            "			item-set-id=" + dis.itemSetID + "\n" +
                            "			statistics=discriminatory-item-set-statistics(\n" +
                            "				duration-statistics=duration-statistics(\n" +
                            "					min=" + dis.statistics.durationStatistics.min + "\n" +
                            "					max=" + dis.statistics.durationStatistics.max + "\n" +
                            "					sum=" + dis.statistics.durationStatistics.sum + "\n" +
                            "					avg=" + dis.statistics.durationStatistics.average + "\n" +
                            "					variance=" + dis.statistics.durationStatistics.variance + "\n" +
                            "					sd=" + dis.statistics.durationStatistics.sd + "\n" +
                            "					min-lead-time=" + dis.statistics.durationStatistics.minLeadTime + "\n" +
                            "					max-lead-time=" + dis.statistics.durationStatistics.maxLeadTime + "\n" +
                            "					sum-lead-time=" + dis.statistics.durationStatistics.sumLeadTime + "\n" +
                            "					avg-lead-time=" + dis.statistics.durationStatistics.averageLeadTime + "\n" +
                            "					variance-lead-time=" + dis.statistics.durationStatistics.varianceLeadTime + "\n" +
                            "					sd-lead-time=" + dis.statistics.durationStatistics.sdLeadTime + "\n" +
                            "					min-end-time=" + dis.statistics.durationStatistics.minEndTime + "\n" +
                            "					max-end-time=" + dis.statistics.durationStatistics.maxEndTime + "\n" +
                            "					sum-end-time=" + dis.statistics.durationStatistics.sumEndTime + "\n" +
                            "					avg-end-time=" + dis.statistics.durationStatistics.averageEndTime + "\n" +
                            "					variance-end-time=" + dis.statistics.durationStatistics.varianceEndTime + "\n" +
                            "					sd-end-time=" + dis.statistics.durationStatistics.sdEndTime + "\n" +
                            "				)\n" +
                            "				original-size-left=" + dis.statistics.originalSizeLeft + "\n" +
                            "				original-size-right=" + dis.statistics.originalSizeRight + "\n" +
                            "				binary-match-norm-frequency-left=" + dis.statistics.binaryMatchNormalizedFrequencyLeft + "\n" +
                            "				binary-match-norm-frequency-right=" + dis.statistics.binaryMatchNormalizedFrequencyRight + "\n" +
                            "				coverage-left=" + dis.statistics.coverageLeft() + "\n" +
                            "				coverage-right=" + dis.statistics.coverageRight() + "\n" +
                            "				lift=" + dis.statistics.lift() +
                            "\n" +
                            "			)" +
                            "\n" +
                            "			item-set=" + dis.itemSet.toString() +
                            "\n" +
                            "		)" +
                            "")
                    .collect(Collectors.joining("\n")) + "\n	)";
        }
        // The matcher's own toString comes first, followed by the item-set list or None.
        return "discriminatory-sub-sequence-model(" +
                "\n	matcher=" + itemSetMatcher.toString() +
                "\n	item-sets=" + disList +
                "\n)";

    }
}
