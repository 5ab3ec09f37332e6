/*
 * Marker interface extending Serializable with no members of its own.
 */
package com.ibm.research.fanlensbrowser;

import java.io.Serializable;

public interface Snapshotable extends Serializable
{

}
