/*
 * Scores a series against a model as the share of the model's sub-sequences, with lift at least
 * the threshold, that the model's matcher finds in it. This is the same computation as the model's
 * own score method.
 */
package com.ibm.research.time_series.ml.sequence_mining.functions;

import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.ml.sequence_mining.containers.DiscriminatorySubSequence;
import com.ibm.research.time_series.ml.sequence_mining.containers.DiscriminatorySubSequenceModel;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSet;

import java.util.List;
import java.util.stream.Collectors;

public class LiftBasedScoringFunction<T> implements DiscriminatoryScoringFunction<T> {

	private double threshold;
	
	public LiftBasedScoringFunction(double threshold) {
		this.threshold = threshold;
	}
	
	@Override
	public double apply(DiscriminatorySubSequenceModel<T> model,
			ObservationCollection<ItemSet<T>> observationCollection) {

		List<DiscriminatorySubSequence<T>> filtered =
				model
					.discriminatorySubSequences
					.stream()
					.filter(dss -> dss.statistics.lift() >= this.threshold)
					.collect(Collectors.toList());
		
		int countMatches = 0;
		
		for (DiscriminatorySubSequence<T> dss : filtered) {
			if (model.sequenceMatcher.matches(dss.sequence, observationCollection) != null) {
				countMatches++;
			}
		}
		
		// If no sub-sequence passes the threshold, this is 0.0/0 and gives NaN; for example, 3
		// matches out of 4 kept gives 0.75.
		return countMatches*1.0/filtered.size();
		
	}

}
