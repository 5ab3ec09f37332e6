/*
 * Extends the strength-3 doubling with a final block: a strength-2 array over max*max symbols,
 * each symbol split into two base-max digits for a column pair.
 */
package com.ibm.research.testing.whitch.builder.OrthogonalArray;

public class OrthogonalArrayDoublerT4 extends OrthogonalArrayDoubler {

	public OrthogonalArrayDoublerT4(int max, int k, int t) throws OAException {
		super(max, k, t);
		if (factorizer.numDistinctPrimeFactors() < 1 || t != 4) {
			throw new IllegalArgumentException(
					"the factorization is not of prime number");
		}
		 
	}

	@Override
	protected void makeBiggerMatrix(Matrix smallerTMatrix) {

		int evenK = k%2 == 0 ? k : k+1;
		Matrix t2Matrix = OrthogonalArrayGenerator.createOrthogonalArray(max*max, evenK/2, 2);
		
		Matrix newMatrix = new Matrix(k);
		// Rows: base array, then max-1 blocks of the strength t-1 array, then the max*max
		// strength-2 array.
		int length = (max - 1) * smallerTMatrix.getLength() + t2Matrix.getLength() + matrix.getLength();
		for (int i = 0; i < length; ++i) {
			newMatrix.addEmptyEntry();
		} 
		

		for (int i = 0; i < evenK / 2; ++i)
		{
			for (int j = 0; j < matrix.getLength(); ++j) {
				newMatrix.set(j, 2*i, matrix.get(j, i));
				if(2*i + 1 < k){
					newMatrix.set(j, 2*i + 1, matrix.get(j, i));
				}
			}  
			// The middle region stops where the final strength-2 block begins.
			for(int j = matrix.getLength() ; j < newMatrix.getLength() - t2Matrix.getLength(); ++j) {
				int block = (j - matrix.getLength()) / smallerTMatrix.getLength() + 1;
				int offset = (j - matrix.getLength()) % smallerTMatrix.getLength();
				int vectorFNumber = smallerTMatrix.get(offset, i);
				newMatrix.set(j, 2*i, vectorFNumber >= 0 ? vectorFNumber : -1);
				if(2*i + 1 < k){ 
					newMatrix.set(j, 2*i + 1, vectorFNumber >= 0 ? (block + vectorFNumber) % max : -1);
				}
			} 
			for(int j = newMatrix.getLength() - t2Matrix.getLength(); j < newMatrix.getLength(); ++j){
				// Subtracting the first two regions gives an offset already in 0..t2 length-1.
				int offset = (j - matrix.getLength() - (max-1) * smallerTMatrix.getLength())%t2Matrix.getLength();
				int vectorFNumber = t2Matrix.get(offset, i);
				// A symbol v becomes (v/max, v%max), e.g. max=3, v=7 gives 2 and 1; the odd-k
				// guard drops the second digit of the padded column.
				newMatrix.set(j, 2*i, vectorFNumber >= 0 ? vectorFNumber / max  : -1);
				if(2*i + 1 < k){
					newMatrix.set(j, 2*i+1, vectorFNumber >= 0 ? vectorFNumber % max : -1);
				}
				
			}
		}

		matrix = newMatrix;

	}

}//END OF OrthogonalArrayDoublerT4 Class
