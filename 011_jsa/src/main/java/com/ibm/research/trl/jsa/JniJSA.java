/*
 * Binds the JniJSA native library, loaded at class initialization, to init, parse and finalize
 * calls.
 */
package com.ibm.research.trl.jsa;

public class JniJSA{
	static {
		System.loadLibrary("JniJSA");
	}
	public native int jsainit(String jsaDictPath, String userDictionaries, int verbose);
	public native String jsaparse(String text);
	public native int jsafinalize();
}
