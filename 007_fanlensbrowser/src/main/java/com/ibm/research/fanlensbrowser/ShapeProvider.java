/*
 * Contract for anything that can report its outline as a java.awt Shape.
 */
package com.ibm.research.fanlensbrowser;

import java.awt.Shape;

public interface ShapeProvider
{

	public abstract Shape getShape();
}
