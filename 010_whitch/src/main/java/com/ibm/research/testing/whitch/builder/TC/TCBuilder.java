package com.ibm.research.testing.whitch.builder.TC;

import com.ibm.research.testing.whitch.DefaultTuplesStatistics;
import com.ibm.research.testing.whitch.StatisticalTuples;
import com.ibm.research.testing.whitch.Tuple;
import com.ibm.research.testing.whitch.Tuples;
import com.ibm.research.testing.whitch.TuplesStatistics;
import com.ibm.research.testing.whitch.TypeProfile;
import com.ibm.research.testing.whitch.builder.Builder;
import com.ibm.research.testing.whitch.builder.BuilderArguments;
import com.ibm.research.testing.whitch.builder.BuilderException;

import java.util.ArrayList;
import java.util.List;

/**
 * The TC creator for Whitch
 */
public class TCBuilder implements Builder {
    
    /**
     * The creator name
     */
    public static final String NAME = "TC Creator";

    /**
     * The name of the test cases
     */
    private String name = NAME;
    
    /**
     * {@code t} - the interaction level
     */
    private int interactionLevel = 1;
    
    /**
     * {@code t} - the interaction coverage parameter
     */
    private int coverageFactor = 1;
    
    /**
     * The type profile for the test cases
     */
    private TypeProfile profile;
    
    /**
     * The test set
     */
    private Tuples tests;
    
    /**
     * The test set statistics
     */
    private TuplesStatistics statistics;
    
    /**
     * Gets the creator name
     * @return the name
     */
    public String getName() {
        return name;
    }
    
    /**
     * Converts the {@code TCBuilder} instance to string
     * @return a string representation of the object
     */
    @Override
    public String toString() {
        return getName();
    }
    
    /**
     * Builds the test cases
     * @param arguments the arguments
     * @return the test cases {@link Tuples} instance
     * @throws BuilderException if something goes wrong
     */
    public StatisticalTuples build(BuilderArguments arguments) throws BuilderException {
        
        // Gets the creator name
        if (arguments.containsKey("name")) {
            // The name stays in the instance, so a later build without "name" reuses it.
            name = (String)arguments.get("name");
        }
        
        // Gets the type profile
        // This argument is **mandatory**
        if (arguments.containsKey("profile") && arguments.get("profile") instanceof TypeProfile) {
            profile = (TypeProfile)arguments.get("profile");
            // This empty set is replaced when "test cases" is given.
            tests = new Tuples(profile);
        } else {
            throw new BuilderException("The test profile not specified");
        }

        // Gets the interaction level
        // This argument is **mandatory**
        if (arguments.containsKey("interaction level") && arguments.get("interaction level") instanceof Integer) {
            // Only an Integer is accepted; any other value throws even when the key is present.
            interactionLevel = ((Integer)arguments.get("interaction level")).intValue();
        } else {
            throw new BuilderException("The interaction level not specified");
        }
        
        // Gets the test cases
        // If they are not specified we create an empty object
        if (arguments.containsKey("test cases")) {
            if (!(arguments.get("test cases") instanceof Tuples)) {
                throw new BuilderException("Bad test cases argument");
            }
            // The given Tuples object is not copied; tests.add below grows it in place.
            tests = (Tuples)arguments.get("test cases");
            
            // Gets the statistics
            // If they are not specified we create new statistics, otherwise
            // we check that statistics matches the test cases
            if (arguments.containsKey("statistics")) {
                if (!(arguments.get("statistics") instanceof TuplesStatistics)) {
                    throw new BuilderException("Bad statistics argument");
                }
                statistics = (TuplesStatistics)arguments.get("statistics");
                // This is an identity check: the statistics must be built on this very Tuples
                // object, and an equal copy is rejected.
                if (tests != statistics.getTuples()) {
                    throw new BuilderException("The test cases and statistics do not match");
                }
            } else {
                // Gets the interactions
                // If they are not specified we create new statistics, otherwise
                // we create a new coveredInteraction
                if (arguments.containsKey("interaction")) {
                    // The cast throws ClassCastException when the argument is not a List.
                    List interactions = (List)arguments.get("interaction");
                    // coverageFactor is never changed in this class, so statistics are always
                    // built with 1.
                    statistics = new DefaultTuplesStatistics(tests, interactionLevel, coverageFactor, interactions);
                } else {
                    statistics = new DefaultTuplesStatistics(tests, interactionLevel, coverageFactor);
                }
            }
        } else {
            // Gets the interactions
            // If they are not specified we create new statistics, otherwise
            // we create a new coveredInteraction
            if (arguments.containsKey("interaction")) {
                List interactions = (List)arguments.get("interaction");
                statistics = new DefaultTuplesStatistics(tests, interactionLevel, coverageFactor, interactions);
            } else {
                statistics = new DefaultTuplesStatistics(tests, interactionLevel, coverageFactor);
            }
        }

        // Gets the max number of new test cases
        // If it is specified we create the corresponding amount of the tests
        if (arguments.containsKey("max new test cases")) {
            if (!(arguments.get("max new test cases") instanceof Integer)) {
                throw new BuilderException("Bad MAX NEW TESTS argument");
            }
            // This key takes precedence: when it is present, "coverage target" is ignored.
            int maxNew = ((Integer) arguments.get("max new test cases")).intValue();
            build(maxNew);
        } else {

            // Gets the coverage target
            // If it is specified we create the tests untill we reach the coverage
            // target.
            if (arguments.containsKey("coverage target")) {
                float coverageTarget = 0;
                if (arguments.get("coverage target") instanceof Float) {
                    coverageTarget = ((Float)arguments.get("coverage target")).floatValue();
                } else if (arguments.get("coverage target") instanceof Integer) {
                    // An Integer is read as a percentage, so 80 becomes 0.8. A Float is used as
                    // given, so it must already be a fraction.
                    coverageTarget = ((Integer)arguments.get("coverage target")).intValue();
                    coverageTarget /= 100;
                } else {
                    throw new BuilderException("The coverage target not specified");
                }
                build(coverageTarget);
            }
        }
        
        // With neither limit given, no tests are added and the result holds the given or empty
        // tests.
        return new StatisticalTuples(getName(), tests, statistics);
    }
    
    /**
     * Builds tests cases by adding new test untill it reach the limit
     * @param maxNewTestCases the limit of new test cases
     */
    private void build(int maxNewTestCases) {

        // Zero or a negative limit adds nothing.
        if (maxNewTestCases <= 0) {
            return;
        }
        for (; maxNewTestCases > 0; maxNewTestCases--) {
            Tuple test = LineCreator.addNewLineInToCoveringMatrix(coverageFactor, statistics.getCoverageStatistics());
            // Null means no interaction needs covering any more, so the loop stops before the
            // limit.
            if (test == null) {
                return;
            }
            tests.add(test);
        }
    }

    /**
     * Builds tests cases by adding new test untill the coverage
     * for it reaches the coverage target
     * @param coverageTarget the coverage target
     */
    private void build(float coverageTarget) {

        // The loop ends when the target is reached or no further line can be made, so the target
        // may be left unmet.
        while (statistics.getCoverageMesure() < coverageTarget) {
            Tuple test = LineCreator.addNewLineInToCoveringMatrix(coverageFactor, statistics.getCoverageStatistics());
            if (test == null) {
                return;
            }
            tests.add(test);
        }
    }
    
    /**
     * <p>Returns a list of the widgets with parameters for the creator</p>
     *
     * <p>There are no widgets for this creator</p>
     *
     * @return an empty list of the widgets
     */
    public List getBuilderControllers() {
        // A new empty list is returned on each call.
        return new ArrayList();
    }
    
}
