/*
 * Reads and writes display properties on arbitrary objects, preferring a typed interface and
 * falling back to a key lookup in a PropertyBag or Map. getName tries Labeled, getType tries Named
 * and getWeight tries ValueSource before looking up the #PROP_NAME#, #PROP_TYPE# and #PROP_WEIGHT#
 * keys, and setProperty writes through the same container kinds. getInstance creates one shared
 * instance on first use and returns it afterwards.
 */
package com.ibm.research.fanlensbrowser;

import java.util.Hashtable;
import java.util.Map;

public final class PropertyAccessor
{
  public static PropertyAccessor instance = null;

  public static PropertyAccessor getInstance()
  {
    if (instance == null)
    {
      instance = new PropertyAccessor();
    }

    return instance;
  }

  /**
   * Recurses up source's superclass chain until it meets target or reaches null; interfaces are
   * not checked. Example: Integer and Number differ, but Integer's superclass equals Number, so
   * the result is true. A null target throws NullPointerException once source is non-null.
   */
  public static boolean isSubclassOf(Class source,Class target)
  {
    if (source == null)
    {
      return false;
    }

    if (target.equals(source))
    {
      return true;
    }

    return(PropertyAccessor.isSubclassOf(source.getSuperclass(),target));
  }

  /**
   * A missing name becomes the empty string rather than null, unlike getType; a non-String value
   * under the key throws ClassCastException.
   */
  public final String getName(Object obj)
  {
    if (obj instanceof Labeled)
    {
      return((Labeled)obj).getLabel();
    }

    Object value = PropertyAccessor.lookup("#PROP_NAME#",obj);

    if (value == null)
    {
      return "";
    }

    return(String)value;
  }

  public final String getType(Object obj)
  {
    if (obj instanceof Named)
    {
      return((Named)obj).getName();
    }

    Object value = PropertyAccessor.lookup("#PROP_TYPE#",obj);

    if (value == null)
    {
      return null;
    }

    return(String)value;
  }

  /**
   * Defaults to 0.0 when nothing matches. A String is parsed, so unparsable text throws
   * NumberFormatException; Integer, Float, Double, Long and Short are widened to double, while any
   * other Number type such as Byte or BigDecimal leaves 0.0.
   */
  public final double getWeight(Object obj)
  {
    double result = 0.0;

    if (obj instanceof ValueSource)
    {
      result = ((ValueSource)obj).getValue();
    }
    else
    {
      Object value = PropertyAccessor.lookup("#PROP_WEIGHT#",obj);

      if (value instanceof String)
      {
        result = Double.parseDouble((String)value);
      }
      else if (value instanceof Number)
      {
        if (value instanceof Integer)
        {
          result = ((Integer)value).intValue();
        }
        else if (value instanceof Float)
        {
          result = ((Float)value).floatValue();
        }
        else if (value instanceof Double)
        {
          result = ((Double)value).doubleValue();
        }
        else if (value instanceof Long)
        {
          result = ((Long)value).longValue();
        }
        else if (value instanceof Short)
        {
          result = ((Short)value).shortValue();
        }
      }
    }

    return result;
  }

  /**
   * PropertyBag is checked before Map; any other object, including null, yields null, which
   * callers treat as absent.
   */
  private static Object lookup(String name,Object obj)
  {
    if (obj instanceof PropertyBag)
    {
      return((PropertyBag)obj).get(name);
    }

    if (obj instanceof java.util.Map)
    {
      return((java.util.Map)obj).get(name);
    }

    if (obj instanceof java.util.Hashtable)
    {
      return((java.util.Hashtable)obj).get(name);
    }

    return null;
  }

  /**
   * Objects of any other type are left untouched, and the caller gets no signal that the write was
   * dropped.
   */
  public final void setProperty(Object obj,Object name,Object value)
  {
    if (obj instanceof PropertyBag)
    {
      ((PropertyBag)obj).put(name,value);
    }
    else if (obj instanceof java.util.Map)
    {
      ((java.util.Map)obj).put(name,value);
    }
    else if (obj instanceof java.util.Hashtable)
    {
      ((java.util.Hashtable)obj).put(name,value);
    }
  }
}
