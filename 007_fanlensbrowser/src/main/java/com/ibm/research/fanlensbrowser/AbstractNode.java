/*
 * Abstract BaseLabel subclass for nodes, constructible with or without a label.
 */
package com.ibm.research.fanlensbrowser;

public abstract class AbstractNode extends BaseLabel
{
	public AbstractNode( )	{ super( ); }
	public AbstractNode( final String label )	{ super( label ); }
}
