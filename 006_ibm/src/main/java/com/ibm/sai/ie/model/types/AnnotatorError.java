package com.ibm.sai.ie.model.types;

import com.ibm.sai.ie.model.Document;
import com.ibm.sai.ie.model.DocumentStructure;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A basic way to store errors of annotators as they process a document.
 * Each annotator (by its source name) can record an error for that document.
 */
public class AnnotatorError implements DocumentStructure {

	private static final long serialVersionUID = 1L;

	protected Map<String,String> source2error = new HashMap<String,String>();
	
	/**
	 * The map returned is the document's own, so changes made through it change the recorded
	 * errors. With no errors recorded, an immutable empty map comes back and writes to it throw.
	 */
	public static Map<String,String> getErrors(Document doc) {
		AnnotatorError ar = doc.getDocumentStructure(AnnotatorError.class);
		if (ar == null)
			return Collections.EMPTY_MAP;
		return ar.source2error;
	}
	
	/**
	 * Creates and attaches the structure on first use. A later call for the same source replaces
	 * its error; the previous error, or null, is returned.
	 */
	public static String setError(Document doc, String source, String error) {
		AnnotatorError ar = doc.getDocumentStructure(AnnotatorError.class);
		if (ar == null) {
			ar = new AnnotatorError();
			doc.setDocumentStructure(ar);
		}
		return ar.source2error.put(source,error);
	}
	
	
}
