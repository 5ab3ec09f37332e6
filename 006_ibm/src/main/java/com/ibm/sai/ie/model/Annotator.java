package com.ibm.sai.ie.model;

import java.io.Serializable;
import java.util.Properties;

/** An object that annotates a Document in some way.  For example to change
 * a target string to some appropriate representation. A tokenizer
 * is a kind of annotator, since it adds Tokens and Whitespace to the Document. */
public interface Annotator extends Serializable {
	
	/** Automatically called with the properties configured, if any. */
	public void initialize(Properties config);
	
	/** Process doc by changing the target string, adding/removing annotation..
	 * The implementation is responsible for listing the types of annotation 
	 * produced in the doc, and removing any old copies that are no longer valid.
	 * May be multi-threaded, so be sure and synchronize appropriately. */
	public void process(Document doc);
	
}
