/*
 * Marker interface for items that add nothing beyond the Drawable contract.
 */
package com.ibm.research.fanlensbrowser;

public interface ExtendedItem extends Drawable {
}
