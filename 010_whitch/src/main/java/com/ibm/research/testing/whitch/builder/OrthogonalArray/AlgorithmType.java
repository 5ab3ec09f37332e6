/*
 * Named, fixed values that identify an orthogonal array construction. Navigator.navigate returns
 * one of these shared constants, chosen from the interaction level, the number of values per
 * variable and the number of variables. The class defines no equals, so two instances are told
 * apart by identity and not by their labels.
 */
package com.ibm.research.testing.whitch.builder.OrthogonalArray;

/**
 * An AlgorithmType is a typed string with AlgorithmType predefined types.
 *
 */
 
public class AlgorithmType {

/**
 * The label given at construction, held as a separate String copy.
 */
private String type = null;

public AlgorithmType(String s) {
	type = new String(s);
}


/**
 * Returned by Navigator when none of its rules matches.
 */
public static final AlgorithmType NONE					= new AlgorithmType("NONE");

public static final AlgorithmType N_PRIME_K_SMALL		= new AlgorithmType("NPrimeKSmall");
public static final AlgorithmType N_PRIME_POWER_K_SMALL	= new AlgorithmType("NPrimePowerKSmall");
public static final AlgorithmType T_3_N_2_POWER_K_SMALL	= new AlgorithmType("T3N2PowerKSmall");
public static final AlgorithmType T_2_N_2				= new AlgorithmType("T2N2");
public static final AlgorithmType T_2_N_PRIME_POWER		= new AlgorithmType("T2NPrimePower");
public static final AlgorithmType RECURSION_TRY         = new AlgorithmType("RecursionTry");
public static final AlgorithmType T_3                   = new AlgorithmType("T3");
public static final AlgorithmType T_4                   = new AlgorithmType("T4");

/**
 * Navigator picks the three Stevens kinds only at interaction level 2, from whether one more than
 * the value count is prime or a prime power.
 */
public static final AlgorithmType STEVENS_PRIME			= new AlgorithmType("StevensPRIME");
public static final AlgorithmType STEVENS_FIELD			= new AlgorithmType("StevensFIELD");
public static final AlgorithmType STEVENS_FIELD_RECURSIVE = new AlgorithmType("StevensFIELDRecurcieve");

public static final AlgorithmType K_SMALL               = new AlgorithmType("KSmall");
public static final AlgorithmType T_2                   = new AlgorithmType("T2");

public static final AlgorithmType T_3_K_SMALL			= new AlgorithmType("T3KSmall");

};
