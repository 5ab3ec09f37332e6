/*
 * Abstract BaseLabel subclass for edges, constructible with or without a label.
 */
package com.ibm.research.fanlensbrowser;

public abstract class AbstractEdge extends BaseLabel
{
	public AbstractEdge( )	{ super( ); }
	public AbstractEdge( final String label )	{ super( label ); }
}
