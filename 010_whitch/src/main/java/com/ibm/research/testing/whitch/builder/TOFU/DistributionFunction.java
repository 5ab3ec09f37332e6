/*
 * Maps values to densities, exposing the values, their densities and a lookup by value.
 */
package com.ibm.research.testing.whitch.builder.TOFU;

import java.util.Iterator;

public interface DistributionFunction {
  public Iterator getValues();
  public Iterator getDensities();
  public double density(Object o);
}
