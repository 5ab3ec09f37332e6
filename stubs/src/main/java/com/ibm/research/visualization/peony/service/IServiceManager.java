package com.ibm.research.visualization.peony.service;

/**
 * Stand-in for the service manager interface of the visualization toolkit the older FanLens
 * browser (008) was written against; the toolkit is not available. Only the member its callers
 * use: the FanLens ComponentRegistry implements it.
 */
public interface IServiceManager {

	/** The service with this id, or null. */
	Object lookup(String id);
}
