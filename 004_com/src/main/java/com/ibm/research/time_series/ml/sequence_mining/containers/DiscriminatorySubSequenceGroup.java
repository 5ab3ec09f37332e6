/*
 * Pairs a seed sub-sequence with a list of further sub-sequences, each tagged with a Double. The
 * list reference is kept as given, not copied, so later changes the caller makes to it show
 * through here.
 */
package com.ibm.research.time_series.ml.sequence_mining.containers;

import com.ibm.research.time_series.core.utils.Pair;

import java.io.Serializable;
import java.util.List;

/**
 * A seed sub-sequence with the sub-sequences it absorbed, each with its incremental coverage
 * beyond the seed.
 */
public class DiscriminatorySubSequenceGroup<T> implements Serializable {
    private static final long serialVersionUID = -2239645102794367386L;
    public final DiscriminatorySubSequence<T> seed;
    public final List<Pair<DiscriminatorySubSequence<T>, Double>> group;

    public DiscriminatorySubSequenceGroup(DiscriminatorySubSequence<T> seed, List<Pair<DiscriminatorySubSequence<T>, Double>> group) {
        this.seed = seed;
        this.group = group;
    }

    @Override
    public String toString() {
        // Prints only the seed's item-set sequence, not its statistics, while each group entry
        // prints via the Pair's own toString.
        return "discriminatory-sub-sequence-group(seed=" + seed.sequence + ", group=" + group + ")";
    }
}
