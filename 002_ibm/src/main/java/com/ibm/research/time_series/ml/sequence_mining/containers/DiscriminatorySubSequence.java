/*
 * Pairs an itemset sequence with its statistics and a numeric id, exposed as public final fields
 * and matching accessors. writeJson puts all three into one flat JSON object. fromJson hands that
 * same node to both the sequence reader and the statistics reader, and takes the id from
 * "sequence-id".
 */
package com.ibm.research.time_series.ml.sequence_mining.containers;

import java.io.IOException;
import java.io.Serializable;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

public class DiscriminatorySubSequence<T> implements JsonIO, Serializable {

	/**
	 * A fixed serialVersionUID keeps the serialized form readable across recompiles, as long as
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = -8998372926408239479L;
	
	public final ItemSetSequence<T> sequence;
	public final DiscriminatorySubSequenceStatistics statistics;
	public final long sequenceID;
	
	
	public DiscriminatorySubSequence(final ItemSetSequence<T> sequence,
			final DiscriminatorySubSequenceStatistics statistics,
			final long sequenceID) {
		super();
		this.sequence = sequence;
		this.statistics = statistics;
		this.sequenceID = sequenceID;
	}
	
	public ItemSetSequence<T> sequence() {
		return sequence;
	}

	public DiscriminatorySubSequenceStatistics statistics() {
		return statistics;
	}
	
	public long sequenceID() {
		return sequenceID;
	}
	
	@Override  
	public String toString() {
		// Only the statistics text is trimmed, so its trailing whitespace doesn't end the output.
		// The sequence text is used as it is.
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

	/** writes one object: the id, the statistics' fields and the sequence */
	@Override
	public void writeJson(JsonGenerator jsonGen) throws IOException {
		jsonGen.writeStartObject();
		jsonGen.writeNumberField("sequence-id", sequenceID);
		statistics.writeJson(jsonGen);
		sequence.writeJson(jsonGen);
		jsonGen.writeEndObject();
	}

	public static <T> DiscriminatorySubSequence<T> fromJson(JsonNode jsonNode) throws IOException, ClassNotFoundException {
		// If "sequence-id" is absent, get returns null and asLong throws a NullPointerException.
		return new DiscriminatorySubSequence<>(ItemSetSequence.<T>fromJson(jsonNode),
				DiscriminatorySubSequenceStatistics.fromJson(jsonNode), jsonNode.get("sequence-id").asLong());
	}

}
