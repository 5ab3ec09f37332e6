/*
 * Base for doubling constructions: build makes a strength-t array and a strength t-1 array, each
 * with half the columns, then a subclass merges them into k columns, and the final row count is
 * stored in length.
 */
package com.ibm.research.testing.whitch.builder.OrthogonalArray;

public abstract class OrthogonalArrayDoubler extends OrthogonalArrayAlgorithm {
	

	public OrthogonalArrayDoubler(int max, int k, int t) throws OAException {
		super(max, k , t);
		calculateLength();
	}

	

	@Override
	public Matrix build() {
		// Odd k rounds up, e.g. k=5 gives 3 base columns.
		int evenK = k%2 == 0 ? k : k+1;
		matrix = OrthogonalArrayGenerator.createOrthogonalArray(max, evenK/2, t);
		Matrix smallerTMatrix = OrthogonalArrayGenerator.createOrthogonalArray(max, evenK/2, t-1);
		makeBiggerMatrix(smallerTMatrix);
		length = matrix.getLength();
		
		return matrix;
	}

	/**
	 * double the columns of the current matrix, using the strength t-1 matrix
	 * for the added rows
	 */
	protected abstract void makeBiggerMatrix(Matrix smallerTMatrix);
	
	

	@Override
	protected int calculateValue(int row, int column) throws OAException {
		throw new OAException("a OrthogonalArrayDoubler call for calculateValue() method");
	}

	
	
}
