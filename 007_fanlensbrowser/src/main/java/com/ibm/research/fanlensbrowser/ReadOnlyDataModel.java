package com.ibm.research.fanlensbrowser;

/**
 * Marker of a data model that is only read.
 */
public interface ReadOnlyDataModel {
}
