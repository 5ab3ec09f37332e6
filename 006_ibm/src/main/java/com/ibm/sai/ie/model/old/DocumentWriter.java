package com.ibm.sai.ie.model.old;

/** Layout of a Document collection on disk: numbered subdirectories of numbered .ser.gz files. */
public class DocumentWriter {
	/** The name of the i-th subdirectory, e.g. "00". */
	public static String dirName(int i) {
		return String.format("%02d", i);
	}
}
