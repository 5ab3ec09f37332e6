/*
 * Abstract BaseLabel subclass that only passes an optional label to its parent constructors.
 */
package com.ibm.research.fanlensbrowser;

public abstract class NamedBase extends BaseLabel
{

	public NamedBase()
	{
	}

	public NamedBase(String label)
	{
		super(label);
	}
}
