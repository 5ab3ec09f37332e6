package com.ibm.research.testing.whitch.builder.OrthogonalArray;

import com.ibm.research.testing.whitch.DefaultTuplesStatistics;
import com.ibm.research.testing.whitch.StatisticalTuples;
import com.ibm.research.testing.whitch.Tuple;
import com.ibm.research.testing.whitch.Tuples;
import com.ibm.research.testing.whitch.TuplesStatistics;
import com.ibm.research.testing.whitch.Type;
import com.ibm.research.testing.whitch.TypeProfile;
import com.ibm.research.testing.whitch.Variable;
import com.ibm.research.testing.whitch.builder.Builder;
import com.ibm.research.testing.whitch.builder.BuilderArguments;
import com.ibm.research.testing.whitch.builder.BuilderException;
import com.ibm.research.testing.whitch.builder.TuplesManipulator;

import java.util.ArrayList;
import java.util.List;

/**
 * The OrthogonalArrayBuilder is the OA Tuples Generation Algorithm implementation of
 * the Builder interface.
 *
 */
 
public class OrthogonalArrayBuilder implements Builder {

public static final String NAME = "OA";

/**
 * Default name; a "name" argument replaces it for later calls on the same instance.
 */
private String				 name             = NAME;
private int                  interactionLevel = 1;
private int                  coverageFactor   = 1;

private TypeProfile          profile;
private Tuples        tests;
private TuplesStatistics statistics;

/**
 * Return the name of the builder
 * @return the name of the builder
 */

public String getName() {
	return name;
}

/**
 * Return the name of the builder
 * @return the name of the builder
 */

public String toString() {
	return getName();
}


/**
 * Build the statistical tuples implied by the input arguments
 * @param  arguments with the input parameters.
 * @return the created statistical tuples.
 * @throws BuilderException if the construction of the Tuples failed
 */
 
public StatisticalTuples build(BuilderArguments arguments) throws BuilderException {

	if (arguments.containsKey("name")) {
		name = (String)arguments.get("name");
	}

	if (arguments.containsKey("profile") && arguments.get("profile") instanceof TypeProfile) {
		profile = (TypeProfile)arguments.get("profile");
		// A fresh Tuples is used unless "test cases" supplies one below.
		tests   = new Tuples(profile);
	}
	else 	throw new BuilderException("The test profile not specified");

	if (arguments.containsKey("interaction level") && arguments.get("interaction level") instanceof Integer) {
		Integer level = (Integer)arguments.get("interaction level");
		interactionLevel = level.intValue();
	} else throw new BuilderException("The interaction level not specified");

	// With "test cases", generated tuples are appended into the caller's object, which is how
	// CtsBuilder receives them.
	if (arguments.containsKey("test cases")) {
		if (!(arguments.get("test cases") instanceof Tuples)) throw new BuilderException("Bad test cases argument");
		tests = (Tuples)arguments.get("test cases");
		if (arguments.containsKey("statistics")) {
			if (!(arguments.get("statistics") instanceof TuplesStatistics)) throw new BuilderException("Bad statistics argument");
			statistics = (TuplesStatistics)arguments.get("statistics");
			// Identity check: the supplied statistics must be built over this exact Tuples object.
			if (tests!=statistics.getTuples()) throw new BuilderException("The test cases and statistics do not match");
		} else {
			if (arguments.containsKey("interaction")) {
				List interactions = (List)arguments.get("interaction");
				statistics = new DefaultTuplesStatistics(tests,interactionLevel,coverageFactor,interactions);
			} else {
				statistics = new DefaultTuplesStatistics(tests,interactionLevel,coverageFactor);
			}
		}
	} else {
		if (arguments.containsKey("interaction")) {
			List interactions = (List)arguments.get("interaction");
			statistics = new DefaultTuplesStatistics(tests,interactionLevel,coverageFactor,interactions);
		} else {
			statistics = new DefaultTuplesStatistics(tests,interactionLevel,coverageFactor);
		}
	}


	// The given test cases (CTS's includes) come first, and only the generated ones may be dropped.
	int given = tests.size();

	//
	// Handling the degerated cases
	//		
	if (interactionLevel==0 || interactionLevel==1) return new StatisticalTuples(getName(),tests,statistics);


	//
	// reading the max new tests limit
	//		
	int maxTests = Integer.MAX_VALUE;
	// Without a limit every row of the array is used.
	if (arguments.containsKey("max new test cases")) {
		if (!(arguments.get("max new test cases") instanceof Integer)) throw new BuilderException("Bad MAX NEW TESTS argument");
		maxTests = ((Integer)arguments.get("max new test cases")).intValue();
	}


	//
	// Generating the tests from the orthogonal array
	//		
	int[] values = new int[profile.size()];
	// Each entry is the number of values of that attribute's type and sets that column's level
	// count.
	for (int i=0; i<values.length; i++) values[i] = profile.getAttribute(i).getType().size();

	Matrix indexes = OrthogonalArrayGenerator.createOrthogonalArray(values,interactionLevel);
	for (int i=0; i<indexes.getLength(); i++) {
		// The limit counts array rows taken in order; tuples already in tests are not counted.
		if (i>=maxTests) break;
		List data = new ArrayList();
		for (int j=0; j<indexes.getWidth(); j++) {
			Type type = profile.getAttribute(j).getType();
			int index = indexes.get(i,j);
			// An index outside this attribute's range is filled with the "DC" variable.
			if (index>=0 && index<type.size()) data.add(type.get(index));
			else data.add(Variable.getInstance("DC"));
		}

		Tuple c = new Tuple(data,profile);
		tests.add(c);
	}


	//
	// creating the final statistics
	//
	if (arguments.containsKey("interaction")) {
		List interactions = (List)arguments.get("interaction");
		statistics = new DefaultTuplesStatistics(tests,interactionLevel,1,interactions);
	} else {
		statistics = new DefaultTuplesStatistics(tests,interactionLevel,1);
	}



	TuplesManipulator manipulator = new TuplesManipulator(tests,statistics,given);
	manipulator.deleteUninterestingTuples();

	return new StatisticalTuples(getName(),tests,statistics);
}


/**
 * Return the list of the controllers associated with the builder
 * @return the list of the controllers associated with the builder
 */
 
public List getBuilderControllers() {
	return new ArrayList();
}

};
