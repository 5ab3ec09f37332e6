package com.ibm.research.fanlensbrowser;

/**
 * Defines an interface for an object to indicate between 0 and 1,
 * representing a zero and one hundred percent response.
 */
public interface ValueSource {
    /**
     * Returns the factor of a ready state
     * 
     * @return a factor between 0 and 1
     */
    public double getValue();

} // end of interface ValueSource
