/*
 * Supplies the segmented base class with an averaging model and a segment training size, so each
 * season phase gets its own mean. No state is kept here; both hooks build or report fixed values.
 */
package com.ibm.watson.pm.algorithms.segmented;

import com.ibm.watson.pm.algorithms.IRegularOnlineAlgorithm;
import com.ibm.watson.pm.algorithms.average.RegularAveraging;
import com.ibm.watson.pm.util.IRegularSeasonSelector;

/**
 * The mean per season phase.
 */
public class RegularSegmentedAveraging extends RegularSegmentedAlgorithm {

	private static final long serialVersionUID = 1877339536315447036L;

	public RegularSegmentedAveraging(int errorHistoryLength, boolean useFullErrorHistory, IRegularSeasonSelector seasonSelector, int maxSeasonLength) {
		super(errorHistoryLength, useFullErrorHistory, seasonSelector, maxSeasonLength);
	}

	@Override
	protected IRegularOnlineAlgorithm newSegmentModel() {
		// The arguments 1 and 0 go to RegularAveraging unchanged, so the error history settings
		// given to the constructor do not reach these segment models.
		return new RegularAveraging(1, 0);
	}

	@Override
	protected int getSegmentTrainingSize() {
		return 2;
	}
}
