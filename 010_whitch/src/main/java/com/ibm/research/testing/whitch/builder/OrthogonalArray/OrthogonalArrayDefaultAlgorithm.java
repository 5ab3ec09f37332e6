package com.ibm.research.testing.whitch.builder.OrthogonalArray;

import com.ibm.research.testing.whitch.util.FactorizationException;
import com.ibm.research.testing.whitch.util.PrimeFactorizer;
import com.ibm.research.testing.whitch.util.TdUtils;

/**
 * Builds an orthogonal array by substituting, block by block, columns of a smaller array of
 * strength t with only sqrt(rq) columns.
 */
public class OrthogonalArrayDefaultAlgorithm extends  OrthogonalArrayAlgorithm {
	
	public OrthogonalArrayDefaultAlgorithm(int max, int k, int t) throws IllegalArgumentException, OAException {
		super(max, k, t);
		// Rejects a max whose factorizer reports no prime factors, before the length is
		// calculated.
		if(factorizer.numDistinctPrimeFactors() < 1 ){
			throw new IllegalArgumentException("the factorization is not of prime number");
		}

		calculateLength();
		
	}

	
	/**
	 * let rq be the next even prime power of k and q = sqrt(rq).
	 * create an orthogonal array OA(max, q, t) and an orthogonal array
	 * OA(q, lengthT, 2); the transposed second array selects, for every
	 * block of rows and every column, which column of the first array is copied.
	 * 
	 * return the combined array with k columns
	 */
	@Override
	public Matrix build() {
		int rq = TdUtils.findNextEvenPrimePower(k);
		int lengthT = calculateT(t, max);

		 
		try {
			// The factorizer is replaced by one for sqrt(rq), which the cast truncates toward
			// zero; a failure here is turned into an Error.
			factorizer = new PrimeFactorizer((int) Math.sqrt(rq));
		} catch (FactorizationException e1) {
			// if there is failure something very badly done
			throw new Error(e1.getMessage());
		}//END of first try catch
		
		Matrix smallerMatrix = OrthogonalArrayGenerator.createOrthogonalArray(max, (int)Math.sqrt(rq), t);
		
		Matrix t2Matrix = OrthogonalArrayGenerator.createOrthogonalArray((int)Math.sqrt(rq), lengthT, 2);
		t2Matrix = t2Matrix.transpose();
		//Here lengthT is the number of row blocks, each as long as the smaller orthogonal array
		matrix = new Matrix(k); 
				
		// Row count is lengthT blocks, each as long as the smaller array.
		for(int i = 0; i<lengthT*smallerMatrix.getLength(); i++){
			matrix.addEmptyEntry();
		}
		for(int i = 0; i<matrix.getWidth(); i++){
			for(int j = 0; j < matrix.getLength(); j++){
				// Row j lies in block j / smallerLength. That block must stay below lengthT, and
				// column i below the number of columns of the transposed array.
				int column = t2Matrix.get(j/smallerMatrix.getLength(), i);
				matrix.set(j, i, smallerMatrix.get(j%smallerMatrix.getLength(), column));
			}
		}
		length = matrix.getLength();
		return matrix;
	}//END of build method

	
	/**
	 * should never be called.
	 */
	@Override
	protected int calculateValue(int row, int column) throws OAException {
		// This always throws, because build() here never reads single cells.
		throw new OAException("method calculateValue() called fron default algorithm");
	}
	

	/**
	 * with a = t/n and b = t%n, returns
	 * a^2 * C(n-b, 2) + (a+1)^2 * C(b, 2) + a(a+1)(n-b)b
	 */
	private int calculateT(int t, int n){
		int endT = 1;
		int a = t/n; 
		int b = t%n;
		// n must be non-zero. For example, t=4 and n=2 give a=2 and b=0, so 4*C(2,2) + 9*C(0,2) +
		// 0 = 4.
		endT = a*a*TdUtils.choose(n-b, 2)  + (a + 1)*(a + 1)*TdUtils.choose(b, 2) + a*(a+1)*(n-b)*b;
		return endT;
	}
	

}//END of OrthogonalArrayDefaultAlgorithm Class
