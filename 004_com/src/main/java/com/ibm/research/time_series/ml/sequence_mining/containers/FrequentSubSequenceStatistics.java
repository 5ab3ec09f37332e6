package com.ibm.research.time_series.ml.sequence_mining.containers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Statistics of one frequent sub-sequence over a set of series: how many series there are, how
 * often the miner saw the pattern, in how many series the matcher found it (binary match count)
 * and the gaps between its item sets. Built per matching series and merged with update; a
 * negative count or a null gap list marks the empty start value of such a merge.
 */
public class FrequentSubSequenceStatistics implements Serializable {
    private static final long serialVersionUID = 8386129436574286633L;
    public final long seriesCount;
    public List<InterArrivalStatistics> interArrivalStatistics;
    public long frequency;
    public long binaryMatchCount;
    public double binaryMatchNormFrequency;

    public FrequentSubSequenceStatistics(long seriesCount, List<InterArrivalStatistics> interArrivalStatistics,
                                         long frequency, long binaryMatchCount) {
        this.seriesCount = seriesCount;
        this.interArrivalStatistics = interArrivalStatistics;
        this.frequency = frequency;
        this.binaryMatchCount = binaryMatchCount;
        this.binaryMatchNormFrequency = binaryMatchCount < 0 ? 0.0 : binaryMatchCount * 1.0 / seriesCount;
    }

    /** merges other into this one and returns this */
    public FrequentSubSequenceStatistics update(FrequentSubSequenceStatistics other) {
        if (other.interArrivalStatistics != null) {
            if (interArrivalStatistics == null) {
                interArrivalStatistics = new ArrayList<>(other.interArrivalStatistics);
            } else {
                List<InterArrivalStatistics> merged = new ArrayList<>(interArrivalStatistics.size());
                for (int i = 0; i < interArrivalStatistics.size(); i++) {
                    merged.add(i < other.interArrivalStatistics.size()
                            ? interArrivalStatistics.get(i).update(other.interArrivalStatistics.get(i))
                            : interArrivalStatistics.get(i));
                }
                interArrivalStatistics = merged;
            }
        }
        frequency = Math.max(frequency, other.frequency);
        if (other.binaryMatchCount >= 0) {
            binaryMatchCount = binaryMatchCount < 0 ? other.binaryMatchCount : binaryMatchCount + other.binaryMatchCount;
        }
        binaryMatchNormFrequency = binaryMatchCount < 0 ? 0.0 : binaryMatchCount * 1.0 / seriesCount;
        return this;
    }

    @Override
    public String toString() {
        return "frequent-sub-sequence-statistics(\n"
                + "\tseries-count=" + seriesCount + "\n"
                + "\tfrequency=" + frequency + "\n"
                + "\tbinary-match-count=" + binaryMatchCount + "\n"
                + "\tbinary-match-norm-frequency=" + binaryMatchNormFrequency + "\n"
                + "\tinter-arrival-statistics=" + interArrivalStatistics + "\n)";
    }
}
