package com.ibm.research.testing.whitch.builder.OrthogonalArray;

import com.ibm.research.testing.whitch.util.TdUtils;

/**
 * Finding the most reasonable algorithm type
 */

public class Navigator {


/**
 * Finding the most reasonable algorithm type
 * @param maxLevel the interaction level
 * @param maxValue the number of values per variable
 * @param numberOfVariables the number of variables
 */
 
public static AlgorithmType navigate(int maxLevel, int maxValue, int numberOfVariables) throws OAException {

	// The minimal factor of maxValue, called d in the rules below.
	int maxDivisor = TdUtils.findMinFactor(maxValue);

	//
	//	k<=n+1 If maxValue is prime...
	//
	if (TdUtils.isPrime(maxValue) &&
		(numberOfVariables<=(maxValue+1))) {
		return AlgorithmType.N_PRIME_K_SMALL;
	}

	//
	//	k<=n+2 If maxValue is power of 2
	//
	if (maxLevel==3 && TdUtils.isPowerOf2(maxValue) &&
		(maxValue>=4) && (numberOfVariables<=(maxValue+2))) {
		return AlgorithmType.T_3_N_2_POWER_K_SMALL;
	}

	//
	//	k<=n+1 If maxValue is power of prime...
	//
	if (TdUtils.isPrimePower(maxValue) &&
		(numberOfVariables<=(maxValue+1))) {
		return AlgorithmType.N_PRIME_POWER_K_SMALL;
	}

	//
	//	t=2 and n=2
	//
	if (maxLevel==2 && maxValue==2) {
		return AlgorithmType.T_2_N_2;
	}

	//
	//	k<=d+1 If k is small (d is the minimal factor of n)
	//
	if (numberOfVariables<=(maxDivisor+1)) {
		return AlgorithmType.K_SMALL;
	}

	//
	//	k<=d+2 If k is small 3 interaction
	//
	if (maxLevel==3 && numberOfVariables<=(maxDivisor+2) && TdUtils.isPowerOf2(maxDivisor)) {
		return AlgorithmType.T_3_K_SMALL;
	}

	//
	// if n is prime power
	//
	if (maxLevel==2 && TdUtils.isPrimePower(maxValue)) {
		return AlgorithmType.T_2_N_PRIME_POWER;
	}


	TdUtils.findNextPrimePower(maxValue);

	//
	//	Stevens algorithm PRIME
	//
	if (maxLevel==2 && TdUtils.isPrime(maxValue+1) && numberOfVariables<=maxValue+3) {
		return AlgorithmType.STEVENS_PRIME;
	}

	//
	//	Stevens algorithm FIELD
	//
	if (maxLevel==2 && TdUtils.isPrimePower(maxValue+1) && numberOfVariables<=maxValue+3) {
		return AlgorithmType.STEVENS_FIELD;
	}

	//
	//	Stevens algorithm RECURSIVE FIELD
	//
	if (maxLevel==2 && TdUtils.isPrimePower(maxValue+1)) {
		return AlgorithmType.STEVENS_FIELD_RECURSIVE;
	}
	
	

	// Every level 2 case not matched above ends here, so level 2 never yields NONE.
	if (maxLevel==2) {
		return AlgorithmType.T_2;	
	}
	
	if (maxLevel==3 && TdUtils.isPrimePower(maxValue)) {
		return AlgorithmType.T_3;	
	}

	if (maxLevel==4 && TdUtils.isPrimePower(maxValue)) {
		return AlgorithmType.T_4;	
	}


	// Reached for levels above 4, and for levels 3 and 4 with a non-prime-power value count and
	// too many variables for the small-k rules.
	return AlgorithmType.NONE;	
}


}; // end of navigator class
