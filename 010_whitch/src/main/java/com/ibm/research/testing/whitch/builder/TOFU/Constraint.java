/*
 * A predicate over arbitrary objects; the TRUE and FALSE constants accept and reject everything.
 */
package com.ibm.research.testing.whitch.builder.TOFU;

public interface Constraint {
    boolean isSatisfiedBy(Object o);
    
    Constraint TRUE = new Constraint() { public boolean isSatisfiedBy(Object o) { return true;}};
    Constraint FALSE = new Constraint() { public boolean isSatisfiedBy(Object o) { return false;}};
}
