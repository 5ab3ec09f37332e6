/*
 * Carries eighteen precomputed numbers in three groups of six (match duration, lead time, end
 * time) and does no arithmetic itself, so the values are only as consistent as the code that
 * supplied them. writeJson and fromJson are a matched pair: writeJson writes the key
 * "duration-statistics" and a nested object into an object the caller has already opened, and
 * fromJson takes the parent node and steps into that key. Both are driven by
 * DiscriminatoryItemSetStatistics, which writes and reads the surrounding object. Key names differ
 * from field names in places ("avg" for average), so the two methods must be edited together.
 */
package com.ibm.research.time_series.ml.itemset_mining.containers;

import java.io.IOException;
import java.io.Serializable;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * Statistics over the series where an item set matched: of the match's duration (first to last
 * matched tick), of its lead time (series start to match start) and of its end time (match end to
 * series end). Written as the object "duration-statistics".
 */
public class DurationStatistics implements Serializable {
    private static final long serialVersionUID = 4424263101960342710L;
    /**
     * First of three groups with the same layout: min, max and sum are whole numbers held as long,
     * and average, variance and sd are doubles; the lead-time and end-time groups below repeat
     * this layout.
     */
    public final long min;
    public final long max;
    public final long sum;
    public final double average;
    public final double variance;
    public final double sd;
    /**
     * Lead-time group, measured from the series start to the start of the match; same six-field
     * layout as the duration group.
     */
    public final long minLeadTime;
    public final long maxLeadTime;
    public final long sumLeadTime;
    public final double averageLeadTime;
    public final double varianceLeadTime;
    public final double sdLeadTime;
    /**
     * End-time group, measured from the end of the match to the series end; same layout again.
     */
    public final long minEndTime;
    public final long maxEndTime;
    public final long sumEndTime;
    public final double averageEndTime;
    public final double varianceEndTime;
    public final double sdEndTime;

    /**
     * Eighteen positional arguments of only two types, in field order; swapping two longs or two
     * doubles still compiles and silently mislabels the statistics, so callers must follow this
     * exact order.
     */
    public DurationStatistics(long min,
                              long max,
                              long sum,
                              double average,
                              double variance,
                              double sd,
                              long minLeadTime,
                              long maxLeadTime,
                              long sumLeadTime,
                              double averageLeadTime,
                              double varianceLeadTime,
                              double sdLeadTime,
                              long minEndTime,
                              long maxEndTime,
                              long sumEndTime,
                              double averageEndTime,
                              double varianceEndTime,
                              double sdEndTime) {
        this.min = min;
        this.max = max;
        this.sum = sum;
        this.average = average;
        this.variance = variance;
        this.sd = sd;
        this.minLeadTime = minLeadTime;
        this.maxLeadTime = maxLeadTime;
        this.sumLeadTime = sumLeadTime;
        this.averageLeadTime = averageLeadTime;
        this.varianceLeadTime = varianceLeadTime;
        this.sdLeadTime = sdLeadTime;
        this.minEndTime = minEndTime;
        this.maxEndTime = maxEndTime;
        this.sumEndTime = sumEndTime;
        this.averageEndTime = averageEndTime;
        this.varianceEndTime = varianceEndTime;
        this.sdEndTime = sdEndTime;
    }

    public void writeJson(JsonGenerator jsonGen) throws IOException {
        // Writes a named field, so the generator must be inside an open object, not at the root or
        // inside an array; the nested object is the field's value.
        jsonGen.writeFieldName("duration-statistics");
        jsonGen.writeStartObject();
        jsonGen.writeNumberField("min", min);
        jsonGen.writeNumberField("max", max);
        jsonGen.writeNumberField("sum", sum);
        // The JSON keys abbreviate the average fields to "avg", here and in the two other groups
        // below; fromJson reads these same abbreviated keys.
        jsonGen.writeNumberField("avg", average);
        jsonGen.writeNumberField("variance", variance);
        jsonGen.writeNumberField("sd", sd);
        jsonGen.writeNumberField("min-lead-time", minLeadTime);
        jsonGen.writeNumberField("max-lead-time", maxLeadTime);
        jsonGen.writeNumberField("sum-lead-time", sumLeadTime);
        jsonGen.writeNumberField("avg-lead-time", averageLeadTime);
        jsonGen.writeNumberField("variance-lead-time", varianceLeadTime);
        jsonGen.writeNumberField("sd-lead-time", sdLeadTime);
        jsonGen.writeNumberField("min-end-time", minEndTime);
        jsonGen.writeNumberField("max-end-time", maxEndTime);
        jsonGen.writeNumberField("sum-end-time", sumEndTime);
        jsonGen.writeNumberField("avg-end-time", averageEndTime);
        jsonGen.writeNumberField("variance-end-time", varianceEndTime);
        jsonGen.writeNumberField("sd-end-time", sdEndTime);
        // Closes only the nested object, leaving the caller's object open so further fields can
        // follow, as DiscriminatoryItemSetStatistics does.
        jsonGen.writeEndObject();
    }

    public static DurationStatistics fromJson(JsonNode jsonNode) {
        // Expects the parent node, not the nested one; if the "duration-statistics" key is
        // missing, node is null and the first get call throws a NullPointerException, as does any
        // single missing key below.
        JsonNode node = jsonNode.get("duration-statistics");
        return new DurationStatistics(node.get("min").asLong(),
                node.get("max").asLong(),
                node.get("sum").asLong(),
                node.get("avg").asDouble(),
                node.get("variance").asDouble(),
                node.get("sd").asDouble(),
                node.get("min-lead-time").asLong(),
                node.get("max-lead-time").asLong(),
                node.get("sum-lead-time").asLong(),
                node.get("avg-lead-time").asDouble(),
                node.get("variance-lead-time").asDouble(),
                node.get("sd-lead-time").asDouble(),
                node.get("min-end-time").asLong(),
                node.get("max-end-time").asLong(),
                node.get("sum-end-time").asLong(),
                node.get("avg-end-time").asDouble(),
                node.get("variance-end-time").asDouble(),
                node.get("sd-end-time").asDouble());
    }
}
