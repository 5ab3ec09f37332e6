package com.ibm.research.fanlensbrowser;

/**
 * Provides identification of an object using a name.
 */
public interface Labeled {
    /**
     * Returns the name of the object.
     * 
     * @return the name of object
     */
    public String getLabel();
    
} // end of interface Labeled
