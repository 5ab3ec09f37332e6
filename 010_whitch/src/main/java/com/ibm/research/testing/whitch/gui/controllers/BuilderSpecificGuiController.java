/*
 * Contract for builder-specific GUI: panel maps shown as tabs, plus arguments.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import java.util.Map;

public interface BuilderSpecificGuiController {
	public Map getPanels();
	public Map getArguments();
}
