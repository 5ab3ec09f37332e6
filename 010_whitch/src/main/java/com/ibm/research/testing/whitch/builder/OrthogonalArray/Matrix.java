package com.ibm.research.testing.whitch.builder.OrthogonalArray;

import java.util.LinkedList;
import java.util.List;

/**
 * An OrthogonalArray is the matrix -- The list of lines (the matrix elements will be called entries
 * and are of type MatrixEntry)
 *
 */
 
 //----------------------------------------------------------------------------------
 //            class: Matrix
 //----------------------------------------------------------------------------------
 
public class Matrix {

/**
 * Rows are MatrixEntry objects in a LinkedList, so indexed access walks the list and is linear in
 * the row index.
 */
private List  matrix = null;
private int   entryLength = 0;

/**
 * eLength is the fixed row width that addEntry and putEntry enforce and that addEmptyEntry uses.
 */
public Matrix(int eLength) {
	matrix = new LinkedList();
	entryLength = eLength;
}


public int getLength() {
	return matrix.size();
}

/**
 * The width is read from the first row, so an empty matrix reports 0 even when entryLength is
 * positive.
 */
public int getWidth() {
	if (getLength()==0) return 0;
	return getEntry(0).getLength();
}


public MatrixEntry getEntry(int i) {
	if (i<0 || i>=getLength()) throw new IndexOutOfBoundsException("cannot acces the matrix line on index "+i+
	                                                              ". The line length is "+getLength());
	return (MatrixEntry)matrix.get(i);
}

public void deleteEntry(int i) {
	if (i<0 || i>=getLength()) throw new IndexOutOfBoundsException("cannot acces the matrix line on index "+i+
	                                                              ". The line length is "+getLength());
	matrix.remove(i);
}

public void deleteLastEntry() {
	if (getLength()==0) throw new IndexOutOfBoundsException("can not delete an entry from an empty matrix");
		matrix.remove(getLength()-1);
}

public void addEntry(MatrixEntry entry) {
	// A width mismatch is reported as IndexOutOfBoundsException here, but as
	// IllegalArgumentException in putEntry.
	if (entry.getLength()!=entryLength) throw new IndexOutOfBoundsException("can not add entry. Matrix width is "+entryLength+
	                                                                        ". Entry width is "+entry.getLength());
	matrix.add(entry);
}

public void addEmptyEntry() {
	matrix.add(new MatrixEntry(entryLength));
}

public void putEntry(int i, MatrixEntry entry) {
	if (entry.getLength()!=entryLength) throw new IllegalArgumentException("can not add entry. Matrix width is "+entryLength+
	                                                                        ". Entry width is "+entry.getLength());
	// The index must name an existing row, so putEntry cannot append at the end.
	if (i<0 || i>=getLength()) throw new IndexOutOfBoundsException("cannot acces the matrix line on index "+i+
	                                                              ". The line length is "+getLength());
	// Inserts before row i and shifts the later rows down; nothing is replaced.
	matrix.add(i,entry);
}



/**
 * Return the value of (i,j)th element of the matrix.
 * @param i,j the indexes of the element.
 * @return the (i,j)th elements -- if not exists the IndexOutOfBoundsException is throwm.
 */

public int get(int i, int j) {
	// Only the row index is checked here; MatrixEntry.get checks the column.
	if (i<0 || i>=getLength()) throw new IndexOutOfBoundsException("cannot acces the matrix line on index "+i+
	                                                              ". The line length is "+getLength());
	return getEntry(i).get(j);
}

/**
 * Set the (i,j)th element of the matrix to value
 * @param i,j parameters for the element
 * @param value the to-be-added value of the element of the matrix
 * @Throws IndexOutOfBoundsException is thrown if the (i,j)th elements does not exist
 */

public void set(int i, int j, int value) {
	if (i<0 || i>=getLength()) throw new IndexOutOfBoundsException("cannot acces the matrix line on index "+i+
	                                                              ". The line length is "+getLength());
	getEntry(i).set(j,value);
}


/**
 * Return a CTS Matrix as the copy of this CTS matrix object
 * @return a CTS Matrix as the copy of this CTS matrix object
 */
 
public Matrix copy() {
	Matrix ctsMatrix= new Matrix(entryLength);
	// Deep copy: each row is copied, so changes to the copy do not reach this matrix.
	for (int i=0; i<getLength(); i++) ctsMatrix.addEntry(getEntry(i).copy());
	return ctsMatrix;
}


/**
 * Return a CTS Matrix as the transpose of this CTS matrix object
 * @return a CTS Matrix as the transpose of this CTS matrix object
 */
 
public Matrix transpose() {
	// The result has width getLength() and getWidth() rows, e.g. a 3x2 matrix becomes 2x3. An
	// empty matrix gives an empty result.
	Matrix ctsMatrix= new Matrix(getLength());
	for (int i=0; i<getWidth(); i++) {
		ctsMatrix.addEmptyEntry();
		for (int j=0; j<getLength(); j++) ctsMatrix.set(i,j,get(j,i));
	}
	return ctsMatrix;
}


public String toString() {
	String str = new String("");
	// One row per line; each value is followed by a space.
	for (int i=0; i<getLength(); i++) str += getEntry(i)+"\n";
	return str;
}


}; // end of matrix class
