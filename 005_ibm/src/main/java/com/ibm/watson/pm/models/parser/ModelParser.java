/*
 * Turns a textual algorithm specification into a forecasting model. The private constructor
 * registers the HWSAdditive, HWSMultiplicative and BATS factories under their own parse IDs, and a
 * TinyParser built on that registry turns a specification into algorithm instances. parse accepts
 * exactly one instance and wraps it in a ForecastingModel with the given time units.
 */
package com.ibm.watson.pm.models.parser;

import com.ibm.watson.pm.PMException;
import com.ibm.watson.pm.algorithms.IForecastingAlgorithm;
import com.ibm.watson.pm.algorithms.parser.IAlgorithmFactory;
import com.ibm.watson.pm.algorithms.parser.factories.BATSAlgorithmFactory;
import com.ibm.watson.pm.algorithms.parser.factories.HWSAdditiveFactory;
import com.ibm.watson.pm.algorithms.parser.factories.HWSMultiplicativeFactory;
import com.ibm.watson.pm.models.ForecastingModel;
import com.ibm.watson.pm.models.IForecastingModel;
import com.ibm.watson.pm.timeseries.TimeUnits;
import com.ibm.watson.pm.util.parsing.BuilderRegistry;
import com.ibm.watson.pm.util.parsing.ParseException;
import com.ibm.watson.pm.util.parsing.TinyParser;

import java.util.List;

/**
 * Makes a model from one algorithm specification, e.g. "HWSAdditive(10,2)", through the algorithm
 * factories.
 */
public class ModelParser {

	/**
	 * This is the one shared instance. Because parse is synchronized on it, one thread at a time
	 * uses the single parser.
	 */
	public static final ModelParser INSTANCE = new ModelParser();

	private final TinyParser<IForecastingAlgorithm, PMException> parser;

	private ModelParser() {
		BuilderRegistry<IForecastingAlgorithm, PMException> registry = new BuilderRegistry<>();
		register(registry, new HWSAdditiveFactory());
		register(registry, new HWSMultiplicativeFactory());
		register(registry, new BATSAlgorithmFactory());
		parser = new TinyParser<>(registry);
	}

	private static void register(BuilderRegistry<IForecastingAlgorithm, PMException> registry, IAlgorithmFactory factory) {
		// The key is the name the factory reports. The registry keeps the factory's class rather
		// than this instance and makes a new factory on each lookup.
		registry.register(factory.getParseID(), factory.getClass());
	}

	/** @throws ParseException when the specification does not give exactly one algorithm that can be built */
	public synchronized IForecastingModel parse(String spec, TimeUnits units) throws ParseException, PMException {
		List<IForecastingAlgorithm> algorithms = parser.parseInstances(spec);
		// A specification giving no algorithm or several is rejected here. ForecastingModel then
		// throws IllegalArgumentException if the algorithm built is not a regular online
		// algorithm.
		if (algorithms.size() != 1)
			throw new ParseException("One model specification expected, got " + algorithms.size() + ": " + spec);
		return new ForecastingModel(algorithms.get(0), units);
	}
}
