/*
 * Builds a result tuple table from includes, excludes and interactions through a fixed sequence of
 * steps that all work on the same result table. The removed table starts empty, with the result's
 * profile.
 */
package com.ibm.research.testing.whitch.builder.TOFU;

import com.ibm.research.testing.whitch.Tuples;

import java.util.HashSet;
import java.util.Set;

public final class BiyaniAlgorithm {
  private static final int defMaxTries = 100;

  private Tuples includes;
  private Tuples excludes;
  private AssignmentGenerator assignmentGenerator;
  private Set interactions;
  private Tuples result;
  private Tuples removed;
    
  public BiyaniAlgorithm(Tuples includes,
                         Tuples excludes,
                         Set interactions,
                         AssignmentGenerator assignmentGenerator,
                         Tuples result) {
    this.includes = includes;
    this.excludes = excludes;
    this.interactions = interactions;
    this.assignmentGenerator = assignmentGenerator;
    this.result = result;
    removed = new Tuples(result.getProfile());
  }

  public Tuples getResult() {
    return result;
  }
  
  public Tuples getRemoved() {
    return removed;
  }
  
  /**
   * Order matters. Tuples that unify with an exclude are filtered out first. The filtered table is
   * then cloned before minimisation and assignment run, and DominantMinimizer receives that clone
   * as the tuples the final rows must still cover.
   */
  public void run() {
    Set interactingVars = new HashSet();
    // interactingVars starts empty and is passed to both generators.
    InteractionSpecificationGenerator isg = new InteractionSpecificationGenerator(includes, interactingVars, interactions);
    isg.run();
    InteractionGenerator ig = new InteractionGenerator(includes, result, interactingVars);
    ig.run();
    ExcludesConsistencyConstraint tc = new ExcludesConsistencyConstraint(excludes);
    TupleUtil.filter(result, tc);
    Tuples saveSpace = (Tuples)result.clone();
    UnificationMinimizer gm = new UnificationMinimizer(result, tc);
    gm.run();
    // Assignments come from the caller's generator, but only those whose substituted tuple still
    // passes the excludes constraint are kept.
    TupleUtil.generateAssignment(result, new FilteredAssignmentGenerator(tc, assignmentGenerator));
    DominantMinimizer d = new DominantMinimizer(result, saveSpace);
    d.run();
  }
}
