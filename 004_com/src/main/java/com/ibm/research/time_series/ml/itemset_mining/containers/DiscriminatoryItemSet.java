/*
 * Binds one mined item set to its discriminatory statistics and a numeric ID, and moves that
 * triple to and from JSON. writeJson writes the ID and then has the statistics and the item set
 * write into the same object, and fromJson reads all three back from that one node. toString
 * renders a nested, tab-indented view of every statistic, including coverage and lift.
 */
package com.ibm.research.time_series.ml.itemset_mining.containers;

import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSet;
import com.ibm.research.time_series.ml.sequence_mining.containers.JsonIO;

import java.io.IOException;
import java.io.Serializable;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 *
 * Item set with attached discriminatory statistics.
 */


public class DiscriminatoryItemSet<T>
        implements JsonIO, Serializable {

    private static final long serialVersionUID = 7017926517595100074L;
    public final ItemSet<T> itemSet;
    public final DiscriminatoryItemSetStatistics statistics;
    /**
     * Identifier that DiscriminatoryItemSetModel.get searches by; nothing here enforces that it is
     * unique.
     */
    public final long itemSetID;



    public ItemSet<T> itemSet(){
        return itemSet;
    }

    public DiscriminatoryItemSetStatistics statistics(){
        return statistics;
    }

    public long itemSetID(){
        return itemSetID;
    }


    /**
     * Stores the three values as given, with no null check; toString and writeJson dereference
     * statistics and itemSet, so both must be non-null.
     */
    public DiscriminatoryItemSet(ItemSet<T> itemSet, DiscriminatoryItemSetStatistics statistics, long itemSetID){
        this.itemSet = itemSet;
        this.statistics = statistics;
        this.itemSetID = itemSetID;
    }

    @Override
    public String toString() {
        // Each nesting level adds one tab; coverage and lift are read through method calls on the
        // statistics, while the other values are read as fields.
        return "discriminatory-item-set(" +
                "\n\titem-set-id=" + this.itemSetID +
                "\n\tstatistics=discriminatory-item-set-statistics(" +
                "\n\t\tduration-statistics=duration-statistics(" +
                "\n\t\t\tmin=" + this.statistics.durationStatistics.min +
                "\n\t\t\tmax=" + this.statistics.durationStatistics.max +
                "\n\t\t\tsum=" + this.statistics.durationStatistics.sum +
                "\n\t\t\tavg=" + this.statistics.durationStatistics.average +
                "\n\t\t\tvariance=" + this.statistics.durationStatistics.variance +
                "\n\t\t\tsd=" + this.statistics.durationStatistics.sd +
                "\n\t\t\tmin-lead-time=" + this.statistics.durationStatistics.minLeadTime +
                "\n\t\t\tmax-lead-time=" + this.statistics.durationStatistics.maxLeadTime +
                "\n\t\t\tsum-lead-time=" + this.statistics.durationStatistics.sumLeadTime +
                "\n\t\t\tavg-lead-time=" + this.statistics.durationStatistics.averageLeadTime +
                "\n\t\t\tvariance-lead-time=" + this.statistics.durationStatistics.varianceLeadTime +
                "\n\t\t\tsd-lead-time=" + this.statistics.durationStatistics.sdLeadTime +
                "\n\t\t\tmin-end-time=" + this.statistics.durationStatistics.minEndTime +
                "\n\t\t\tmax-end-time=" + this.statistics.durationStatistics.maxEndTime +
                "\n\t\t\tsum-end-time=" + this.statistics.durationStatistics.sumEndTime +
                "\n\t\t\tavg-end-time=" + this.statistics.durationStatistics.averageEndTime +
                "\n\t\t\tvariance-end-time=" + this.statistics.durationStatistics.varianceEndTime +
                "\n\t\t\tsd-end-time=" + this.statistics.durationStatistics.sdEndTime +
                "\n\t\t)" +
                "\n\t\toriginal-size-left=" + this.statistics.originalSizeLeft +
                "\n\t\toriginal-size-right=" + this.statistics.originalSizeRight +
                "\n\t\tbinary-match-norm-frequency-left=" + this.statistics.binaryMatchNormalizedFrequencyLeft +
                "\n\t\tbinary-match-norm-frequency-right=" + this.statistics.binaryMatchNormalizedFrequencyRight +
                "\n\t\tcoverage-left=" + this.statistics.coverageLeft() +
                "\n\t\tcoverage-right=" + this.statistics.coverageRight() +
                "\n\t\tlift=" + this.statistics.lift() +
                "\n\t)" +
                "\n\titem-set=" + this.itemSet.toString() +
                "\n)";
    }

    @Override
    public void writeJson(JsonGenerator jsonGen) throws IOException {
        // set-id comes first, and then the statistics and the item set write into this same open
        // object; fromJson later hands that single node to each reader.
        jsonGen.writeStartObject();
        jsonGen.writeNumberField("set-id", this.itemSetID);
        this.statistics.writeJson(jsonGen);
        this.itemSet.writeJson(jsonGen);
        jsonGen.writeEndObject();

    }

    /**
     * Package-private inverse of writeJson, used by the model's load; set-id must be present,
     * because JsonNode.get returns null for a missing field and asLong would then throw.
     */
    static <T> DiscriminatoryItemSet<T> fromJson(JsonNode jsonNode) throws IOException, ClassNotFoundException {

        long  setID = jsonNode.get("set-id").asLong();
        // Both readers receive the whole node and pick out their own fields, so field names across
        // the statistics, the item set and set-id must not clash.
        DiscriminatoryItemSetStatistics diss = DiscriminatoryItemSetStatistics.fromJson(jsonNode);
        ItemSet<T> itemSet = ItemSet.fromJson(jsonNode);

        return new DiscriminatoryItemSet<T>(itemSet, diss, setID);

    }

}
