/*
 * Maps priority indices to names, value rows and slot positions through an order permutation. The
 * constructor keeps the caller's names array itself, sets order to the identity and allocates one
 * values row per name, each left null. Each lookup rejects indices outside 0..size()-1 by printing
 * to standard error and returning null or -1, then scans order linearly for the slot holding the
 * index.
 */
package com.ibm.research.fanlensbrowser;

public final class PriorityList
{
  private int[] order = null;
  private String[] names = null;
  private double[][] values = null;
  public String label = null;

  /**
   * A null array throws NullPointerException at its length; an empty one makes every lookup
   * invalid.
   */
  public PriorityList(String[] priorities)
  {
    this.names = priorities;
    int n = this.names.length;
    this.order = new int[n];

    for (int i = 0; i < n; i++)
    {
      this.order[i] = i;
    }

    this.values = new double[n][];
  }

  public final int size()
  {
    return this.names.length;
  }

  public final String getName(int index)
  {
    int n = this.names.length;

    if ((index < 0) || (index >= n))
    {
      System.err.println("Invalid Priority!");

      return null;
    }

    // Example: with order {2, 0, 1}, index 0 is found at slot 1 and names[1] is returned; with the
    // identity order set by the constructor this is names[index].
    for (int i = 0; i < n; i++)
    {
      if (this.order[i] == index)
      {
        return this.names[i];
      }
    }

    return null;
  }

  public final double[] getValues(int index)
  {
    int n = this.names.length;

    if ((index < 0) || (index >= n))
    {
      System.err.println("Invalid Priority!");

      return null;
    }

    for (int i = 0; i < n; i++)
    {
      if (this.order[i] == index)
      {
        return this.values[i];
      }
    }

    return null;
  }

  /**
   * Inverse of the order permutation: returns the slot whose entry equals index.
   */
  public final int getPosition(int index)
  {
    int n = this.names.length;

    if ((index < 0) || (index >= n))
    {
      System.err.println("Invalid Priority!");

      return-1;
    }

    for (int i = 0; i < n; i++)
    {
      if (this.order[i] == index)
      {
        return i;
      }
    }

    return-1;
  }
}
