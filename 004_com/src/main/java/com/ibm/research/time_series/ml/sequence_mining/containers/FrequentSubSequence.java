/*
 * Bundles one mined sequence with its statistics and a numeric id. The references are final, but
 * the FrequentSubSequenceStatistics object they point to has non-final public fields, so its
 * counts can still change after construction.
 */
package com.ibm.research.time_series.ml.sequence_mining.containers;

import java.io.Serializable;

/**
 * A frequent sub-sequence with its statistics and an id.
 */
public class FrequentSubSequence<T> implements Serializable {
    private static final long serialVersionUID = -1838516302389218866L;
    public final ItemSetSequence<T> sequence;
    public final FrequentSubSequenceStatistics statistics;
    public final long sequenceID;

    public FrequentSubSequence(ItemSetSequence<T> sequence, FrequentSubSequenceStatistics statistics, long sequenceID) {
        this.sequence = sequence;
        this.statistics = statistics;
        this.sequenceID = sequenceID;
    }

    @Override
    public String toString() {
        // Nests the statistics' own multi-line, tab-indented text inside this block.
        return "frequent-sub-sequence(\n\tsequence-id=" + sequenceID + "\n\tsequence=" + sequence
                + "\n\tstatistics=" + statistics + "\n)";
    }
}
