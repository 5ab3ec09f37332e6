/*
 * Serializable key-value store contract that PropertyAccessor reads and writes, with keys and
 * values returned as arrays.
 */
package com.ibm.research.fanlensbrowser;

import java.io.Serializable;

public interface PropertyBag extends Serializable
{
  public void put(Object key,Object val);

  public Object get(Object key);

  public Object remove(Object key);

  public Object[] keys();

  public Object[] values();
}
