package com.ibm.research.testing.whitch;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Implementation of a Boolean type.
 * This type has 2 elements: true,false
 * 
 *
 */
public final class BooleanType extends Type{
   
   private static BooleanType instance;
   /**
    * HashSet order is unspecified, so iterator() may not yield the values in the order get(0),
    * get(1) does.
    */
   private Set values = new HashSet();
   
   private BooleanType(String name){
      super(name);
      values.add(Boolean.FALSE);
      values.add(Boolean.TRUE);
   }
   
   /**
    * Returns an instance of a boolean type.
    * Creates a new one on every call
    * 
    * @param name the name of the type
    * @return the instance of the boolean type
    */
   public static BooleanType getInstance(String name){
      // Nothing is cached: each call returns a new object, yet equals below treats all of them as
      // equal.
      return new BooleanType(name);
   }


   /**
    * There are 2 possible values for boolean
    */
   public int size() {
      return 2;
   }

   /**
    * Returns the possible values for this type
    */
   public Object get(int i) {
      // Index 0 is FALSE and 1 is TRUE; any other index throws.
      if (i==0){
         return Boolean.FALSE;     
      }
      if (i==1){
         return Boolean.TRUE;      
      }
      throw new IndexOutOfBoundsException("The index must be 0 or 1: " + i);
   }

   /**
    * Return an iterator of the possible values
    */
   public Iterator iterator() {
      return values.iterator();
   }

   /**
    * No sortable types in this implementation
    */
   public Iterator iterator(Comparator comp) {
      throw new UnsupportedOperationException();
   }
   
   /**
    * There is no constraints for boolean
    */
   public boolean check(Object t){
      // Always false, for any value.
      return false;   
   }
   
   
   /**
    * The name is ignored, so any two BooleanType objects are equal.
    */
   public boolean equals(Object obj){
      if (obj == this) {
         return true;
      }
      
      if (obj == null || obj.getClass() != getClass()) {
         return false;
      }
      
      return true;
   }

   public String view(){
      StringBuffer result = new StringBuffer();
      result.append("Boolean[true,false]");
      return result.toString();
   }

}
