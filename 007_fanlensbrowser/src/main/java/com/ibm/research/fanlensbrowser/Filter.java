package com.ibm.research.fanlensbrowser;

/**
 * Selects objects of a model.
 */
public interface Filter {
	boolean accepts(Object obj);
}
