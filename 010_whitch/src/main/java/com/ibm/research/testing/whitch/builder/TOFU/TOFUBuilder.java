/*
 * Builds test tuples with the TOFU algorithm from a BuilderArguments map that must hold a
 * TypeProfile under "profile" and an Integer under "interaction level". Every index combination of
 * that level, plus the points of any CoverageItems given under "interaction", forms the set of
 * interactions. BiyaniAlgorithm fills a result Tuples from these, with the optional includes,
 * excludes and a weighted assignment generator. getDesiredList separately turns attribute values
 * into per-attribute probability distributions.
 */
package com.ibm.research.testing.whitch.builder.TOFU;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.research.testing.whitch.CoverageItem;
import com.ibm.research.testing.whitch.StatisticalTuples;
import com.ibm.research.testing.whitch.Tuples;
import com.ibm.research.testing.whitch.TypeProfile;
import com.ibm.research.testing.whitch.builder.Builder;
import com.ibm.research.testing.whitch.builder.BuilderArguments;
import com.ibm.research.testing.whitch.builder.BuilderException;
import com.ibm.research.testing.whitch.builder.TOFU.panels.AdvancedController;
import com.ibm.research.testing.whitch.util.PluginConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * TOFUBuilder is the builder for the TOFU algorithm
 */
public class TOFUBuilder implements Builder 
{
	/**
	 * Passed as the class argument to every trace call in this class.
	 */
	private static Class<TOFUBuilder> cls = TOFUBuilder.class;
	private static final ITracer g_log = RlmTracer.getTracer(PluginConstants.PLUGIN_ID);
	
	public static String ASSIGMENT_GENERATOR_ = "ASSIGNMENT_GENERATOR";
    public static final String NAME = "TOFU";
    /**
     * Kept across calls: once a build sets "name", later builds without that key keep the earlier
     * name.
     */
    private String name = NAME;
	private TypeProfile profile;
    
    /**
     * Return a set of tuples generated from the given profile, using the TOFU algorithm, with the given interaction level and interactions
     * @param arguments Must include the TypeProfile and the interaction level
     */
    @SuppressWarnings("unchecked")
    public StatisticalTuples build(BuilderArguments arguments) throws BuilderException {
	final String meth_name = "StatisticalTuples";
	if (arguments.containsKey("name")) {
	    name = (String) arguments.get("name");
	}
	// A missing profile, or one that is not a TypeProfile, ends at the exception after this block.
	if ((arguments.containsKey("profile"))
		&& (arguments.get("profile") instanceof TypeProfile)) {
	    profile = (TypeProfile) arguments.get("profile");
	    Tuples result = new Tuples(profile);
	    if ((arguments.containsKey("interaction level"))
		    && (arguments.get("interaction level") instanceof Integer)) {
		Integer interactionLevel = (Integer) arguments
			.get("interaction level");
		// Entries are cast to CoverageItem below; a missing list becomes empty, so only the
		// generated combinations are used.
		List interactions = (List) arguments.get("interaction");
		if (interactions == null)
		    interactions = new ArrayList();
		// Missing includes or excludes default to empty Tuples over the same profile.
		Tuples includes = (Tuples) arguments.get("includes");
		if (includes == null)
		    includes = new Tuples(profile);
		Tuples excludes = (Tuples) arguments.get("excludes");
		if (excludes == null) {
			excludes = new Tuples(profile);
		}
			
		g_log.trace(cls, meth_name, excludes.view());
		List weights = (List)arguments.get("weights");
		if (excludes == null)
		    excludes = new Tuples(profile);
		// weights may be null here and is passed on as is.
		AssignmentGenerator ag = new WeightedAssignmentGenerator(weights);
		if (ag == null) {
		    throw new BuilderException("The assigment generator not specified");
		}
		if (ag instanceof WeightedAssignmentGenerator) {
		    WeightedAssignmentGenerator wag = (WeightedAssignmentGenerator) ag;
		    // The generator gets the same result Tuples that BiyaniAlgorithm fills, so both work
		    // on one tuple space.
		    wag.setTupleSpace(result);
		}
		    
		// A Set, so an extra interaction equal to a generated combination is kept once.
		Set allInteractions = generate(profile.size(), interactionLevel.intValue());
		for (int i=0; i < interactions.size(); i++) {
			allInteractions.add(((CoverageItem) interactions.get(i)).getPoints());
		}
			
		BiyaniAlgorithm ba = new BiyaniAlgorithm(includes, excludes, allInteractions, ag, result);
		ba.run();
		// Passes the raw "interaction" argument, which may be null, not the defaulted list.
		return new StatisticalTuples(getName(), result,
					 interactionLevel.intValue(), (List)arguments.get("interaction"));
	    }
	    throw new BuilderException("The interaction level not specified");
	}
	throw new BuilderException("The profile is not specified");
    }
    
    /**
     * Return the name of this builder.
     * @see Builder#getName()
     */
    public String getName() {
	return name;
    }

    /**
     * Return a string description of this object.
     * @return the name of this builder.
     * @see Builder#getName()
     */
    public String toString() {
	return getName();
    }

    
    /**
     * Collects every List produced by CombinatorialIterator for the given size and level.
     */
    private Set generate(int size, int interactionLevel) {
	Set interactions = new HashSet();
	Iterator it = new CombinatorialIterator(size, interactionLevel);
	while (it.hasNext()) {
	    List comb = (List) it.next();
	    interactions.add(comb);
	}
	return interactions;
    }

	@Override
	public List getBuilderControllers() {
		List tofuPanel = new ArrayList();
		// Returns the controller class itself, not an instance.
		tofuPanel.add(AdvancedController.class);
		return tofuPanel;
	}
	
	/**
	 * Each value whose string form matches the fixed name (ignoring case) gets weight 5, every
	 * other value 1. For a type with values [A, B, C] where only A matches, weights are [5, 1, 1],
	 * total 7, giving A 5/7 ≈ 0.714 and B and C 1/7 ≈ 0.143 each.
	 */
	public static List getDesiredList(TypeProfile profile){
		final String meth_name = "getDesiredList";
		List weights = new ArrayList();
		for (int i=0; i < profile.size(); i++){
			int size = profile.getAttribute(i).getType().size();
			g_log.trace(cls, meth_name, profile.getAttribute(i).getType().getName() + size);
			List weight = new ArrayList();
			for (int j=0;j<size; j++){
				if(profile.getAttribute(i).getType().get(j).toString().equalsIgnoreCase("IBM")){
					weight.add(Integer.valueOf(5));
				} else {
					weight.add(Integer.valueOf(1));
				}
			}
			weights.add(weight);
		}
		List desired = new ArrayList();
		for(int i=0; i < weights.size(); i++){
			List weight = (List)weights.get(i);
			// Attributes whose type has no values add no distribution, so later entries shift and
			// the list can be shorter than the profile.
			if(weight != null && weight.size() != 0){
				Map probabilities = new HashMap();
				int totalWeight = 0;
				for(int j=0; j< weight.size(); j++)
					totalWeight += ((Integer)weight.get(j)).intValue();
				for(int j=0; j< weight.size(); j++){
					int curWeight = ((Integer)weight.get(j)).intValue();
					// The cast makes this floating-point division; integer division would give 0
					// for every value below the total. Equal values in one type share a map key,
					// so the later one overwrites the earlier.
					probabilities.put(profile.getAttribute(i).getType().get(j), new Double((double)curWeight/totalWeight));
				}
				desired.add(new EnumeratedDistributionFunction(probabilities));
			} 
		}
		return desired;
	}
}
