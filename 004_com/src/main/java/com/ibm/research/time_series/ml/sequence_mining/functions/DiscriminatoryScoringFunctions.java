package com.ibm.research.time_series.ml.sequence_mining.functions;

/**
 * This class contains an incomplete list of DiscriminatoryScoringFunctions.
 *
 */
public class DiscriminatoryScoringFunctions {
	/**
	 * The threshold is a minimum lift, and a sub-sequence whose lift equals it is included.
	 */
	public static <T> DiscriminatoryScoringFunction<T> liftBased(double threshold){
		return new LiftBasedScoringFunction<>(threshold);
	}
}
