package com.ibm.research.testing.whitch.builder.TOFU;

import com.ibm.research.testing.whitch.Tuple;
import com.ibm.research.testing.whitch.Tuples;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/** The InteractionGenerator class is used to generate all full
 * tuples that satisfy all unary and binary interaction constraints.
 */
public final class InteractionGenerator {
    // Constants
    private static final String varPrefix = "_X";

    // State
    private Tuples result;
    private Tuples source;
    private Set interactions;


    /** Constructs the InteractionGenerator whose job is to
     *  generate the full result tuples from a specification
     * of interaction constraints.
     */
    public InteractionGenerator(
	    Tuples source,
	    Tuples result,
	    Set interactions) {
	this.source = source;
	this.result = result;
	this.interactions = interactions;
    }

    /** Returns the computed result tuples.
     */
    public Tuples getResult() {
	return result;
    }

    /** Run the generation algorithm.
     */
    public void run() {
	Iterator it = source.iterator();
	while(it.hasNext()) {
	    Tuple t = (Tuple) it.next();
	    generate(t);
	}
    }

    /**
     * Tuples with no variable from interactions are added unchanged. Otherwise one result tuple is
     * added for every exhaustive assignment of those variables.
     */
    private void generate(Tuple t) {
	Tuple iVarTuple = TupleUtil.collectVars(t, interactions);
	if(iVarTuple.size() == 0) {
	    result.add(t);
	    return;
	}
	AssignmentGenerator generator =
	    new ExhaustiveAssignmentGenerator();
	Iterator it = generator.generate(iVarTuple);
	while(it.hasNext()) {
	    Map assign = (Map) it.next();
	    Tuple newTuple = new Tuple(t.getValues(),
				       result.getProfile());
	    TupleUtil.substitute(newTuple, assign);
	    // The current result size makes the prefix, so leftover variables in each new tuple get
	    // names distinct from earlier tuples. For example, with result size 3, a variable at
	    // position 2 becomes _X3_2.
	    int tupleIndex = result.size(); 
	    TupleUtil.renameVariables(newTuple, varPrefix + tupleIndex + "_");
	    result.add(newTuple);
	}
    }
}
