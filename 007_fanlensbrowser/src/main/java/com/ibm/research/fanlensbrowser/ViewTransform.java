/*
 * Holds a forward and an inverse affine transform, both identity at construction. Point mapping
 * applies the inverse; scale is read from the forward transform. Nothing links the two, so whoever
 * changes one must update the other.
 */
package com.ibm.research.fanlensbrowser;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public final class ViewTransform
{
	public ViewTransform( Display toDisplay )
	{
		super( );
		
		forwardTransform = new AffineTransform( );
		inverseTransform = new AffineTransform( );
	}

	public final AffineTransform getForwardTransform( )	{ return( forwardTransform ); }
	public final AffineTransform getInverseTransform( )	{ return( inverseTransform ); }
	
	/**
	 * If dest is null, AffineTransform allocates and returns a new point.
	 */
	public final Point2D transform( final Point2D src, final Point2D dest )
	{
		return( inverseTransform.transform( src, dest ) );
	}
	
	public final double getScale( )	{ return( forwardTransform.getScaleX( ) ); }
	
	
	// data layout
	public AffineTransform	forwardTransform = null;
	public AffineTransform	inverseTransform = null;		
}
