/*
 * Yields combinations of R indices drawn from 0 to S-1, in lexicographic order. The current
 * combination is kept as an ascending list of Integers, advanced in place, and handed out as a
 * fresh copy. Example: S = 4 and R = 2 give [0,1], [0,2], [0,3], [1,2], [1,3], [2,3].
 */
package com.ibm.research.testing.whitch.builder.TOFU;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * returns all combinations (as list) of size R from a set of size S
 */
public class CombinatorialIterator implements Iterator {
  private int setSize;
  private int combinationSize;
  private List combinations;
  private boolean firstTime;
  
  public CombinatorialIterator(int setSize, int combinationSize) {
    this.setSize = setSize;
    this.combinationSize = combinationSize;
    combinations = new ArrayList(combinationSize);
    for (int i = 0; i < combinationSize; i++)
      combinations.add(new Integer(i));
    firstTime = true;
  }
  
  /**
   * Does not advance the iterator, because findNext only inspects the current combination. With R
   * greater than S nothing is returned; with R = 0, one empty list is returned.
   */
  public boolean hasNext() {
    if (firstTime && combinationSize <= setSize)
      return true;
    if (findNext() != -1)
      return true;
    return false;
  }
  
  public Object next() {
    if (firstTime && combinationSize <= setSize)
      firstTime = false;
    else {
      int index = findNext();
      if (index == -1)
        throw new NoSuchElementException();
      nextCombination(index);
    }
    return new ArrayList(combinations);
  }
  
  public void remove() {
    throw new UnsupportedOperationException("CombinatorialIterator is read-only");
  }
  
  /**
   * Increments the chosen position and resets each later one to consecutive values, so [0,3]
   * advanced at index 0 becomes [1,2].
   */
  private void nextCombination(int index) {
    int value = ((Integer)combinations.get(index)).intValue();
    combinations.set(index, new Integer(value+1));
    for (int i = index+1; i < combinationSize; i++)
      combinations.set(i, new Integer(value+1+i-index));
  }
  
  /**
   * Scans from the right for the first position that can grow: the last one while it is below S-1,
   * any other one while a gap separates it from its right neighbour. A result of -1 means the
   * final combination [S-R, ..., S-1] has been reached.
   */
  private int findNext() {
    int i;
    for (i = combinationSize-1; i >= 0; i--) {
      int value = ((Integer)combinations.get(i)).intValue();
      if (i == combinationSize-1 && value < setSize-1)
        break;
      if (i < combinationSize-1) {
        int nextValue = ((Integer)combinations.get(i+1)).intValue();
        if (value+1 != nextValue)
          break;
      }
    }
    return i;
  }
}
