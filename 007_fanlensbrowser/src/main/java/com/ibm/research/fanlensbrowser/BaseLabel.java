/*
 * Archivable label that stores nothing; the no-argument constructor delegates to the string one.
 */
package com.ibm.research.fanlensbrowser;

public class BaseLabel implements Archivable
{
  public BaseLabel()
  {
    this("");
  }

  public BaseLabel(String s)
  {
  }
}
