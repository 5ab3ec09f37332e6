package com.ibm.sai.ie.model;

import com.ibm.bluej.util.common.Lang;

/** Reading Documents and annotation classes by name. */
public class DocumentSerialize {
	/** A Document from its JSON line (or the base64 of its gzipped JSON). */
	public static Document fromString(String line) {
		return JSONUtil.fromJSON(line, Document.class);
	}

	public static Class<? extends Annotation> annotationClassName(String className) {
		try {
			return Class.forName(className).asSubclass(Annotation.class);
		} catch (ClassNotFoundException e) {
			return Lang.error(e);
		}
	}
}
