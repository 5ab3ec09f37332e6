package com.ibm.research.testing.whitch.builder.OrthogonalArray;

/**
 * Generate an orthogonal array OA(s , k, t) 
 * by using recursive constructions.
 * 
 *
 */
public class OrthogonalArrayRecursiveT2 extends OrtogonalArrayRecursiveConstructor {

	public OrthogonalArrayRecursiveT2(int max, int k, int t) throws OAException {
		super(max, k, t);
		
		
		// Accepts only t=2 and a max with at least one prime factor.
		if(factorizer.numDistinctPrimeFactors() < 1 || t != 2){
			throw new IllegalArgumentException("the factorization is not of prime number");
		}
		 
		 
	}

	/**
	 * starts from OA(max, minFactor+1, t) and, at every call, copies each
	 * column of the current matrix minFactor times, appending max*(max-1) rows
	 */
	@Override
	protected void makeBiggerMatrix() {
		try {
		if(matrix.getLength() == 0){			 
			// On the first call the array is seeded with OA(max, minFactor+1, 2).
			OrthogonalArrayAlgorithm algorithm = new OrthogonalArrayKSmall(max, findMinimalFactor()+1, t);
			matrix = algorithm.build();
			
			return;
		}
		
		int minFactor = findMinimalFactor();
		// The width grows to width*minFactor+1, capped at k.
		int size = matrix.getWidth() * minFactor + 1 < k ? matrix.getWidth() * minFactor + 1 : k;
		Matrix newMatrix = new Matrix(size);
		//OA(3*3, 4, t),  k = 4; can be increased with index =3 - 1 to OA(3, 5, t), m(t-1, k, max) = max = 3.
		// the OA of strength 1 that we need to attach to make a strength t OA is 
		// (m(t-1, k, max) - 1)*max = (max - 1)max
		int length = matrix.getLength() + max * (max-1);
		
		for(int i = 0; i < length; ++i){
			newMatrix.addEmptyEntry();
		}
		
		for(int i = matrix.getLength(); i < newMatrix.getLength(); ++i){
			// Appended rows copy the last max*(max-1) rows of the current matrix, so it must have
			// at least that many.
			newMatrix.set(i, 0, matrix.get(i - max * (max-1), 0));
		}
		
		for(int i =0; i * minFactor + 1 < k && i < matrix.getWidth(); ++i){
			for(int p = 1 ; p<= minFactor && i * minFactor + 1 + p <= k; ++p){
				for(int j = 0; j < matrix.getLength(); ++j){
					newMatrix.set(j, p + i * minFactor, matrix.get(j, i));
				}
				for(int j = matrix.getLength(); j < newMatrix.getLength(); ++j){
					newMatrix.set(j, p + i * minFactor, matrix.get(j - max * (max-1), p));
				}				
			}
		}
		
		matrix = newMatrix;
		
		return;
		} catch (OAException e) {
			//it should never happen
			throw new Error(e.getMessage()); 
		}
	}
	
	private int findMinimalFactor() {
		// max 1 returns 1 instead of Integer.MAX_VALUE, since it has no prime factors.
		if(max==1){
			return 1;
		}
		// This is the smallest prime-power part of max. For example, 12 = 4*3 gives 3.
		int minFactor = Integer.MAX_VALUE;
		for(int i = 0; i < factorizer.numDistinctPrimeFactors(); i++) {
			int currentFactor = (int)Math.pow(factorizer.getFactor(i), factorizer.getMultiplicity(i));
			minFactor = minFactor < currentFactor ? minFactor : currentFactor;
		}
		return minFactor;
	}

}
