package com.ibm.research.testing.whitch;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * Observable attribute. Instances come only from getInstance, which returns one shared object per
 * name and type pair.
 */
public class Attribute extends Observable{

   /**
    * All operations on attribute names
    *
    */
   public static class NameChangeOperation extends ChangeOperation{
      /**
       * Constructor for the name change event
       */
      public NameChangeOperation() {
         super("name");
      }
      
   }
   
   /**
    * All operations on attribute types
    *
    */
   public static class TypeChangeOperation extends ChangeOperation{
      /**
       * Constructor for the type change event
       */
      public TypeChangeOperation() {
         super("type");
      }
      
   }
   
   /**
    * Cache of every attribute ever created, keyed by its name and type at creation. Entries are
    * never removed, and setName or setType do not change the key.
    */
   private static Map instances = new HashMap(); 
   private String name;
   private Type type;
   
   /**
    * The setters notify observers, but a new object has none, so construction sends no events.
    */
   private Attribute(String name,Type type){
      setName(name);
      setType(type);  
   }

   /**
    * Returns an instance of an attribute based on the name and type
    * 
    * @param name the name
    * @param type the type
    * @return the attribute instance
    */
   public static Attribute getInstance(String name,Type type){
      // A list's equals and hashCode compare element by element, so equal name and type pairs find
      // the same entry.
      Object key = Arrays.asList(new Object[]{name,type});
      Attribute instance = (Attribute)instances.get(key);
      
      if (instance == null){
         instance = new Attribute(name,type);
         instances.put(key,instance);
      }
      return instance;
   }
  
   /**
    * Returns the name of the attribute
    * 
    * @return the name of the attribute
    */
  public String getName() {
      return name;
   }
  
  /**
   * Updates the name of the attribute
   * Notify observers about the namechange event
   * 
   * @param name the new name of the attribute
   */
  public void setName(String name) {
      this.name = name;
      notifyObserversNameChanged();
   }
  
  /**
   * Returns the attribute type
   * 
   * @return the attribute type
   */
  public Type getType() {
      return type;
   }
  
  /**
   * Updates the type of the attribute
   * Notify observers about the type change event
   * 
   * @param type the new type
   */
  public void setType(Type type) {
      this.type = type;
      notifyObserversTypeChanged();
      
  }

  /**
   * Returns a string view of the attribute
   * In case the flag is true then the type is expanded.
   * 
   * @param expandType the flag
   * @return the view string
   */
  public String view(boolean expandType){
     // getType() must be non-null in both branches.
     if (expandType) return getName() + ":" +  getType().toString(); 
     return getName() + ":" +  getType().getName(); 
  }
  
  /**
   * Attribute representation string
   */
  public String toString(){
     return view(false);   
  }
  


  
  /**
   * Checks if 2 attributes are isomorphic.
   * Two attribute are isomorphic if they have the same type size
   * 
   * @param obj the attribute
   * @return true iff 2 attributes are isomorphic
   */
  public boolean isomorphic(Object obj){
     // Names are ignored and only the number of values in the two types is compared, so a boolean
     // attribute matches any two-valued type.
     if (obj == null){
        return false;
     }
     
     if (!(obj instanceof Attribute)){
        return false;
     }
     
     Attribute a = (Attribute)obj;
     
     if (a.getType().size()!=getType().size()){
        return false;
     }
     
     return true;
  }
  
  /**
   * Checks if 2 attributes are equals.
   * Two attributes are equal if they have the same name and the same type.
   * 
   */
  public boolean equals(Object obj){
     if (obj == null){
        return false;
     }
     
     if (!(obj instanceof Attribute)){
        return false;
     }
     
     Attribute a = (Attribute)obj;
     
     // The other attribute's name and type must be non-null, or these calls throw
     // NullPointerException.
     if (!a.getName().equals(getName())){
        return false;
     }
     
     if (!a.getType().equals(getType())){
        return false;
     }
     
     return true;   
  }
  
  /**
   * Hash code consistent with equals: attributes with the same name share a hash code.
   */
  public int hashCode(){
     return getName() == null ? 0 : getName().hashCode();
  }
  
  // --------------------------------------------------
  // Attribute change event
  
  /**
   * Notify obsevers about name change
   */
  protected void notifyObserversNameChanged(){
     // Observable only delivers while the changed flag is set. With no observers the whole step is
     // skipped, including creating the event object.
     if (countObservers()>0){
        setChanged();
        notifyObservers(new NameChangeOperation());
        clearChanged();
     }  
  }
  
  /**
   * Notify observers about type change
   */
  private void notifyObserversTypeChanged(){
     if (countObservers()>0){
        setChanged();
        notifyObservers(new TypeChangeOperation());
        clearChanged();
     }  
  }

}
