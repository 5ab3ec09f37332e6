/*
 * Marker interface that extends Theme and declares nothing more.
 */
package com.ibm.research.fanlensbrowser;

public interface RenderableItem extends Theme
{
}
