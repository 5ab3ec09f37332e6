package com.ibm.research.fanlensbrowser;

/**
 * Marker of a data model.
 */
public interface DataModel {
}
