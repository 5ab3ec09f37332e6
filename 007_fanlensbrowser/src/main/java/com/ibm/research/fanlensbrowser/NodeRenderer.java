/*
 * Declares how a node item is initialized against a parent, drawn with a theme, hit-tested and
 * given a shape.
 */
package com.ibm.research.fanlensbrowser;

import java.awt.Graphics2D;
import java.awt.Shape;

public interface NodeRenderer
{
	public void initialize( Drawable parent );

	public void render( Graphics2D g2d, Item node, Theme theme, boolean selected );
	public boolean contains( double x, double y, Item node );

	public Shape getShape( Item node );	
}
