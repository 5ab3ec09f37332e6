package com.ibm.research.testing.whitch.gui.view;

import java.util.Map;

/**
 * Window operations implemented by CtsTofuGui.
 */
public interface Gui {
	
	/**
	 * CtsTofuGui turns only the JPanel values into tabs, titled by key.
	 */
	public abstract void addTabsToMainFrame(Map tabs);
	
	/**
	 * Returns true if current project has been modified and not saved.
	 */
	public abstract boolean isDirty();

	public abstract void setDirty(boolean b);
	
	public abstract FileManagerDialog getSaveAsDialog();
	
	public abstract FileManagerDialog getOpenDialog(String extension);


}
