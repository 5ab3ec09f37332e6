package com.ibm.research.time_series.ml.sequence_mining.containers;

/**
 * Code uses constants by identity, but name() and valueOf use the names, so renaming a constant
 * changes any stored textual form.
 */
public enum MatcherThreshold {
	
	/**
	 * THe matching algorithm declares a match if the percentage of overlap between the 
	 * observation that is being compared is greater than the defined threshold
	 */
	PM,
	
	/**
	 * The matching algorithm declares a match if greater than the threshold percentage
	 * of the matching items in the observation also appear in the same order as they 
	 * appear on the sequence being compared.
	 */
	PS,
	
	/**
	 * Instead of looking at the percentage of the overlap of the order of 
	 * items in the compared sequences, the matcher algorithm looks to see if
	 * the number of subsequent (indexed from beginning) items of the sequence
	 * threshold equals the threshold parameter number
	 */
	MS
	
}
