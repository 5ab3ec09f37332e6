package com.ibm.watson.pm.algorithms;

/**
 * An algorithm made of member algorithms that are fed the same values.
 */
public abstract class AbstractRegularEnsembleAlgorithm extends AbstractRegularOnlineAlgorithm {

	private static final long serialVersionUID = 7807606046313364580L;

	protected IRegularOnlineAlgorithm[] algorithms;

	protected AbstractRegularEnsembleAlgorithm(int errorHistoryLength, boolean useFullErrorHistory, int numDataHeldOut, IRegularOnlineAlgorithm... algorithms) {
		super(errorHistoryLength, useFullErrorHistory, numDataHeldOut);
		this.algorithms = algorithms;
	}
}
