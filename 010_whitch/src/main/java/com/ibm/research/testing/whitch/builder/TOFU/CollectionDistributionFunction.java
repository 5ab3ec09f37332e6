/*
 * Computes relative frequencies once, at construction, and answers every later query from the
 * resulting EnumeratedDistributionFunction.
 */
package com.ibm.research.testing.whitch.builder.TOFU;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.research.testing.whitch.Variable;
import com.ibm.research.testing.whitch.util.PluginConstants;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * given a collection, computes its frequency distribution function
 */
public final class CollectionDistributionFunction implements DistributionFunction {
  private static Class cls = CollectionDistributionFunction.class;
  private static final ITracer g_log = RlmTracer.getTracer(PluginConstants.PLUGIN_ID);

  private Collection source;
  private DistributionFunction df;
  
  /**
   * The collection is read only here, so later changes to it do not alter the densities.
   */
  public CollectionDistributionFunction(Collection source) {
    this.source = source;
    df = distributionFunction(source);
  }

  public Iterator getValues() { return df.getValues(); }
  public Iterator getDensities() { return df.getDensities(); }
  public double density(Object value) { return df.density(value); }
  
  /**
   * Counts each non-Variable value, then divides each count by the size of the whole collection,
   * Variables included, so with Variables present the densities sum to less than one. Example: [a,
   * a, b, X], with X a Variable, gives a = 2/4 = 0.5 and b = 1/4 = 0.25.
   */
  private DistributionFunction distributionFunction(Collection values) {
    String meth_name = "distributionFunction";
    Map freq = new HashMap();
    for (Iterator it = values.iterator(); it.hasNext(); ) {
      Object v = it.next();
      if (v instanceof Variable)
        continue;
      Integer count = (Integer)freq.get(v);
      if (count == null) {
        count = new Integer(1);
        freq.put(v, count);
      } else
        freq.put(v, new Integer(count.intValue()+1));
    }

    g_log.trace(cls, meth_name, "in collection dist freq = "+freq);
    Map result = new HashMap();
    // An empty collection leaves freq empty, so the division below never runs with a size of zero.
    double size = values.size();
    for (Iterator it = freq.keySet().iterator(); it.hasNext(); ) {
      Object key = it.next();
      Integer count = (Integer)freq.get(key);
      Double d = new Double(count.intValue()/size);
      result.put(key, d);
    }
    g_log.trace(cls, meth_name, "in collection dist freq = "+freq);
    return new EnumeratedDistributionFunction(result);
  }

  public String toString() {
    return df.toString();
  }
}
