package com.ibm.research.time_series.ml.sequence_mining.containers;

import java.io.IOException;
import java.io.Serializable;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * Statistics of the time between two consecutive item sets of a matched sequence, over all the
 * series where it matched: min, max, sum, count, mean and (population) variance of the gaps.
 */
public class InterArrivalStatistics implements JsonIO, Serializable {
    private static final long serialVersionUID = -5383616171604637911L;
    public final long min;
    public final long max;
    public final long sum;
    public final long count;
    public final double average;
    public final double variance;

    public InterArrivalStatistics(long min, long max, long sum, long count, double average, double variance) {
        this.min = min;
        this.max = max;
        this.sum = sum;
        this.count = count;
        this.average = average;
        this.variance = variance;
    }

    /** statistics of count gaps that total sum; the variance is unknown and taken as 0 */
    public InterArrivalStatistics(long min, long max, long sum, long count) {
        this(min, max, sum, count, count == 0 ? 0.0 : sum * 1.0 / count, 0.0);
    }

    /** @return the statistics of both groups of gaps together */
    public InterArrivalStatistics update(InterArrivalStatistics other) {
        long n = count + other.count;
        if (n == 0) {
            return this;
        }
        double mean = (average * count + other.average * other.count) / n;
        double delta = other.average - average;
        double variance = (this.variance * count + other.variance * other.count
                + delta * delta * count * other.count / n) / n;
        return new InterArrivalStatistics(Math.min(min, other.min), Math.max(max, other.max), sum + other.sum, n, mean, variance);
    }

    @Override
    public void writeJson(JsonGenerator jsonGen) throws IOException {
        jsonGen.writeStartObject();
        jsonGen.writeNumberField("min", min);
        jsonGen.writeNumberField("max", max);
        jsonGen.writeNumberField("sum", sum);
        jsonGen.writeNumberField("count", count);
        jsonGen.writeNumberField("average", average);
        jsonGen.writeNumberField("variance", variance);
        jsonGen.writeEndObject();
    }

    public static InterArrivalStatistics fromJson(JsonNode jsonNode) {
        return new InterArrivalStatistics(jsonNode.get("min").asLong(), jsonNode.get("max").asLong(),
                jsonNode.get("sum").asLong(), jsonNode.get("count").asLong(),
                jsonNode.get("average").asDouble(), jsonNode.get("variance").asDouble());
    }

    @Override
    public String toString() {
        return "inter-arrival-statistics(min=" + min + ",max=" + max + ",sum=" + sum + ",count=" + count
                + ",average=" + average + ",variance=" + variance + ")";
    }
}
