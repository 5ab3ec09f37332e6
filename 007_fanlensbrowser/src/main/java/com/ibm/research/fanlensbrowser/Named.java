/*
 * Contract for objects reporting a name; PropertyAccessor.getType returns it as the type.
 */
package com.ibm.research.fanlensbrowser;

public interface Named
{
  public String getName();
}
