/*
 * Recursively widens an array: the first call seeds it with a Stevens construction over max
 * symbols and max+3 columns, and each later call spreads every column over max+1 columns and
 * appends max*(max+1) rows.
 */
package com.ibm.research.testing.whitch.builder.OrthogonalArray;

import com.ibm.research.testing.whitch.util.FactorizationException;
import com.ibm.research.testing.whitch.util.PrimeFactorizer;

/***
 * Generate an orthogonal array OA(s , k, t) by using recursive stevens construction.
 *
 */
public class OrthogonalArrayRecursiveStevensConstruction extends
		OrtogonalArrayRecursiveConstructor {

	public OrthogonalArrayRecursiveStevensConstruction(int max, int k, int t) throws OAException {
		super(max, k, t);			 
		try {
			// After super construction, the factorizer is reset to max+1.
			setPrimeFactorizer(new PrimeFactorizer(max+1));
		} catch (FactorizationException e) {
			// this should never happen
			throw new Error(e.getMessage());
		}
	}

	@Override
	protected void makeBiggerMatrix() throws OAException {
		if(matrix.getLength() == 0){			 
			
			OrthogonalArrayAlgorithm algorithm = new OrthogonalArrayStevensConstructionFromField(max,max+3,t);
			matrix = algorithm.build();
			return;
		}
		
		
		// Width grows to width*(max+2)+1 but never past k.
		int size = matrix.getWidth() * (max+2) + 1 < k ? matrix.getWidth() * (max+2) + 1 : k;
		Matrix newMatrix = new Matrix(size);
				
		int length = matrix.getLength() + max * (max+1);
		
		for(int i = 0; i < length; ++i){
			newMatrix.addEmptyEntry();
		}
 
		
		for(int i = matrix.getLength(); i < newMatrix.getLength(); ++i){
			// New rows read old rows from index max onward, so the old array needs at least
			// max*(max+1)+max rows.
			newMatrix.set(i, 0, matrix.get(i - matrix.getLength() + max, 0));
		}
		
		for(int i =0; i * (max+1) + 1 < k && i < matrix.getWidth(); ++i){
			for(int p = 1 ; p<= max+1 && i * max + 1 + 1 + p <= k && p + i * (max+1) < k; ++p){
				for(int j = 0; j < matrix.getLength(); ++j){
					newMatrix.set(j, p + i * (max+1), matrix.get(j, i));
				}
				for(int j = matrix.getLength(); j < newMatrix.getLength(); ++j){
					// Bottom rows read old column p, up to max+1, which needs at least max+2 old
					// columns.
					newMatrix.set(j, p + i * (max+1), matrix.get(j - matrix.getLength() + max, p));
				}				
			}
		}		 
		matrix = newMatrix;
	}
}
