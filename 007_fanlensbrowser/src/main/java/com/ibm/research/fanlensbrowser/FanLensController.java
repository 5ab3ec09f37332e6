package com.ibm.research.fanlensbrowser;

/**
 * The FanLensController combines the data model, graph query and node set
 * interfaces used by the FanLens.
 */

public interface FanLensController extends ReadOnlyDataModel, GraphQuery, NodeSet {
} // end of interface FanLensController
