/*
 * A distribution backed directly by a map from value to Double.
 */
package com.ibm.research.testing.whitch.builder.TOFU;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class EnumeratedDistributionFunction implements DistributionFunction {
  private Map function;

  public EnumeratedDistributionFunction() {
    this(new HashMap());
  }
  
  /**
   * Keeps the given map itself, so later changes to it show in every query.
   */
  public EnumeratedDistributionFunction(Map function) {
    this.function = function;
  }

  /**
   * A value missing from the map has density 0.
   */
  public double density(Object value) {
    Double d = (Double)function.get(value);
    if (d == null)
      return 0;
    return d.doubleValue();
  }

  public Iterator getValues() {
    return function.keySet().iterator();
  }

  /**
   * Iterates the same map as getValues, so while the map is unchanged the two iterators run in
   * matching order.
   */
  public Iterator getDensities() {
    return function.values().iterator();
  }


  public String toString() {
    return function.toString();
  }
}
