package com.ibm.research.testing.whitch;

/**
 * The "don't care" variable to use in TestCases.
 */
public class DontCare extends Variable{
	
   // incremental identical counter.
   private static int totalIds = 0;
   private static final String NAME = "DC";

   private int id;

   // Creates a new Don't care value with a new id.
   public DontCare(){
	 super(NAME);
   	 // Each instance takes the next counter value, so ids differ between instances made by this
   	 // constructor.
   	 id = totalIds;
   	 totalIds++ ;
   }

   // Creates a new Don't care value with a specifi id.
   public static Variable getInstance(String name){
   		int id = 0;
   		try {
			id = Integer.valueOf(name).intValue();
		} catch (NumberFormatException e){
			// A name that is not a decimal integer gives null, not an exception.
			return null;
		}
		return new DontCare(id);
   }		
   
   private DontCare(int id){
   	 super(NAME);
   	 // The requested id is used only when it is not below the counter; otherwise the counter value
   	 // is used. The counter then moves to one past the id used.
   	 this.id = (totalIds > id ? totalIds : id);
   	 totalIds = this.id + 1;
   }
   
   
   /**
    * DontCare's are unique!
 	*
 	* @return	the id (for persistency).
 	*/
   public int getID() {
	 return id;	
   }
   
   /**
    * DontCare's are unique!
    * @param o       an Object with which the Don't Care compairs.
    * @return        true if and only if obj is the same don't care 
    * as this one (has the same id).
    */
   public boolean equals(Object o) {
   	   if (!(o instanceof DontCare)) {
   		   return false;
   	   }
   	   DontCare dc = (DontCare) o;
   				
	 	if (this == dc) {
			return true;
		}

	 	// Equality depends only on the id, so two separate instances with the same id are equal.
	 	if (id == dc.id) {
	 		return true;
	 	} 
	 	
   	   return false;
   	
   }
}
