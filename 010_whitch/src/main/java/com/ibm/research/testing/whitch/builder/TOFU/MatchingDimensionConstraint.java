package com.ibm.research.testing.whitch.builder.TOFU;

import com.ibm.research.testing.whitch.Tuple;
import com.ibm.research.testing.whitch.Tuples;

import java.util.List;

/**
 * Satisfied only by a Tuple or Tuples whose profile equals dims under dims.equals. Any other
 * argument, null included, fails.
 */
final class MatchingDimensionConstraint implements Constraint {

    // State.
    private List dims;

    /** Construct an instance that checks whether a tuple has dims dimensions.
     * @param dims The dimensions to match.
     */
    public MatchingDimensionConstraint(List dims) {
	this.dims = dims;
    }

    public boolean isSatisfiedBy(Object argument) {
        if(argument instanceof Tuple) {
            Tuple t = (Tuple) argument;
            return dims.equals(t.getProfile());
        }
        else if(argument instanceof Tuples) {
            Tuples ts = (Tuples) argument;
            return dims.equals(ts.getProfile());
        }
        else {
            return false; //other types not supported.
        }
    }

    public String toString() {
        return "Tuples with dimensions: " + dims;
    }
}
