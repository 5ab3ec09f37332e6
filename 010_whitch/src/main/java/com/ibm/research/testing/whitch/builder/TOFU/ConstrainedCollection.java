/*
 * Implements Set by forwarding each call to the collection a subclass supplies. Before add, addAll
 * and removeAll it checks the subclass's constraint, and if the check fails it throws
 * IllegalArgumentException without touching the collection. remove, retainAll and clear are not
 * checked. Set behaviour, such as ignoring duplicates, depends on the collection getCollection
 * returns.
 */
package com.ibm.research.testing.whitch.builder.TOFU;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public abstract class ConstrainedCollection implements Set {
    public int size() {
        return getCollection().size();
    }
    
    public boolean isEmpty() {
        return getCollection().isEmpty();
    }
    
    public boolean contains(Object o) {
        return getCollection().contains(o);
    }
    
    public Iterator iterator() {
        return getCollection().iterator();
    }
    
    public Object[] toArray() {
        return getCollection().toArray();
    }
    
    public Object[] toArray(Object[] a) {
        return getCollection().toArray(a);
    }
    
    public boolean add(Object o) {
        Constraint c = getConstraint();
        if (c.isSatisfiedBy(o))
            return getCollection().add(o);
        else
            throw new IllegalArgumentException("The argument "+o+" is illegal because it violates the constraint: "+c);
    }
    
    public boolean remove(Object o) {
        return getCollection().remove(o);
    }
    
    public boolean containsAll(Collection c) {
        return getCollection().containsAll(c);
    }
    
    /**
     * The constraint is tested once, on the argument collection as a whole, not on each of its
     * elements.
     */
    public boolean addAll(Collection c) {
        Constraint cons = getConstraint();
        if (cons.isSatisfiedBy(c))
            return getCollection().addAll(c);
        else
            throw new IllegalArgumentException("The argument "+c+" is illegal because it violates the constraint: "+cons);
    }
    
    public boolean retainAll(Collection c) {
        return getCollection().retainAll(c);
    }
    
    /**
     * Unlike remove, bulk removal passes through the same whole-collection constraint test as
     * addAll.
     */
    public boolean removeAll(Collection c) {
        Constraint cons = getConstraint();
        if (cons.isSatisfiedBy(c))
            return getCollection().removeAll(c);
        else
            throw new IllegalArgumentException("The argument "+c+" is illegal because it violates the constraint: "+cons);
    }
    
    public void clear() {
        getCollection().clear();
    }
    
    public String toString() {
        return getCollection().toString();
    }
    
    /**
     * Both hooks are called on every operation, so a subclass may return a different collection or
     * constraint over time.
     */
    protected abstract Collection getCollection();
    protected abstract Constraint getConstraint();
}
