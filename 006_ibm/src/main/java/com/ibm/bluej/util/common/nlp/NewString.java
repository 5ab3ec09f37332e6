package com.ibm.bluej.util.common.nlp;

/**
 * Dumb and quick
 *
 */
class NewString{
	/**
	 * Mutable text holder that starts as the empty string rather than null.
	 */
	public String str = "";
}
