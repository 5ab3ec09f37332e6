package com.ibm.sai.ie.model;

import com.ibm.bluej.util.common.FileUtil;

import java.util.Properties;

/** An annotator that approximates Unicode characters with more standard ASCII 
 * "printable" characters.
 * <p>
 * Each character is mapped through a conversion table loaded from the
 * resource asciiApproximation.txt, indexed by character code.
 */
public class AsciiApproximation implements Annotator {
	private static final long serialVersionUID = 1L;
	private static String convertString = null;
	static final String spaces = "";
	static final String lineBreaks = "";
	static final String dashes = "";
		
	public static String approximate(String unicode) {  	
		init();
		char[] approx = new char[unicode.length()];
		for (int ndx=0; ndx < unicode.length(); ndx++) {
			approx[ndx] = convertString.charAt(unicode.charAt(ndx));
		}
		return new String(approx);
	}

	private static synchronized void init() {
		if (convertString == null) {
			convertString = FileUtil.readResourceAsString("asciiApproximation.txt");		
		}
	}

	@Override
	public void initialize(Properties config) {
		// nothing needed.
	}


	@Override
	public void process(Document doc) {
		doc.text = approximate(doc.text);
	}	
}
