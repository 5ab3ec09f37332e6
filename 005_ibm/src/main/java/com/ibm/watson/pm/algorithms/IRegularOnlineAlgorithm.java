package com.ibm.watson.pm.algorithms;

import com.ibm.watson.pm.PMException;

/**
 * An algorithm fed one value per regular step. Before it is initialized its forecasts are NaN.
 * Horizons count steps after the last value fed (1 = the next value).
 */
public interface IRegularOnlineAlgorithm extends IForecastingAlgorithm {

	boolean isInitialized();

	void updateModel(double... y) throws PMException;

	void resetModel();

	double forecastAhead(int stepsAhead);

	/** The standard error of the forecast at the horizon. */
	double errorAhead(int stepsAhead);

	/**
	 * @param confidence the probability (0..1) that the value falls between the bounds
	 * @return {lower, upper}
	 */
	double[] boundsAhead(int stepsAhead, double confidence);
}
