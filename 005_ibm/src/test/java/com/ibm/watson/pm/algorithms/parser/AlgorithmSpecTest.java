/*
 * Checks how algorithm specs are parsed. A BuilderRegistry maps each factory's parse ID to its
 * class, TinyParser turns a colon-separated spec into configured instances in order, and
 * ModelParser wraps a parsed algorithm in a model with the given time units. Malformed specs must
 * raise a ParseException whose message names the problem.
 */
package com.ibm.watson.pm.algorithms.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.watson.pm.PMException;
import com.ibm.watson.pm.algorithms.BATS.BATSAlgorithm;
import com.ibm.watson.pm.algorithms.HW.HWSAdditive;
import com.ibm.watson.pm.algorithms.HW.HWSMultiplicative;
import com.ibm.watson.pm.algorithms.IForecastingAlgorithm;
import com.ibm.watson.pm.algorithms.parser.factories.BATSAlgorithmFactory;
import com.ibm.watson.pm.algorithms.parser.factories.HWSAdditiveFactory;
import com.ibm.watson.pm.algorithms.parser.factories.HWSMultiplicativeFactory;
import com.ibm.watson.pm.models.IForecastingModel;
import com.ibm.watson.pm.models.parser.ModelParser;
import com.ibm.watson.pm.timeseries.TimeUnits;
import com.ibm.watson.pm.util.parsing.BuilderRegistry;
import com.ibm.watson.pm.util.parsing.ParseException;
import com.ibm.watson.pm.util.parsing.TinyParser;

import org.junit.Test;

import java.util.List;

public class AlgorithmSpecTest {

	/**
	 * Each call builds a fresh registry holding only these three factories, so any other name is
	 * unrecognized.
	 */
	private static TinyParser<IForecastingAlgorithm, PMException> parser() {
		BuilderRegistry<IForecastingAlgorithm, PMException> registry = new BuilderRegistry<>();
		for (IAlgorithmFactory f : new IAlgorithmFactory[] { new HWSAdditiveFactory(), new HWSMultiplicativeFactory(), new BATSAlgorithmFactory() })
			registry.register(f.getParseID(), f.getClass());
		return new TinyParser<>(registry);
	}

	/**
	 * Only a ParseException is expected; any other failure propagates and fails the test.
	 */
	private static void assertParseFails(String spec, String messagePart) throws PMException {
		try {
			parser().parseInstances(spec);
			fail(spec + " must not parse");
		} catch (ParseException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(messagePart));
		}
	}

	@Test
	public void specsBuildConfiguredAlgorithms() throws Exception {
		// Colons separate the specs, and square brackets hold an integer array argument.
		List<IForecastingAlgorithm> algorithms = parser().parseInstances("HWSAdditive(4,2):HWSMultiplicative(true,24):BATSAlgorithm(true,[4,8],40)");
		assertEquals(3, algorithms.size());
		assertTrue(algorithms.get(0) instanceof HWSAdditive);
		assertTrue(algorithms.get(1) instanceof HWSMultiplicative);
		assertTrue(algorithms.get(2) instanceof BATSAlgorithm);
		assertEquals(9, ((HWSAdditive) algorithms.get(0)).getMinimumTrainingBufferSize());
		// The last BATS argument, 40, shows up as its minimum training buffer.
		assertEquals(40, ((BATSAlgorithm) algorithms.get(2)).getMinimumTrainingBufferSize());

		// The time units come from the second argument, not from the spec.
		IForecastingModel model = ModelParser.INSTANCE.parse("HWSAdditive(10,2)", TimeUnits.Minutes);
		assertEquals(TimeUnits.Minutes, model.getTimeUnits());
		assertEquals("HWSAdditive", model.getAlgorithm().getAlgorithmName());
	}

	@Test
	public void badSpecsRaiseParseExceptions() throws Exception {
		assertParseFails("ARIMA(1,2)", "Unrecognized name: ARIMA");
		// Without a parameter list the argument count is reported; four arguments are too many.
		assertParseFails("HWSAdditive", "1, 2 or 3 arguments");
		assertParseFails("HWSAdditive(1,2,true,4)", "1, 2 or 3 arguments");
		assertParseFails("HWSAdditive(4,2", "Missing parameter list closure");
		// A non-numeric argument gives a message naming the algorithm, and a scalar where BATS
		// takes an array names the expected type.
		assertParseFails("HWSAdditive(x)", "HWSAdditive");
		assertParseFails("BATSAlgorithm(true,12,40)", "array of integers");
	}
}
