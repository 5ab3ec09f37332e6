/*
 * Fixed default values for the Holt-Winters models. Of these, the constructors shown read only
 * DEFAULT_INIT_SEASONS, as the number of training seasons when a fixed season length is given.
 */
package com.ibm.watson.pm.algorithms.HW;

public final class HWConstants {

	private HWConstants() {
		// prevent instantiation
	}

	public static final int DEFAULT_PERIODS_PER_SEASON =  12;
	public static final int DEFAULT_INIT_SEASONS = 2;
	public static final double DEFAULT_ALPHA_LEVEL = 0.3;
	public static final double DEFAULT_BETA_SEASONAL = 0.3;
	public static final double DEFAULT_GAMMA_SLOPE = 0.1;
	public static final double DEFAULT_PARAMETER_SEARCH_STEP = 0.05;
}
