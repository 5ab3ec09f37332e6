/*
 * Exposes the location picked in a file dialog as two strings, a path and a file name.
 */
package com.ibm.research.testing.whitch.gui.view;

public interface FileManagerDialog {

	public abstract String getPath();
	
	public abstract String getFileName();
	

}
