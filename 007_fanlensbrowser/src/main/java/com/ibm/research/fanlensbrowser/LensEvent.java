package com.ibm.research.fanlensbrowser;

/**
 * Something that happened on a lens, stamped when it is recorded.
 */
public class LensEvent {
	public long timestamp;
	public Object source;
}
