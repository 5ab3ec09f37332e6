/*
 * Stores, for one sub-sequence, the series counts and normalized match frequencies on the left and
 * right sides, an optional per-gap statistics list and optional prefix lifts, and derives coverage
 * and lift from the frequencies. The public constructor turns a right-side match count into a
 * frequency. The private constructor stores a frequency directly; fromJson uses it so that a JSON
 * round trip keeps the stored right frequency instead of recomputing it. writeJson writes flat
 * fields into an object the caller opens and closes, and instances sort by lift.
 */
package com.ibm.research.time_series.ml.sequence_mining.containers;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * How a sub-sequence mined on the left series occurs on the left and on the right: the numbers of
 * series, the share of series it matches on each side (coverage), their ratio (lift), the gaps
 * between its item sets and, optionally, the lift of each of its prefixes. Ordered by lift.
 */
public class DiscriminatorySubSequenceStatistics implements JsonIO, Serializable, Comparable<DiscriminatorySubSequenceStatistics> {
    private static final long serialVersionUID = 2877047880453315406L;
    public final long originalSizeLeft;
    public final long originalSizeRight;
    public final double binaryMatchNormalizedFrequencyLeft;
    public final double binaryMatchNormalizedFrequencyRight;
    /**
     * One entry per gap between consecutive item sets of the sub-sequence, or null when not
     * computed; null omits the JSON field.
     */
    public final List<InterArrivalStatistics> interArrivalStatistics;
    /**
     * Null also omits the "lifts" field; fromJson turns an absent field back into null, not into
     * an empty list.
     */
    public final List<Double> lifts;

    /**
     * @param binaryMatchCountRight number of right series the sub-sequence matches (null: none)
     * @param lifts lift per prefix length, or null when not computed
     */
    public DiscriminatorySubSequenceStatistics(long originalSizeLeft, long originalSizeRight,
                                               double binaryMatchNormalizedFrequencyLeft, Long binaryMatchCountRight,
                                               List<InterArrivalStatistics> interArrivalStatistics, List<Double> lifts) {
        // Derives the right frequency: 3 matches over 12 right series gives 3 * 1.0 / 12 = 0.25,
        // where multiplying by 1.0 forces double division (long division would give 0). A null
        // count gives 0.0. A count over zero right series gives Infinity, or NaN when the count is
        // also 0.
        this(originalSizeLeft, originalSizeRight, binaryMatchNormalizedFrequencyLeft,
                binaryMatchCountRight == null ? 0.0 : binaryMatchCountRight * 1.0 / originalSizeRight,
                interArrivalStatistics, lifts);
    }

    /**
     * Takes the right frequency as is, with no count to divide.
     */
    private DiscriminatorySubSequenceStatistics(long originalSizeLeft, long originalSizeRight,
                                                double binaryMatchNormalizedFrequencyLeft, double binaryMatchNormalizedFrequencyRight,
                                                List<InterArrivalStatistics> interArrivalStatistics, List<Double> lifts) {
        this.originalSizeLeft = originalSizeLeft;
        this.originalSizeRight = originalSizeRight;
        this.binaryMatchNormalizedFrequencyLeft = binaryMatchNormalizedFrequencyLeft;
        this.binaryMatchNormalizedFrequencyRight = binaryMatchNormalizedFrequencyRight;
        this.interArrivalStatistics = interArrivalStatistics;
        this.lifts = lifts;
    }

    public double coverageLeft() {
        return binaryMatchNormalizedFrequencyLeft;
    }

    public double coverageRight() {
        return binaryMatchNormalizedFrequencyRight;
    }

    /** @return left coverage over right coverage (Infinity when it never matches on the right) */
    public double lift() {
        // When both coverages are 0, the result is 0.0 / 0.0 = NaN; a finite example is 0.5 / 0.25
        // = 2.0.
        return coverageLeft() / coverageRight();
    }

    @Override
    public int compareTo(DiscriminatorySubSequenceStatistics other) {
        // Ascending by lift using Double.compare, which places Infinity above every finite lift
        // and NaN above Infinity, so sorting stays a total order even with those values.
        return Double.compare(lift(), other.lift());
    }

    @Override
    public void writeJson(JsonGenerator jsonGen) throws IOException {
        // No writeStartObject here: the fields go into an object the caller has already opened,
        // and the caller must also close it.
        jsonGen.writeNumberField("original-size-left", originalSizeLeft);
        jsonGen.writeNumberField("original-size-right", originalSizeRight);
        jsonGen.writeNumberField("binary-match-norm-frequency-left", binaryMatchNormalizedFrequencyLeft);
        jsonGen.writeNumberField("binary-match-norm-frequency-right", binaryMatchNormalizedFrequencyRight);
        // A null list writes no field at all, while an empty list writes an empty array and reads
        // back as an empty list, so null and empty stay distinct across a round trip.
        if (interArrivalStatistics != null) {
            jsonGen.writeFieldName("inter-arrival-statistics");
            jsonGen.writeStartArray();
            for (InterArrivalStatistics ias : interArrivalStatistics) {
                // Each element opens and closes its own object, so it can stand as an array entry.
                ias.writeJson(jsonGen);
            }
            jsonGen.writeEndArray();
        }
        if (lifts != null) {
            jsonGen.writeFieldName("lifts");
            jsonGen.writeStartArray();
            for (Double lift : lifts) {
                // Each Double is unboxed here, so a null entry in lifts throws a
                // NullPointerException.
                jsonGen.writeNumber(lift);
            }
            jsonGen.writeEndArray();
        }
    }

    public static DiscriminatorySubSequenceStatistics fromJson(JsonNode jsonNode) {
        List<InterArrivalStatistics> ias = null;
        // Uses has rather than get, so an absent key leaves the list null, matching the null case
        // in writeJson.
        if (jsonNode.has("inter-arrival-statistics")) {
            ias = new ArrayList<>();
            for (JsonNode node : jsonNode.get("inter-arrival-statistics")) {
                ias.add(InterArrivalStatistics.fromJson(node));
            }
        }
        List<Double> lifts = null;
        if (jsonNode.has("lifts")) {
            lifts = new ArrayList<>();
            for (JsonNode node : jsonNode.get("lifts")) {
                lifts.add(node.asDouble());
            }
        }
        // Goes through the private constructor so the stored right frequency is restored exactly;
        // all four scalar keys must be present, or get returns null and the call on it throws a
        // NullPointerException.
        return new DiscriminatorySubSequenceStatistics(jsonNode.get("original-size-left").asLong(),
                jsonNode.get("original-size-right").asLong(),
                jsonNode.get("binary-match-norm-frequency-left").asDouble(),
                jsonNode.get("binary-match-norm-frequency-right").asDouble(), ias, lifts);
    }

    @Override
    public String toString() {
        // Multi-line text that includes the derived coverage and lift, so printing an object whose
        // right coverage is 0 shows Infinity or NaN for the lift.
        return "original-size-left=" + originalSizeLeft + "\noriginal-size-right=" + originalSizeRight
                + "\ncoverage-left=" + coverageLeft() + "\ncoverage-right=" + coverageRight()
                + "\nlift=" + lift() + "\ninter-arrival-statistics=" + interArrivalStatistics
                + "\nlifts=" + lifts;
    }
}
