/*
 * Builds and owns the weights tab of the builder: the attribute table controller, the weight-field
 * controller and the panel that shows both. All of them share this object to reach one another and
 * the project. It exposes the panel under the tab name "Weights" and the normalized weights as the
 * "weights" argument.
 */
package com.ibm.research.testing.whitch.builder.TOFU.panels;

import com.ibm.research.testing.whitch.gui.controllers.BuilderSpecificGuiController;
import com.ibm.research.testing.whitch.gui.model.CtsTofuProject;

import java.util.HashMap;
import java.util.Map;

public class AdvancedController implements BuilderSpecificGuiController {

	public AdvancedController(CtsTofuProject project) {
		this.project = project;
		
        advancedTypesTableController = new AdvancedTypesTableController(this);
        advancedTypeWeightController = new AdvancedTypeWeightController(this);
        
        // The panel is built last, since its constructor pulls the table and the weight fields
        // from both controllers.
        panel = new AdvancedPanel(this);
	}
	
	public AdvancedTypesTableController getAdvancedTypesTableController() {
		return advancedTypesTableController;
	}
	
	public AdvancedTypeWeightController getAdvancedTypeWeightController() {
		return advancedTypeWeightController;
	}
	
	public CtsTofuProject getProject() {
		return project;
	}
	
	public Map getPanels() {
		Map panels = new HashMap();
		
		panels.put("Weights", panel );
		
		return panels;
	}

	// return a map of key,value pairs to be used as arguments
	public Map getArguments() {
		Map arguments = new HashMap();
		
		// The value is a list with one distribution function for each attribute of the profile.
		arguments.put("weights", getAdvancedTypesTableController().getWeights());
		
		return arguments;
	}
	
	private CtsTofuProject project;

    private AdvancedTypesTableController advancedTypesTableController;

    private AdvancedTypeWeightController advancedTypeWeightController;
    
    private AdvancedPanel panel;
    
}
