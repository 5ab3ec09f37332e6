/*
 * Orders the candidate values of each attribute so that values whose desired probability most
 * exceeds their current probability in the tuple space come first. The resulting per-attribute
 * comparators are handed to an exhaustive assignment generator. generate(Tuple) reads the current
 * distribution functions from the tuple space and pairs each one, by index, with the desired
 * function given at construction. generate(Tuple, List) lets a caller supply its own comparators
 * instead. The tuple space must be set, through the two-argument constructor or setTupleSpace,
 * before generate(Tuple) runs.
 */
package com.ibm.research.testing.whitch.builder.TOFU;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.research.testing.whitch.Tuple;
import com.ibm.research.testing.whitch.Tuples;
import com.ibm.research.testing.whitch.util.PluginConstants;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class WeightedAssignmentGenerator implements AssignmentGenerator {
	private static Class<WeightedAssignmentGenerator> cls = WeightedAssignmentGenerator.class; 
	private static final ITracer g_log = RlmTracer.getTracer(PluginConstants.PLUGIN_ID);

	public WeightedAssignmentGenerator(List desiredDist) {
		this.desiredDist = desiredDist;
		ag = new ExhaustiveAssignmentGenerator();
	}
	
	public WeightedAssignmentGenerator(Tuples tupleSpace, List desiredDist) {
		
		this.tupleSpace = tupleSpace;
		
		this.desiredDist = desiredDist;
		
		ag = new ExhaustiveAssignmentGenerator();
		
	}
	
	public void setTupleSpace(Tuples tuples) {
	    tupleSpace = tuples;
	}
	
	public Iterator generate(Tuple tuple) {
        String meth_name = "generate";
        
        g_log.trace(cls, meth_name, "tuple space = " + tupleSpace);
        
		List comps = new ArrayList(tupleSpace.getProfile().size());
		
		// Current distributions come from the tuple space, and desiredDist must have at least as
		// many entries, matched position by position.
		List currDist = TupleUtil.getDistributionFunctions(tupleSpace);
		
        g_log.trace(cls, meth_name,"n=" + currDist.size());
        g_log.trace(cls, meth_name,"desiredDist:" + desiredDist.size());
		
		
		int n = TupleUtil.getDistributionFunctions(tupleSpace).size();
		
		for ( int i = 0; i < n; ++i ) {
			
			DistributionFunction curr = (DistributionFunction)currDist.get(i);
			DistributionFunction desired = (DistributionFunction)desiredDist.get(i);
			
            g_log.trace(cls, meth_name, "curr[" + i + "] = " + curr);
            g_log.trace(cls, meth_name, "desired[" + i + "] = " + desired);
			
			comps.add(new DComp(curr, desired));
			
		}
		
		return ag.generate(tuple, comps);
	}
	
	public Iterator generate(Tuple tuple, List userComps) {
		
		// Caller-supplied comparators take precedence, and null falls back to the weighted ones
		// built from the distributions.
		if ( userComps != null ) 
			return ag.generate(tuple, userComps);
		
		return generate(tuple);
	}
	
	private static class DComp implements Comparator {
		
		public DComp(DistributionFunction current, DistributionFunction desired) {
			
			this.current = current;
			this.desired = desired;
			
		}
		
		public int compare(Object o1, Object o2) {
            String meth_name = "compare";
            
			double o1CurrDensity = current.density(o1);
			double o2CurrDensity =current.density(o2);
			
			double o1DesiredDensity = desired.density(o1);
			double o2DesiredDensity = desired.density(o2);
			
			// This is the shortfall of desired over current density, clamped at zero so that
			// overrepresented values tie. Example: desired 0.5 and current 0.2 give 0.3, while
			// desired 0.1 and current 0.4 give 0.
			double o1Diff = Math.max(0,o1DesiredDensity - o1CurrDensity);
			double o2Diff = Math.max(0,o2DesiredDensity - o2CurrDensity);
			
            g_log.trace(cls, meth_name, "curr = " + current);
            g_log.trace(cls, meth_name, "desired = " + desired);
            
            g_log.trace(cls, meth_name, "comparing " + o1 + " and " + o2);
            g_log.trace(cls, meth_name, "o1diff = " + o1Diff + "; o2Diff = " + o2Diff);
			
			// The larger shortfall sorts first, so with the numbers above, o1 (0.3) against o2 (0)
			// returns -1.
			if ( o1Diff > o2Diff ) return -1;
			if ( o1Diff < o2Diff ) return 1;
			
			return 0;
		}
		
		public String toString() {
			return "" + current + "\n" + desired;
		}
		
		private DistributionFunction current;
		private DistributionFunction desired;
		
	}
	
	public String toString() {
		return "desired distribution = " + desiredDist;
	}
	
	
	private List desiredDist;
	
	private AssignmentGenerator ag;
	
	private Tuples tupleSpace;
}
