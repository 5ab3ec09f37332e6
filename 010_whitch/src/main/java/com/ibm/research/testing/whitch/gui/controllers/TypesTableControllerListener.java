/*
 * Declares five listener callbacks: type added, removed, name changed, values changed, and changed
 * from an old Type to a new one.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import com.ibm.research.testing.whitch.Type;

public interface TypesTableControllerListener {
	
	public void typeAdded();
	
	public void typeRemoved(Type type);
	
	public void typeNameChanged();
	
	public void typeValuesChanged();
	
	public void typeChanged(Type oldType, Type newType);

}
