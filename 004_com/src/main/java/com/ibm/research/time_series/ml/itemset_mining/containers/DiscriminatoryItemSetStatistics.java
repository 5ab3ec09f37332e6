/*
 * Holds fixed numbers describing how one item set occurs across a left and a right group of
 * series, and moves them to and from JSON. writeJson first lets DurationStatistics write its own
 * nested "duration-statistics" object and then adds four flat number fields, so the caller must
 * already have a JSON object open and must close it afterwards. fromJson reads the same keys back
 * from that same object node. Coverage and lift are not stored but derived on each call from the
 * two stored frequencies.
 */
package com.ibm.research.time_series.ml.itemset_mining.containers;

import java.io.IOException;
import java.io.Serializable;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * How an item set mined on the left series occurs on the left and on the right: numbers of
 * series, the share of series it matches on each side (coverage), their ratio (lift) and the
 * duration statistics of its matches.
 */
public class DiscriminatoryItemSetStatistics implements Serializable {
    private static final long serialVersionUID = -7316146271960557215L;
    public final DurationStatistics durationStatistics;
    public final long originalSizeLeft;
    public final long originalSizeRight;
    public final double binaryMatchNormalizedFrequencyLeft;
    public final double binaryMatchNormalizedFrequencyRight;

    public DiscriminatoryItemSetStatistics(DurationStatistics durationStatistics, long originalSizeLeft, long originalSizeRight,
                                           double binaryMatchNormalizedFrequencyLeft, double binaryMatchNormalizedFrequencyRight) {
        this.durationStatistics = durationStatistics;
        this.originalSizeLeft = originalSizeLeft;
        this.originalSizeRight = originalSizeRight;
        this.binaryMatchNormalizedFrequencyLeft = binaryMatchNormalizedFrequencyLeft;
        this.binaryMatchNormalizedFrequencyRight = binaryMatchNormalizedFrequencyRight;
    }

    public double coverageLeft() {
        return binaryMatchNormalizedFrequencyLeft;
    }

    public double coverageRight() {
        return binaryMatchNormalizedFrequencyRight;
    }

    /** @return left coverage over right coverage */
    public double lift() {
        // Plain double division: 0.6 / 0.2 gives 3.0, a right coverage of 0 gives Infinity when
        // the left one is positive, and NaN when both are 0.
        return coverageLeft() / coverageRight();
    }

    public void writeJson(JsonGenerator jsonGen) throws IOException {
        // Must come first: it writes a field name and a nested object into the caller's open
        // object, and the flat fields below follow it in that same object.
        durationStatistics.writeJson(jsonGen);
        jsonGen.writeNumberField("original-size-left", originalSizeLeft);
        jsonGen.writeNumberField("original-size-right", originalSizeRight);
        jsonGen.writeNumberField("binary-match-norm-frequency-left", binaryMatchNormalizedFrequencyLeft);
        jsonGen.writeNumberField("binary-match-norm-frequency-right", binaryMatchNormalizedFrequencyRight);
    }

    public static DiscriminatoryItemSetStatistics fromJson(JsonNode jsonNode) {
        // All five keys must be present, since JsonNode.get returns null for a missing key and the
        // asLong or asDouble call on it then throws a NullPointerException; the whole node is
        // passed on because DurationStatistics.fromJson looks up its nested object itself.
        return new DiscriminatoryItemSetStatistics(DurationStatistics.fromJson(jsonNode),
                jsonNode.get("original-size-left").asLong(), jsonNode.get("original-size-right").asLong(),
                jsonNode.get("binary-match-norm-frequency-left").asDouble(),
                jsonNode.get("binary-match-norm-frequency-right").asDouble());
    }
}
