package com.ibm.research.testing.whitch.builder.OrthogonalArray;

/**
 * Generate an orthogonal array OA(s , k, 2) where s is a prime power
 * by using recursive constructions.
 * 
 *
 */
public class OrthogonalArrayRecursiveT2NPrimePower  extends OrtogonalArrayRecursiveConstructor {

	public OrthogonalArrayRecursiveT2NPrimePower(int max, int k, int t) throws OAException {
		super(max, k, t);
				
		
		// Only a power of one prime, with t=2, is accepted.
		if(factorizer.numDistinctPrimeFactors() == 1 && t == 2){
			 
		}else{
			throw new IllegalArgumentException("the factorization is not of prime number");
		}
		 
		 
	}

	@Override
	protected void makeBiggerMatrix() {
		
		try {
		if(matrix.getLength() == 0){			 
			// On the first call the array is seeded with an OA over the field, with max+1 columns.
			OrthogonalArrayAlgorithm algorithm = new OrthogonalArrayWithField(max, max+1, t);
			matrix = algorithm.build();
			
			return;
		}
		
		// The width grows to width*max+1, capped at k.
		int size = matrix.getWidth() * max + 1 < k ? matrix.getWidth() * max + 1 : k;
		Matrix newMatrix = new Matrix(size);
		//OA(3*3, 4, t),  k = 4; can be increased with index =3 - 1 to OA(3, 5, t), m(t-1, k, max) = max = 3.
		// the OA of strength 1 that we need to attach to make a strength t OA is 
		// (m(t-1, k, max) - 1)*max = (max - 1)max
		int length = matrix.getLength() + max * (max-1);
		
		for(int i = 0; i < length; ++i){
			newMatrix.addEmptyEntry();
		}
		
		for(int i = matrix.getLength(); i < newMatrix.getLength(); ++i){
			// Appended rows read old rows max through max*max-1, so the current array needs at
			// least max*max rows.
			newMatrix.set(i, 0, matrix.get(i - matrix.getLength() + max, 0));
		}
		
		for(int i =1; i < newMatrix.getWidth(); ++i){
			for(int j = 0; j < matrix.getLength(); ++j){
				// Column i copies old column (i-1)/max. For example, with max=3, new columns 1 to
				// 3 all come from old column 0.
				newMatrix.set(j, i, matrix.get(j, (i - 1) / max));
			}
			for(int j = matrix.getLength(); j < newMatrix.getLength(); ++j){
				// The lower rows cycle through old columns 1 to width-1.
				newMatrix.set(j, i, matrix.get(j - matrix.getLength() + max, (i -1)%(matrix.getWidth()-1) + 1));
			}				
		}
		
		matrix = newMatrix;
		
		return;
		} catch (OAException e) {//it should never happen
			throw new Error(e.getMessage());
		}
	}

}
