/*
 * One row of a Matrix: a list of int values stored as boxed Integers, with bounds-checked reads
 * and writes. Matrix builds, copies and transposes its rows through these get and set calls.
 */
package com.ibm.research.testing.whitch.builder.OrthogonalArray;

import java.util.LinkedList;
import java.util.List;

//----------------------------------------------------------------------------------
//            class: MatrixEntry
//----------------------------------------------------------------------------------

public class MatrixEntry {

/**
 * Its size is fixed at construction, because set replaces values and no method adds or removes
 * any.
 */
private List line = null;

/**
 * Every position starts at 0, so a new entry reads as all zeros until it is set.
 */
public MatrixEntry(int length) {
	line = new LinkedList();
	for (int i=0; i<length; i++) line.add(new Integer(0));
}
public MatrixEntry(int [] e) {
	line = new LinkedList();
	for (int i=0; i<e.length; i++) line.add(new Integer(e[i]));
}


public int getLength() {
	return line.size();
}


public int get(int i) {
	if (i<0 || i>=getLength()) throw new IndexOutOfBoundsException("cannot acces the matrix line on index "+i+
	                                                          ". The line length is "+getLength());
	return ((Integer)line.get(i)).intValue();
}

/**
 * An index outside 0..length-1 throws instead of growing the list; for example, set(3, v) on an
 * entry of length 3 fails.
 */
public void set(int i, int value) {
	if (i<0 || i>=getLength()) throw new IndexOutOfBoundsException("cannot acces the matrix line on index "+i+
	                                                          ". The line length is "+getLength());
	line.set(i,new Integer(value));
}

public static MatrixEntry createEmptyEntry(int length) {
	return new MatrixEntry(length);
}



/**
 * Return a copy of this matrix entry
 * @return a copy of this matrix entry
 */
 
public MatrixEntry copy() {
	// The values are copied one by one into a fresh entry, so a later set on either entry leaves
	// the other unchanged.
	MatrixEntry ctsMatrixEntry= new MatrixEntry(getLength());
	for (int i=0; i<getLength(); i++) ctsMatrixEntry.set(i,get(i));
	return ctsMatrixEntry;
}


public String toString() {
	String str = new String("");
	// Each value is followed by one space, so the values 1 and 2 print as "1 2 ".
	for (int i=0; i<getLength(); i++) str += get(i)+" ";
	return str;
}


}; // end of matrix entry class
