package com.ibm.research.fanlensbrowser;

/**
 * Provides additional mathmatical functionality not available from the standard library.
 * 
 * @see Math
 */
public final class MathUtil {
    /**
     * Truncates a value to an integer, adding a small epsilon so that
     * floating-point error does not drop a whole number below itself.
     * 
     * @param value to truncate
     * 
     * @return an integer as approximate
     */
    public final static int roundToInt(double value) {
        // The cast truncates toward zero, so 2.9999999999999996 becomes 3 only because of the
        // epsilon, and -2.5 becomes -2.
        return (int) (value + 0.000000000001);
        
    } // end of roundToInt()
    
} // end of class MathUtil
