package com.ibm.research.testing.whitch.util;

import java.util.AbstractCollection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Class simulating a bag (or multiset or MSet), i.e. a collection in which the number
 * of times an element occurs is taken into account, but the order not.  As such a set,
 * the bag is also a collection (an instance of the class Collection).  In the functions
 * where the multiplicity plays a role, it is specified that it is done so.
 */
public class Bag extends AbstractCollection {

    /**
     * Maps each distinct element to its count. A key is present only while its count is at least
     * 1, because remove() deletes the key when the count would reach 0.
     */
    private Map coll = new HashMap();

    public Bag() {
    }

    /**
     * returns an iterator of this bag.
     */
    public Iterator iterator() {
        // Yields each key as many times as its count, for example {a=2, b=1} gives a, a, b. Key
        // order follows the HashMap and is not fixed.
        return new Iterator() {
            private Iterator it = coll.keySet().iterator();
            // Both counters start at 0, so the first next() takes the key-loading branch.
            private int currCount = 0;
            private Object currObj;
            private int currObjCount = 0;

            public Object next() {
                if (!hasNext())
                    throw new NoSuchElementException();
                // The current key has been returned count times, so move on to the next key.
                if (currCount == currObjCount) {
                    currObj = it.next();
                    currObjCount = ((Integer) coll.get(currObj)).intValue();
                    currCount = 1;
                } else {
                    currCount++;
                }
                return currObj;
            }

            public boolean hasNext() {
                if ((currCount == currObjCount) && (!it.hasNext()))
                    return false;
                return true;
            }

            // AbstractCollection methods that remove through the iterator, such as clear(),
            // therefore throw as well.
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * returns an iterator over all objects in this bag, but the iterator skips multiples,
     * i.e. the objects returned only differ pairwise.
     * @return Iterator
     */
    public Iterator multipleIterator() {
        return coll.keySet().iterator();
    }

    /**
     * size of this bag (sum of the multiplicities)
     */
    public int size() {
        // Adds up all the counts, so the cost grows with the number of distinct elements.
        int result = 0;
        for (Iterator it = coll.values().iterator(); it.hasNext();) {
            result += ((Integer) it.next()).intValue();
        }
        return result;
    }

    /**
     * adds the object o (once) to this bag.
     */
    public boolean add(Object o) {
        // A null element is stored like any other key, because HashMap accepts a null key.
        Integer count = (Integer) coll.get(o);
        if (count == null) {
            coll.put(o, new Integer(1));
        } else {
            coll.put(o, new Integer(count.intValue() + 1));
        }
        return true;
    }

    /**
     * removes the object o (once) from this bag.
     */
    public boolean remove(Object o) {
        Integer count = (Integer) coll.get(o);
        if (count == null) {
            //already absent
            return false;
        } else {
            if (count.intValue() == 1) {
                coll.remove(o);
            } else {
                coll.put(o, new Integer(count.intValue() - 1));
            }
            return true;
        }
    }

    /**
     * removes the object o (completely, all multiples) from this bag.
     */
    public boolean removeMultiple(Object o) {
        // Returns true if the element was present, whatever its count.
        if (coll.remove(o) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * returns the multiplicity of a single object or zero if it's not in this bag.
     */
    public int getCount(Object o) {
        Integer count = (Integer) coll.get(o);
        if (count == null) {
            return 0;
        } else {
            return count.intValue();
        }
    }

    /**
     * Built from the count map, so it stays consistent with equals.
     */
    public int hashCode() {
        return coll.hashCode();
    }

    public boolean equals(Object o) {
        if (o instanceof Bag) {
            return coll.equals(((Bag) o).coll);
        }
        return coll.equals(o);
    }

    public String toString() {
        return coll.toString();
    }

}
