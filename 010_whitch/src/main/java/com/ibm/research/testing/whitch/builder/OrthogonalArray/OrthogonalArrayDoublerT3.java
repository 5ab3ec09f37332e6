/*
 * Widens a strength-3 base array to k columns by copying each base column i into columns 2i and
 * 2i+1, then appending max-1 shifted copies of the strength-2 array.
 */
package com.ibm.research.testing.whitch.builder.OrthogonalArray;

public class OrthogonalArrayDoublerT3 extends OrthogonalArrayDoubler {

	public OrthogonalArrayDoublerT3(int max, int k, int t) throws OAException {
		super(max, k, t);
		if (factorizer.numDistinctPrimeFactors() < 1 || t != 3) {
			throw new IllegalArgumentException(
					"the factorization is not of prime number");
		} 
		
	}

	@Override
	protected void makeBiggerMatrix(Matrix smallerTMatrix) {
		Matrix newMatrix = new Matrix(k);
		// E.g. max=3, a 27-row base and a 9-row strength-2 array give 27+2*9=45 rows.
		int length = (max - 1) * smallerTMatrix.getLength() + matrix.getLength();
		for (int i = 0; i < length; ++i) {
			newMatrix.addEmptyEntry();
		} 
		
		int evenK = k%2 == 0 ? k : k+1;
		for (int i = 0; i < evenK / 2; ++i)
		{
			for (int j = 0; j < matrix.getLength(); ++j) {
				newMatrix.set(j, 2*i, matrix.get(j, i));
				if(2*i + 1 < k){
					newMatrix.set(j, 2*i + 1, matrix.get(j, i));
				}
			}  
			for(int j = matrix.getLength() ; j < newMatrix.getLength() ; ++j) {
				int block = (j - matrix.getLength()) / smallerTMatrix.getLength() + 1;
				int offset = (j - matrix.getLength()) % smallerTMatrix.getLength();
				int vectorFNumber = smallerTMatrix.get(offset, i);
				newMatrix.set(j, 2*i, vectorFNumber >= 0 ? vectorFNumber : -1);
				if(2*i + 1 < k){ 
					// block runs 1..max-1, so the second column shifts the value by block mod max,
					// e.g. value 2, block 1, max 3 gives 0; negative values stay -1.
					newMatrix.set(j, 2*i + 1, vectorFNumber >= 0 ? (block + vectorFNumber) % max : -1);
				}
			} 
		}

		matrix = newMatrix;
	}

}
