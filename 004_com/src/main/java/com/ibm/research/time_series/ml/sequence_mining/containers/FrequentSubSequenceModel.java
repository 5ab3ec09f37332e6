/*
 * Holds the output of frequent sequence mining: the list of sub-sequences, the SequenceMatcher
 * used, the support and pattern-length settings, and a creation time, with no computation of its
 * own. The list is stored as given, without a copy. Java serialization of the model also
 * serializes the matcher object and every item inside the sequences, so each of those must be
 * Serializable at runtime, or writing the model throws a NotSerializableException.
 */
package com.ibm.research.time_series.ml.sequence_mining.containers;

import com.ibm.research.time_series.ml.sequence_mining.functions.SequenceMatcher;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The result of frequent sequence mining: the frequent sub-sequences, the matcher they were found
 * with and the mining parameters.
 */
public class FrequentSubSequenceModel<T> implements Serializable {
    private static final long serialVersionUID = 5046378916240385720L;
    public final List<FrequentSubSequence<T>> frequentSubSequences;
    public final SequenceMatcher<T> sequenceMatcher;
    public final double minSupport;
    public final int maxPatternLength;
    /**
     * A LocalDateTime carries no time zone or offset; it is supplied by the caller, not taken at
     * construction.
     */
    public final LocalDateTime creationDate;

    public FrequentSubSequenceModel(List<FrequentSubSequence<T>> frequentSubSequences, SequenceMatcher<T> sequenceMatcher,
                                    double minSupport, int maxPatternLength, LocalDateTime creationDate) {
        this.frequentSubSequences = frequentSubSequences;
        this.sequenceMatcher = sequenceMatcher;
        this.minSupport = minSupport;
        this.maxPatternLength = maxPatternLength;
        this.creationDate = creationDate;
    }

    @Override
    public String toString() {
        // Joins each sub-sequence's multi-line text with newlines inside a "sub-sequences=("
        // block; the matcher is not printed, and an empty list leaves an empty line between the
        // parentheses.
        return "frequent-sub-sequence-model(\n\tmin-support=" + minSupport + "\n\tmax-pattern-length=" + maxPatternLength
                + "\n\tcreation-date=" + creationDate + "\n\tsub-sequences=(\n"
                + frequentSubSequences.stream().map(FrequentSubSequence::toString).collect(Collectors.joining("\n"))
                + "\n\t)\n)";
    }
}
