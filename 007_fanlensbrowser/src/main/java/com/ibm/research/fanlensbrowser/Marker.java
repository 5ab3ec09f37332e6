/*
 * Marker type that adds no methods to NodeSet.
 */
package com.ibm.research.fanlensbrowser;

public interface Marker extends NodeSet
{
}
