package com.ibm.research.testing.whitch.builder.CTS;

import com.ibm.research.testing.whitch.DefaultTuplesStatistics;
import com.ibm.research.testing.whitch.StatisticalTuples;
import com.ibm.research.testing.whitch.Tuples;
import com.ibm.research.testing.whitch.TuplesStatistics;
import com.ibm.research.testing.whitch.TypeProfile;
import com.ibm.research.testing.whitch.builder.Builder;
import com.ibm.research.testing.whitch.builder.BuilderArguments;
import com.ibm.research.testing.whitch.builder.BuilderException;
import com.ibm.research.testing.whitch.builder.OrthogonalArray.OrthogonalArrayBuilder;
import com.ibm.research.testing.whitch.builder.TC.TCBuilder;
import com.ibm.research.testing.whitch.builder.TuplesManipulator;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * The CtsBuilder is the CTS Tuples Generation Algorithm implementation of
 * the Builder interface.
 */
 
public class CtsBuilder implements Builder {

/**
 * Default builder name; a "name" argument replaces it for this and every later call on the same
 * instance.
 */
public static final String NAME = "CTS";

private String               name             = NAME;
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

	// The profile is required and must be a TypeProfile. Each call starts from a fresh, empty
	// Tuples for that profile.
	if (arguments.containsKey("profile") && arguments.get("profile") instanceof TypeProfile) {
		profile = (TypeProfile)arguments.get("profile");
		tests   = new Tuples(profile);
	} else 	throw new BuilderException("The profile is not specified");

	// The interaction level is required and must be an Integer; there is no default.
	if (arguments.containsKey("interaction level") && arguments.get("interaction level") instanceof Integer) {
		Integer level = (Integer)arguments.get("interaction level");
		interactionLevel = level.intValue();
	} else throw new BuilderException("The interaction level not specified");

	// An optional "interaction" list is passed on to the statistics. It is cast to List without a
	// type check.
	if (arguments.containsKey("interaction")) {
		List interactions = (List)arguments.get("interaction");
		// The statistics are created over the same tests object that the included tuples and the
		// generated tests are added to below.
		statistics = new DefaultTuplesStatistics(tests,interactionLevel,coverageFactor,interactions);
	} else {
		statistics = new DefaultTuplesStatistics(tests,interactionLevel,coverageFactor);
	}

	//
	// including custom candidates
	//
	if (arguments.containsKey("includes")) {
		Tuples included = (Tuples)arguments.get("includes");
		for (int i=0; i<included.size(); i++) tests.add(included.get(i));
	}


	//
	// generating the test cases to reach the INTERACTION LEVEL coverage target
	//		
	if (arguments.containsKey("max new test cases")) {
		if (!(arguments.get("max new test cases") instanceof Integer)) throw new BuilderException("Bad MAX NEW TESTS argument");
		int maxTests = ((Integer)arguments.get("max new test cases")).intValue();
		build(maxTests);
	} 
	else if (arguments.containsKey("coverage target")) {
		float target = 0;
		if (arguments.get("coverage target") instanceof Float) {
			target = ((Float)arguments.get("coverage target")).floatValue();
		}
		else if (arguments.get("coverage target") instanceof Integer) {
			// An Integer target is read as a percentage, e.g. 80 becomes 0.8. A Float is taken as
			// a fraction as is.
			target = ((Integer)arguments.get("coverage target")).intValue();
			target /= 100;
		}
		else throw new BuilderException("The coverage target not specified");
		// Targets outside (0, 1] are ignored by build(float) and generate nothing.
		build(target);
	}

	//
	// eliminating the excluded tests
	//		
	if (arguments.containsKey("excludes")) {
		// Excludes are applied last, so tests that generation produced are also removed if they
		// match.
		removeExcludes((Tuples)arguments.get("excludes"));
	}


	return new StatisticalTuples(getName(),tests,statistics);
}



/**
 * Generate the additionaltest targeted to cover at least given number of new tests
 * @param  maxTests number of the new tests to be covered with the new coverage.
 */
 
private void build(int maxTests) throws BuilderException {

	// A zero or negative budget adds no tests.
	if (maxTests<=0) return;
	// The includes, all that tests holds so far, stay first.
	int includes = tests.size();

	// --------------------------------------------------------
	// Seeding the method with the possible initial coverage
	// --------------------------------------------------------

	BuilderArguments initArgs = new BuilderArguments();
	
	initArgs.put("profile",profile);
	initArgs.put("interaction level",new Integer(interactionLevel));
	initArgs.put("max new test cases",new Integer(maxTests));
	// The same tests and statistics objects are handed over. The OA builder appends into them and
	// rejects statistics built over a different Tuples object.
	initArgs.put("test cases",tests);
	initArgs.put("statistics",statistics);
	Builder oa = new OrthogonalArrayBuilder();
	oa.build(initArgs);
	
	// --------------------------------------------------------	
	// No more issus -> delete the test cases above
	// MAX_TESTS score targeted to the most regressive
	// --------------------------------------------------------
	
	TuplesManipulator manipulator = new TuplesManipulator(tests,statistics,includes);
	manipulator.selectRegression(maxTests);
	
	// --------------------------------------------------------	
	// Greedy approach for the rest
	// --------------------------------------------------------

	initArgs.put("max new test cases",new Integer(maxTests-(tests.size()-includes)));
	Builder tc = new TCBuilder();
	tc.build(initArgs);
}



/**
 * Generate the additional tests targeted to reach at least given coverage target
 * @param  coverageTarget given by float number between 0 and 1. The coverage mesure
 * of the result is garantueed to be above that parameter
 */
 
private void build(float coverageTarget) throws BuilderException {

	// A target of zero, a negative target or one above 1 leaves the tests unchanged.
	if (coverageTarget<=0 || coverageTarget>1) return;
	// The includes, all that tests holds so far, stay first.
	int includes = tests.size();

	// --------------------------------------------------------
	// Seeding the method with the possible initial coverage
	// --------------------------------------------------------

	BuilderArguments initArgs = new BuilderArguments();
	
	initArgs.put("profile",profile);
	initArgs.put("interaction level",new Integer(interactionLevel));
	initArgs.put("coverage target",new Float(coverageTarget));
	initArgs.put("test cases",tests);
	initArgs.put("statistics",statistics);
	Builder oa = new OrthogonalArrayBuilder();
	oa.build(initArgs);

	// --------------------------------------------------------	
	// No more issus -> delete the test cases above
	// MAX_TESTS score targeted to the most regressive
	// --------------------------------------------------------
	
	if (statistics.getCoverageMesure()>coverageTarget) {

		//
		// Greedy approach, just keeps the tests inside the FULL coverage
		//
		TuplesManipulator manipulator = new TuplesManipulator(tests,statistics,includes);
		// The OA seed already exceeds the target, so the tests are trimmed and the greedy TC step
		// is skipped.
		manipulator.selectRegression(statistics.getInteractionLevel(),coverageTarget);
		return;

	}
	
	// --------------------------------------------------------	
	// Greedy approach the the fragmented coverage
	// --------------------------------------------------------

	Builder tc = new TCBuilder();
	// Runs only when the OA seed did not exceed the target; it receives the same coverage target.
	tc.build(initArgs);
}




/**
 * Remove from the given tests the excluded ones
 * @param  excludes set of the tests to be excluded.
 */
  
private void removeExcludes(Tuples excludes) {
	tests.removeAll(excludes);
}


/**
 * Return the list of the contorllers associated with the builder
 * @return the list of the contorllers associated with the builder
 */
 
public List getBuilderControllers() {
	// This builder exposes no controllers; a new empty list is returned on each call.
	return new ArrayList();
}


};
