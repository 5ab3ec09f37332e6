package com.ibm.watson.pm.algorithms;

import java.io.Serializable;

/**
 * A forecasting algorithm; toString() describes its present parameters.
 */
public interface IForecastingAlgorithm extends Serializable {

	String getAlgorithmName();

	String toString();
}
