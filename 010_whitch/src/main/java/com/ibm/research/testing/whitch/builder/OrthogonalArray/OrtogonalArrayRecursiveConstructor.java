/*
 * Base for arrays built by repeatedly enlarging a whole matrix, starting from Matrix(0), instead
 * of computing cells one at a time.
 */
package com.ibm.research.testing.whitch.builder.OrthogonalArray;

public abstract class OrtogonalArrayRecursiveConstructor extends OrthogonalArrayAlgorithm{
  
  public OrtogonalArrayRecursiveConstructor(int max, int k, int t) throws OAException {
    super(max, k, t);
    if (factorizer.numDistinctPrimeFactors() < 1) {
      throw new IllegalArgumentException("the factorization is not of prime number");
    }
    calculateLength();
  }
  
  @Override
  public Matrix build() throws OAException {
    
    matrix = new Matrix(0);
    // Each makeBiggerMatrix call must add columns, or this loop never ends.
    while(matrix.getWidth()<k){
      makeBiggerMatrix();
    }
    
    length = matrix.getLength();
    return matrix;
  }

  @Override
  protected int calculateValue(int i, int j) throws OAException {
    // Cells exist only in the built matrix, so calling this here always throws.
    throw new OAException("a OrthogonalArrayDoubler call for calculateValue() method");
  }
  
  protected abstract void makeBiggerMatrix() throws OAException;
}
