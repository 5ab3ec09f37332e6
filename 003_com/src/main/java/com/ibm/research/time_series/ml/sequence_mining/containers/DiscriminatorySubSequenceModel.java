/*
 * Holds a mined set of discriminatory subsequences together with the matcher, minimum support,
 * creation time, metadata text and optional subsequence peaks, and moves that whole state to and
 * from a JSON document. save writes the subsequences sorted by their statistics, highest first,
 * then the matcher's fields, the scalar fields and, if present, the peaks; load reads the same
 * keys back by name into a new instance. score reuses the stored matcher against a series of item
 * sets. A model without peaks carries null rather than an empty list, and that null survives a
 * save and load round trip.
 */
package com.ibm.research.time_series.ml.sequence_mining.containers;

import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.ml.sequence_mining.functions.SequenceMatcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.util.DefaultPrettyPrinter;

public class DiscriminatorySubSequenceModel<T> implements Serializable {
    private static final Logger logger = Logger.getLogger(DiscriminatorySubSequenceModel.class);

    private static final long serialVersionUID = -5928582538823711293L;

    public List<DiscriminatorySubSequence<T>> discriminatorySubSequences() {
        return discriminatorySubSequences;
    }

    public SequenceMatcher<T> sequenceMatcher() {
        return sequenceMatcher;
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

    public List<SubSequencePeak<T>> peaks() {
        return peaks;
    }

    /**
     * Stored exactly as passed to the constructor, not copied; save sorts a separate list, so this
     * order never changes here.
     */
    public final List<DiscriminatorySubSequence<T>> discriminatorySubSequences;

    public final SequenceMatcher<T> sequenceMatcher;

    public final double minSupport;

    public final LocalDateTime creationDate;

    public final String metadata;

    /**
     * Null only when the model was built with null or loaded from JSON with no sub-sequence-peaks
     * key.
     */
    public final List<SubSequencePeak<T>> peaks;

    @Override
    public String toString() {
        // Each part is joined with newlines, so the text is the matcher line, then one line per
        // peak or the fallback message, then one line per subsequence.
        String peaksList = peaks != null ? peaks.stream().map(SubSequencePeak::toString).collect(Collectors.joining("\n")) : "peaks not supported by this model";
        String dssList = discriminatorySubSequences.stream().map(DiscriminatorySubSequence::toString).collect(Collectors.joining("\n"));
        return sequenceMatcher.toString() + "\n" + peaksList + "\n" + dssList;
    }

    /**
     * Rethrows IOException or ClassNotFoundException unchecked. A missing
     * required key makes get return null, so the call after it throws. Subsequences and
     * peaks keep their file order.
     */
    public static <T> DiscriminatorySubSequenceModel<T> load(InputStream inputStream) {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            JsonNode jsonNode = objectMapper.readTree(inputStream);

            // The matcher is parsed from the root node because save lets the matcher write its
            // fields straight into the top-level object, not under a key of its own.
            SequenceMatcher<T> matcher = SequenceMatcher.fromJson(jsonNode);
            LocalDateTime creationDate = LocalDateTime.parse(jsonNode.get("creation-date").asText());
            double minSupport = jsonNode.get("min-support").asDouble();
            String metadata = jsonNode.get("metadata").asText();
            JsonNode fssNode = jsonNode.get("frequent-subsequences");
            List<DiscriminatorySubSequence<T>> discriminatorySubSequences = new ArrayList<DiscriminatorySubSequence<T>>();
            for (int i = 0; i < fssNode.size(); i++) {
                JsonNode seqObj = fssNode.get(i);
                DiscriminatorySubSequence<T> dss = DiscriminatorySubSequence.fromJson(seqObj);
                discriminatorySubSequences.add(dss);
            }

            List<SubSequencePeak<T>> peaks = new ArrayList<SubSequencePeak<T>>();
            // A missing key gives null peaks, while an empty array in the file gives an empty
            // list, so the two cases stay distinct.
            if (jsonNode.has("sub-sequence-peaks")) {
                JsonNode peaksNode = jsonNode.get("sub-sequence-peaks");
                for (int i = 0; i < peaksNode.size(); i++) {
                    JsonNode peakNode = peaksNode.get(i);
                    SubSequencePeak<T> peak = SubSequencePeak.fromJson(peakNode);
                    peaks.add(peak);
                }
            } else {
                peaks = null;
                logger.warn("This model did not contain SubSequencePeaks, so therefore will not support that functionality");
            }

            return new DiscriminatorySubSequenceModel<T>(discriminatorySubSequences, peaks, matcher, minSupport, creationDate, metadata);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public DiscriminatorySubSequenceModel(List<DiscriminatorySubSequence<T>> discriminatorySubSequences,
            List<SubSequencePeak<T>> subSequencePeaks,
            SequenceMatcher<T> sequenceMatcher,
            double minSupport,
            LocalDateTime creationDate,
            String metadata) {

        this.discriminatorySubSequences = discriminatorySubSequences;
        this.peaks = subSequencePeaks;
        this.sequenceMatcher = sequenceMatcher;
        this.minSupport = minSupport;
        this.creationDate = creationDate;
        this.metadata = metadata;
    }

    /**
     * Keeps only the subsequences whose lift is at least threshold and returns the share of them
     * that the matcher finds in series. For example, 4 kept and 3 matched gives 0.75. If none pass
     * the filter, 0.0 / 0 gives NaN.
     */
    public double score(ObservationCollection<ItemSet<T>> series, double threshold) {
        /** apply all frequent subsequences to the series, count how many match. Return a score between 0.0 and 1.0 for how many frequent sub
         ** sequences we found.
         **/


        List<DiscriminatorySubSequence<T>> filtered = this.discriminatorySubSequences.stream().filter(
                (DiscriminatorySubSequence<T> dss) -> (dss.statistics.lift() >= threshold  )).collect(Collectors.toList());

        int countMatches = 0;
        for (DiscriminatorySubSequence<T> dss : filtered) {
            // The loop treats any non-null result as a match and ignores what was matched.
            ObservationCollection<ItemSet<T>> match = this.sequenceMatcher.matches(dss.sequence, series);
            if (match != null) {
                countMatches++;
            }
        }

        return (countMatches * 1.0) / filtered.size();
    }

    public void save(OutputStream outputStream) {

        JsonFactory jsonFactory = new JsonFactory();

        // Sorts ascending by the natural order of the statistics objects, which must therefore be
        // comparable, and the reverse below puts the highest first. Because load keeps file order,
        // a reloaded model lists its subsequences in this descending order.
        List<DiscriminatorySubSequence<T>> sortedDSS = this.discriminatorySubSequences.stream().sorted(Comparator.comparing( x -> x.statistics )).collect(Collectors.toList());
        Collections.reverse(sortedDSS);
        
        JsonGenerator jsonGen = null;
        try {
            // Output is UTF-8, and the pretty printer adds line breaks and indentation only; load
            // reads the content the same way either way.
            jsonGen = jsonFactory.createJsonGenerator(outputStream, JsonEncoding.UTF8);
            jsonGen.setPrettyPrinter(new DefaultPrettyPrinter());
            jsonGen.writeStartObject();

            jsonGen.writeFieldName("frequent-subsequences");
            jsonGen.writeStartArray();

            for (DiscriminatorySubSequence<T> dss : sortedDSS) {
                dss.writeJson(jsonGen);
            }

            jsonGen.writeEndArray();

            // Keys are written after the array, and load finds every key by name, so this order
            // does not affect reading.
            this.sequenceMatcher.writeJson(jsonGen);
            jsonGen.writeStringField("creation-date", creationDate.toString());
            jsonGen.writeNumberField("min-support", minSupport);
            jsonGen.writeStringField("metadata", metadata);

            // When peaks is null the key is left out, which load turns back into null peaks.
            if (this.peaks != null) {
                /* write them out, otherwise this will be ignored */
                jsonGen.writeFieldName("sub-sequence-peaks");
                jsonGen.writeStartArray();

                for (SubSequencePeak<T> peak : peaks) {
                    peak.writeJson(jsonGen);
                }

                jsonGen.writeEndArray();
            }

            jsonGen.writeEndObject();
            // On IOException the generator is closed below and the error is rethrown unchecked.
            // Under Jackson's default settings, closing also closes
            // outputStream.
            jsonGen.close();
        } catch (IOException e) {
            if (jsonGen != null) {
                try {
                    jsonGen.close();
                } catch (IOException suppressed) {
                    e.addSuppressed(suppressed);
                }
            }
            throw new UncheckedIOException(e);
        }
    }
}
