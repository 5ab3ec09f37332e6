package com.ibm.research.fanlensbrowser;

import java.awt.geom.Rectangle2D;

/**
 * Layoutable items support simple property setting.
 */
public interface Layoutable
{
	/**
	 * @return the layout weight of the object.
	 */
	float getWeight( );
	void setWeight( final float weight );
	
	boolean isSelected( );
	void setSelected( final boolean selected );
	
	/**
	 * Bounds can only be read here; the position is the only part that can be set.
	 */
	Rectangle2D getBounds( );

	/**
	 * Set the position of this item.
	 * @param x
	 * @param y
	 */
	void setPosition( final float x, final float y );
}
