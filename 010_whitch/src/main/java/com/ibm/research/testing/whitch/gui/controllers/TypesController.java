package com.ibm.research.testing.whitch.gui.controllers;

import com.ibm.research.testing.whitch.gui.model.TypesView;

/**
 * This class represents the main controller of the type handling UI.
 * 
 */
public class TypesController {
	
	private CtsTofuController controller; /* the main controller of the GUI */
	private TypesTableController typesTableController; /* controller of table component in type view panel */
	private TypesUpdateController typesUpdateController; /* controller for the type edition panel */
	
	/**
	 * Constructor.
	 * 
	 * @param types The list of types of a project.
	 * @param controller The main controller of the GUI.
	 */
	public TypesController(TypesView types, CtsTofuController controller) {
		// Both subcontrollers receive this object and work on the same types list.
		this.controller = controller;
		
		// Created before the update controller. Its selection listener reaches the update
		// controller through getTypesUpdateController, which returns null until the next line has
		// run.
		this.typesTableController = new TypesTableController(types, this);
		
		this.typesUpdateController = new TypesUpdateController(types,this);
	}
	
	/**
	 * Gets the controller of the table component in type view panel.
	 * 
	 * @return The types table controller.
	 */
	public TypesTableController getTypesTableController() {
		return typesTableController;
	}
	
	/**
	 * Gets the controller for the type edition panel.
	 * 
	 * @return The types table update controller.
	 */
	public TypesUpdateController getTypesUpdateController() {
		return typesUpdateController;
	}
	
	/**
	 * Gets the main controller of the GUI.
	 * 
	 * @return the main controller of the GUI.
	 */
	public CtsTofuController getCtsTofuController() {
		return controller;
	}
}
