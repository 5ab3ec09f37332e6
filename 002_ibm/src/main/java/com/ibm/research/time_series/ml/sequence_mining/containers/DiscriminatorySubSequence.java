package com.ibm.research.time_series.ml.sequence_mining.containers;

import java.io.Serializable;

public class DiscriminatorySubSequence<T> implements Serializable {

	private static final long serialVersionUID = -8998372926408239479L;
	
	public final ItemSetSequence<T> sequence;
	public final DiscriminatorySequenceStatistics statistics;
	public final long sequenceID;
	
	
	public DiscriminatorySubSequence(final ItemSetSequence<T> sequence,
			final DiscriminatorySequenceStatistics statistics,
			final long sequenceID) {
		super();
		this.sequence = sequence;
		this.statistics = statistics;
		this.sequenceID = sequenceID;
	}
	
	public ItemSetSequence<T> sequence() {
		return sequence;
	}

	public DiscriminatorySequenceStatistics statistics() {
		return statistics;
	}
	
	public long sequenceID() {
		return sequenceID;
	}
	
	@Override  
	public String toString() {
		return new StringBuilder()
				.append("Discriminatory SubSequence ").append(this.sequenceID).append(":").append("\n")
				.append("itemset sequence:").append("\n")
				.append("--- ---").append("\n")
				.append(sequence.toString()).append("\n")
				.append("statistics:").append("\n")
				.append("--- ---").append("\n")
				.append(this.statistics.toString().trim())
				.toString();
	}

}
