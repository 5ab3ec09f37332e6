/*
 * Joins Item and Persistable into one type with no members.
 */
package com.ibm.research.fanlensbrowser;

public interface Visualizable extends Item, Persistable
{
}
