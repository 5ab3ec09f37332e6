/*
 * Supplies the segmented base class with a least-squares line model per season phase, built with
 * the constructor's error history settings, and with a segment training size.
 */
package com.ibm.watson.pm.algorithms.segmented;

import com.ibm.watson.pm.algorithms.IRegularOnlineAlgorithm;
import com.ibm.watson.pm.algorithms.linear.RegularLinear;
import com.ibm.watson.pm.util.IRegularSeasonSelector;

/**
 * A least-squares line per season phase.
 */
public class RegularSegmentedLinear extends RegularSegmentedAlgorithm {

	private static final long serialVersionUID = -4395526946112306011L;

	public RegularSegmentedLinear(int errorHistoryLength, boolean useFullErrorHistory, IRegularSeasonSelector seasonSelector, int maxSeasonLength) {
		super(errorHistoryLength, useFullErrorHistory, seasonSelector, maxSeasonLength);
	}

	@Override
	protected IRegularOnlineAlgorithm newSegmentModel() {
		// Unlike the averaging variant, each segment line gets the same error history length and
		// full-history flag as this model, with 0 as the last argument.
		return new RegularLinear(errorHistoryLength, useFullErrorHistory, 0);
	}

	@Override
	protected int getSegmentTrainingSize() {
		// Two points are the fewest that fix a line.
		return 2;
	}
}
