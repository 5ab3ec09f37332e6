package com.ibm.research.time_series.ml.sequence_mining.functions;

import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.ml.sequence_mining.containers.DiscriminatorySubSequenceModel;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSet;

import java.io.Serializable;

/**
 * Implementations of this interface allow for an arbitrary function that 
 * estimates a score for an observation collection given a DiscriminatorySubSequenceModel.
 * @param <T>
 */
public interface DiscriminatoryScoringFunction<T> extends Serializable {
	/**
	 * The apply function returns a function of a model and an observation (OC)
	 * @param model
	 * @param observationCollection
	 * @return
	 */
	public double apply(DiscriminatorySubSequenceModel<T> model, ObservationCollection<ItemSet<T>> observationCollection);
}
