package com.ibm.research.fanlensbrowser;

/**
 * Maps a value from (0, 1) in the input domain into a value in
 * the range (0, 1) using a sigmoid function.
 * 
 * @see Number
 */
public final class SigmoidMapper {
    /**
     * Calculate the logistic value using a sigmoid function.
     * 
     * @param value to scale
     * @return the logistic value
     */
    public final double sigmoid(final double value) {
        // 0 and 1 are passed through unchanged because the logistic curve only approaches them; 0
        // would otherwise map to about 0.0025.
        return ((value == 0.0) || (value == 1.0)) ? value : logistic(value);
        
    } // end of sigmoid()
    
    
    /**
     * Applies a logistic transformation used to map a value from (0, 1) in the input
     * domain into a value in the range (0, 1).
     * 
     * @param logisticVal to map
     * @return the result
     */
    private final static double logistic(final double logisticVal) {
        // The input is scaled from [0, 1] to [-6, 6] before the curve is applied, so 0.5 maps to
        // exactly 0.5.
        return 1 / (1 + Math.exp(-1 * (logisticVal * 12 - 6)));
        
    } // end of logistic
    
} // end of class SigmoidMapper
