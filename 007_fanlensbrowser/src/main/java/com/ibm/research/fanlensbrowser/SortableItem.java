/*
 * Item that is also Comparable, so instances can be ordered.
 */
package com.ibm.research.fanlensbrowser;

public interface SortableItem extends Item, Comparable
{
}
