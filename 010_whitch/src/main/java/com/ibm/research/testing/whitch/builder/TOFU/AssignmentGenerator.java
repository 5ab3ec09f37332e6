/*
 * Each call returns an iterator over assignments for the variables of a tuple, optionally ordered
 * by a list of per-position comparators.
 */
package com.ibm.research.testing.whitch.builder.TOFU;

import com.ibm.research.testing.whitch.Tuple;

import java.util.Iterator;
import java.util.List;

public interface AssignmentGenerator {
  public Iterator generate(Tuple tuple);
  public Iterator generate(Tuple tuple, List comps);
}
