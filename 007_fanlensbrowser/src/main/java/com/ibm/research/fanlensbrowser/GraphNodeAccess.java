/*
 * Joins the Marker and NodeSet contracts under one type, adding nothing.
 */
package com.ibm.research.fanlensbrowser;

public interface GraphNodeAccess extends Marker, NodeSet { }
