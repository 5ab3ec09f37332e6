package com.ibm.research.testing.whitch.builder.TOFU;

import com.ibm.research.testing.whitch.Tuple;
import com.ibm.research.testing.whitch.Tuples;
import com.ibm.research.testing.whitch.TypeProfile;
import com.ibm.research.testing.whitch.Variable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The TupleUtil class supplies basic utility operations on Tuple
 * objects.
 */
public class TupleUtil {

    /** Change the names of all Variables in the specified tuple
     * to have prefix.  After renaming, the names of all variables
     * follow the model: <prefixName><position> 
     * e.g. if prefixName is set to _Var and a variable was at
     * position 4, then the new name of the variable will be _Var4.
     */
    public static void renameVariables(Tuple t, String prefix) {
	// The suffix is the position in t, not a count of variables. With prefix _X3 and variables at
	// positions 0 and 2, they become _X30 and _X32.
	int n = t.size();
	for(int i = 0; i < n; i++) {
	    Object value = t.get(i);
	    if(value instanceof Variable) {
		Variable newVar = Variable.getInstance(prefix + i);
		t.set(i, newVar);
	    }
	}
    }

    /** Return a map containing a substitution that can be applied to both t1 and
     * t2 in order to make them syntactically equivalent (based on unification of
     * variables with values).  If t1 and t2 cannot be unified, return null.
     * If t1 and t2 are ground then an empty map is returned if they are identical and null otherwise.
     * @param t1
     * @param t2
     * @return A substitution that can be applied to t1 and t2 or null if t1 and t2 do not unify.
     */
    public static Map unify(Tuple t1, Tuple t2) {
	// Different arities throw instead of returning null.
	if(t1.size() != t2.size()) {
	    throw new IllegalArgumentException("The arity of the two argument tuples must be the same.");   
	}
	// Each variable is bound to the object opposite it, which may itself be a variable; when both
	// sides are variables, o1 is bound. A later binding of the same variable replaces an earlier
	// one. A tuple unified with itself yields each variable bound to itself.
	Map result = new HashMap();
	int n = t1.size();
	for(int i=0; i < n; i++) {
	    Object o1 = t1.get(i);
	    Object o2 = t2.get(i);
	    if(o1 instanceof Variable) {
		result.put(o1, o2);
	    }
	    else if(o2 instanceof Variable) {
		result.put(o2, o1);
	    }
	    else if(!o1.equals(o2)) {
		return null;
	    }
	}
	return result;	
    }
	
    /** Returns true if the second tuple is unified by the substitution
     * and after unification, the first tuple syntactically equals the unified
     * second tuple.
     */
    public static boolean unifiesWith(Tuple t1, Tuple t2, Map sub) {
	// True when t2 with sub applied still unifies with t1.
	Tuple newTuple = new Tuple(t2);
	substitute(newTuple, sub);
	if(unify(t1, newTuple) != null) {
	    return true;
	}
	return false;
    }
	
    public static boolean isVariable(Tuple t, int i) {
	return (t.get(i) instanceof Variable);
    }

    /** Apply substitution, a mapping of Variables to new values, to 
     *  to the Tuple instance t.
     */
    public static void substitute(Tuple t, Map substitution) {
	// A single pass: a variable bound to another variable is replaced once, and chains are not
	// followed. Unbound variables, and variables bound to null, stay as they are.
	for(int i = 0; i < t.getValues().size(); i++) {
	    Object v = t.getValues().get(i);
	    Object o = substitution.get(v);
	    if(o != null) {
		t.set(i, o);
	    }
	    else {
		t.set(i, v);
	    }
	}
    }
    
    /** Return true if t is refined by substution.  A Tuple t is refined by substitution
     * if one of the Variables in a position in t gets assigned to a concrete value by the
     * substitution.
     */
    public static boolean isRefinedBy(Tuple t, Map substitution) {
	int n = t.size();
	for(int i = 0; i < n; i++) {
	    Object v = t.get(i);
	    Object o = substitution.get(v);
	    // Binding a variable to another variable does not count as refinement.
	    if(o != null && !(o instanceof Variable)) {
		return true;
	    }
	}
	return false;
    }

    public static boolean isGround(Tuple t) {
	int n = t.size();
	for(int i = 0; i < n; i++) {
	    if(t.get(i) instanceof Variable) {
		return false;
	    }
	}
	return true;
    }
    
    /**
     * Returns the first tuple in iteration order that unifies, or null. This can be the tuple
     * itself when it belongs to tuples.
     */
    public static Unification findUnification(Tuples tuples, Tuple tuple) {
	Iterator it = tuples.iterator();
	while(it.hasNext()) {
	    Tuple otherTuple = (Tuple) it.next();
	    Map sub = unify(tuple, otherTuple);
	    if(sub != null) {
		return new Unification(tuple, otherTuple, sub);
	    }
	}
	return null;
    }

    /**
     * Includes tuple itself when it is in tuples.
     */
    public static Set findAllUnify(Tuples tuples, Tuple tuple) {
        Set result = new HashSet();
        Iterator it = tuples.iterator();
        while(it.hasNext()) {
            Tuple tuple2 = (Tuple) it.next();
            Map unification = TupleUtil.unify(tuple, tuple2);
            if(unification != null) {
                result.add(tuple2);
            }
        }
        return result;
    }
    
    /************************************************
     * The following methods all operate on the set of
     * Tuples.
     ***********************************************/

    public static Tuple findNonGroundTuple(Tuples tuples) {
	Iterator it = tuples.iterator();
	while(it.hasNext()) {
	    Tuple t = (Tuple) it.next();
	    if(!isGround(t)) {
		return t;
	    }
	}
	return null;
    }

    public static boolean isGround(Tuples ts) {
	Iterator it = ts.iterator();
	while(it.hasNext()) {
	    Tuple t = (Tuple) it.next();
	    if(!isGround(t)) {
		return false;
	    }
	}
	return true;
    }

    /**
     * Each pass removes one non-ground tuple. It is substituted and put back only when sub binds
     * every variable in it; otherwise it is dropped. Ground tuples are never touched.
     */
    public static void substitute(Tuples tuples, Map sub) {
	Tuple t = findNonGroundTuple(tuples);
	while(t != null) {
	    tuples.remove(t);
	    if(checkNonGroundTupleValid(t, sub)) {
		substitute(t, sub);
		tuples.add(t);
	    }
	    t = findNonGroundTuple(tuples);
	}
    }

    /** This method returns true if the non-ground tuple t
     * can be ground by the substitution sub.  If false is returned
     * we must cancel the substitution action.
     */
    public static boolean checkNonGroundTupleValid(Tuple t, Map sub) {
	// A variable bound to null counts as unbound.
	for(int i = 0; i < t.size(); i++) {
	    if(t.get(i) instanceof Variable && 
		    sub.get(t.getValues().get(i)) == null) {
		return false;
	    }
	}
	return true;
    }
    
    public static boolean satisfies(Tuples tuples, Constraint cons) {
	Iterator it = tuples.iterator();
	while(it.hasNext()) {
	    Tuple t = (Tuple) it.next();
	    if(!cons.isSatisfiedBy(t)) {
		return false;
	    }
	}
	return true;
    }
    
    public static void filter(Tuples tuples, Constraint cons) {
	Iterator it = tuples.iterator();
	while(it.hasNext()) {
	    Tuple t = (Tuple) it.next();
	    if(!cons.isSatisfiedBy(t)) {
		it.remove();
	    }
	}
    }

    /**
     * Takes only the first assignment from each tuple's iterator and merges them into one map, so
     * a variable shared by several tuples keeps the last tuple's value. A tuple whose iterator is
     * empty leaves its variables unbound, so the final substitute drops it.
     */
    public static void generateAssignment(Tuples tuples, AssignmentGenerator ag) {
	Map sub = new HashMap();
	Iterator it = tuples.iterator();
	while(it.hasNext()) {
	    Tuple t = (Tuple) it.next();
	    Iterator ait = ag.generate(t);
	    if(ait.hasNext()) {
		sub.putAll((Map) ait.next());
	    }
	}
	TupleUtil.substitute(tuples, sub);
    }

    /** Return a list of attribute values for a specific attribute of a Tuples object.
     * To illustrate, suppose the Tuples object has the following schema.  Let's
     * call this tuples object t.
     * 
     * Attribute1 Attribute2 Attribute3
     *    A	         B
     *    C          D
     *    E          F            G
     *
     * Then, calling TupleUtil.getAttributeValues(t, 1) would return the
     * list:
     * 
     * [B, D, F]
     * 
     * The index of the first attribute is zero. An IndexOutOfBoundsException is
     * thrown if the attribute index is out of range (< 0 || >= the number of attributes).
     */
    public static List getAttributeValues(Tuples tuples, int attIndex) {
	List result = new ArrayList();
	int numDims = tuples.getProfile().size();
	// An empty profile gives maxIndex -1, so every index is rejected.
	int maxIndex = numDims - 1;
	if(attIndex < 0 || attIndex > maxIndex) {
	    throw new IndexOutOfBoundsException("The attribute index must be >= 0 and < " + maxIndex);
	}
	Iterator it = tuples.iterator();
	while(it.hasNext()) {
	    Tuple tuple = (Tuple) it.next();
	    Object v = tuple.get(attIndex);
	    result.add(v);
	}
	return result;
    }

    /** Compute and return a list of the marginal distributions of the tuples object,
     * one per attribute.  They are the probabilities of each individual
     * attribute value in the Tuples object.
     */
    public static List getDistributionFunctions(Tuples tuples) {
	int numDims = tuples.getProfile().size();
	List result = new ArrayList(numDims);
	for(int i = 0; i < numDims; i++) {
	    // Each function is built from the whole column, variables included.
	    result.add(new CollectionDistributionFunction(getAttributeValues(tuples, i)));   
	}
	return result;
    }

    /** Collect the variables in tuple t and return a Tuple object consisting
     * of a list containing the variables in t and a type profile consisting
     * of the attributes of the variables in t, in the same order they were
     * in tuple t.
     */
    public static Tuple collectVars(Tuple t) {
	return collectVars(t, null);
    }

    /** Collect the variables in tuple t and return a Tuple object consisting
     * of a list containing the variables in t and a type profile consisting
     * of the attributes of the variables in t, in the same order they were
     * in tuple t.  However, only collect the variables that are contained in vars.
     */
    public static Tuple collectVars(Tuple t, Set vars) {
	// A null vars collects every variable. A variable repeated at several positions is collected
	// once per position.
	List values = new ArrayList();
	List dims = new ArrayList();
	int n = t.size();
	for(int i = 0; i < n; i++) {
	    Object value = t.get(i);
	    if(value instanceof Variable) {
		Variable v = (Variable) value;
		if(vars == null || vars.contains(v)) {
		    values.add(v);
		    dims.add(t.getProfile().getAttribute(i)); 
		}
	    }
	}
	TypeProfile profile = new TypeProfile(dims);
	return new Tuple(values, profile);
    }
}
