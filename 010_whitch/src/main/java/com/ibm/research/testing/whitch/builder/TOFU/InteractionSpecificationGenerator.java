package com.ibm.research.testing.whitch.builder.TOFU;

import com.ibm.research.testing.whitch.Tuple;
import com.ibm.research.testing.whitch.Tuples;
import com.ibm.research.testing.whitch.Variable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/** The InteractionSpecificationGenerator builds one tuple of variables
 * per interaction, marking the interacting positions with universal variables.
 */
public class InteractionSpecificationGenerator {
    // Constants.
    private static final String universalVarPrefix = "_A";
    private static final String existentialVarPrefix = "_E";

    
    // State.
    private Tuples result;
    private Set interactingVars;
    private Set interactions;

    /** Construct the InteractionSpecificationGenerator that will
     * generate a set of tuples that specify that there are
     * correlations with the given interactions.
     */
    public InteractionSpecificationGenerator(Tuples result, Set interactingVars, Set interactions) {
	this.result = result;
	this.interactingVars = interactingVars;
	this.interactions = interactions;
    }

    /** The public method to drive the algorithm.
     */
    public void run() {
        // count numbers the interactions in iteration order, and it goes into every variable name
        // so that each interaction's variables differ from the others'.
        int count = 0;
	Iterator it = interactions.iterator();
	while(it.hasNext()) {
	    Collection interaction = (Collection) it.next();
	    generate(interaction, count++);
	}
    }

    /**
     * Builds one tuple per interaction. Every position starts as an existential variable, and each
     * index in comb is replaced by a universal variable that is also recorded in interactingVars.
     * Indices must lie in 0 .. profile size - 1. For example, count 2 and index 3 give _A2_3.
     */
    private void generate(Collection comb, int count) {
	// Set tuple data to be existential variables.
	List tupleData = initialize(count);

	// Update tuple data based on interaction and set of interacting variables.
	Iterator it = comb.iterator();
	while(it.hasNext()) {
	    int index = ((Integer) it.next()).intValue();
	    Variable variable = Variable.getInstance(universalVarPrefix + count + "_" + index);
	    interactingVars.add(variable);
	    tupleData.set(index, variable);
	}

	// Construct and add to result tuple.
	result.add(new Tuple(tupleData, result.getProfile()));
    }

    /**
     * One existential variable per dimension, named by count then position. For example, count 0
     * and position 1 give _E0_1.
     */
    private List initialize(int count) {
        int numDims = result.getProfile().size();
	List result = new ArrayList(numDims);
	for(int i = 0; i < numDims; i++) {
	    result.add(Variable.getInstance(existentialVarPrefix + count + "_" + i));
	}
	return result;
    }
}
