package com.ibm.watson.pm.algorithms.parser;

import com.ibm.watson.pm.PMException;
import com.ibm.watson.pm.algorithms.IForecastingAlgorithm;
import com.ibm.watson.pm.util.parsing.IParsableInstanceFactory;

/**
 * Builds an algorithm from the arguments of a specification such as "HWSAdditive(12,2)".
 */
public interface IAlgorithmFactory extends IParsableInstanceFactory<IForecastingAlgorithm, PMException> {

	/** The name the specification uses: the algorithm's simple class name. */
	String getParseID();

	@Override
	IForecastingAlgorithm initializeFromArguments(String[] args) throws PMException;
}
