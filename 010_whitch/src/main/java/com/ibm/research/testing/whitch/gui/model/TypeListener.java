package com.ibm.research.testing.whitch.gui.model;

/**
 * An interface to listen on modifications on a Type
 *
 */
public interface TypeListener {
	/** One of the values has been changed */
	public void TypeValuesChanged(int index);
	/** The Type name has been changed */
	public void TypeNameChanged();
	/** The Type has been changed */
	public void TypeChanged();
	/** The Type has been deleted */
	public void TypeDeleted();
	/** The Type has been replaced */
	public void TypeReplaced(TypeView type);
}
