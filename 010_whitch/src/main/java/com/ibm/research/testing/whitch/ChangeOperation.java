package com.ibm.research.testing.whitch;

/**
 * Implementation of an observer change operation.
 *
 */
public class ChangeOperation{
   
   /**
    * Event passed to observers. Attribute sends "name" or "type", which toString returns.
    */
   private String opName;
  
   /**
    * Constructor for an observer operation based on its name
    * 
    * @param opName the name of the operation
    */
   public ChangeOperation(String opName){
      this.opName = opName;
   }
 
   /**
    * Ask for the name of the operation
    * 
    * @return the name of the operation
    */
   public String toString(){
      return opName;
   }

}
