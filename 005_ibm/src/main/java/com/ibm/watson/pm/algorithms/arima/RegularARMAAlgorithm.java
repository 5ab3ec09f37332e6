/*
 * Runs the ARIMA fit with differencing turned off, so the model is always ARMA with a constant.
 */
package com.ibm.watson.pm.algorithms.arima;

/**
 * ARMA(p,q): the ARIMA fit without differencing.
 */
public class RegularARMAAlgorithm extends RegularARIMAAlgorithm {

	private static final long serialVersionUID = -4874547217217429510L;

	public RegularARMAAlgorithm(int minTrainingData) {
		super(1, true, minTrainingData, false);
	}
}
