/*
 * Abstract base for the orthogonal array constructions. The constructor records the strength t,
 * the value count max and the column count k, factors max, sets the row count to max^t and creates
 * an empty matrix k wide. build then adds that many zero rows and fills every cell from the
 * subclass's calculateValue(i,j). setPrimeFactorizer also resets max, but length keeps the value
 * computed in the constructor.
 */
package com.ibm.research.testing.whitch.builder.OrthogonalArray;

import com.ibm.research.testing.whitch.util.FactorizationException;
import com.ibm.research.testing.whitch.util.PrimeFactorizer;
import com.ibm.research.testing.whitch.util.TdUtils;

public abstract class OrthogonalArrayAlgorithm {

protected int  t = 0;
protected int  length = 0;
protected int  max = 0;
protected int  k = 0;

protected PrimeFactorizer factorizer;

protected Matrix matrix = null;


/**
 * calculateLength must run after t and max are set. A FactorizationException is rethrown as
 * OAException.
 */
protected OrthogonalArrayAlgorithm(int maxLevels, int maxVariables, int truncation) throws OAException {

	t   = truncation;
	max = maxLevels;
	k   = maxVariables;

	try {
		factorizer = new PrimeFactorizer(max);
	} catch (FactorizationException e) {
		throw new OAException(e.getMessage());
	}

	calculateLength();
	matrix = new Matrix(k);
}


protected void setPrimeFactorizer(PrimeFactorizer pf) {
	factorizer = pf;
	max        = pf.getNumber();
}


public Matrix build() throws OAException {

	// Rows are added first because Matrix.set accepts only existing row indexes.
	for (int i=0; i<length; i++) matrix.addEmptyEntry();

	for (int i=0; i<length; i++)
		for (int j=0; j<k; j++)
			matrix.set(i,j,calculateValue(i,j));

	return matrix;
}

protected void calculateLength() {

	// For example, max 3 and t 2 give 9 rows.
	length = (int)Math.pow(max,t);
}

protected abstract int calculateValue(int i, int j) throws OAException;


/**
 * Writes entryNum in base primeP as t digits, least significant first, and drops any higher
 * digits. For example, 6 in base 2 with t 3 gives [0,1,1].
 */
protected int[] createLineFromEntryNumber(int entryNum, int primeP) {

	int[] line = new int[t];
	for (int i=t-1; i>=0; i--) {
		int val     = entryNum%primeP;
		entryNum    = entryNum/primeP;
	    line[t-1-i] = val;
	}

	return line;
}


private static int findNextEvenPrimePower(int n) {

	while (true) {
		if (isPrimeEvenPower(n)) return n;
		n++;
	}
}


private static boolean isPrimeEvenPower(int n) {

	if (n==1) return true; // 1 is accepted as an even prime power

	try {
		PrimeFactorizer pf = new PrimeFactorizer(n);
		if (pf.numDistinctPrimeFactors()!=1) return false;
		if (pf.getMultiplicity(0)%2!=0) return false;
		return true;
	} catch (FactorizationException e) {
		throw new Error(e.getMessage());
	}
}


private int calculateT(int max, int k) {

	int p = max/k;
	
	int l = max%k;
	
	return p*p*TdUtils.choose(k-l,2)+(p+1)*(p+1)*TdUtils.choose(l,2)+p*(p+1)*(k-l)*l;
}

}; // end of OA algorithm class
