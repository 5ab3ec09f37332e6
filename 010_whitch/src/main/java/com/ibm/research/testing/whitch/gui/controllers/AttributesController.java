package com.ibm.research.testing.whitch.gui.controllers;

import com.ibm.research.testing.whitch.gui.model.AttributesProfileView;
import com.ibm.research.testing.whitch.gui.model.AttributesView;

/**
 * Controller for the Attibutes Page
 * 
 */
public class AttributesController {

    // The references to the associated controllers.
    private CtsTofuController controller;
    private AttributesTableController attributesTableController;
    private AttributesUpdateController attributesUpdateController;
    // The reference to the Attributes model.
    private AttributesView attributes;

    /**
     * Constructs a new AttributeController with the given attribute and profile view
     * 
     * @param attributes
     *            the attributes view
     * @param profile
     *            the attributes profile view
     * @param controller
     *            the cts-tofu controller
     */
    public AttributesController(AttributesView attributes, AttributesProfileView profile, CtsTofuController controller) {
        this.controller = controller;
        this.attributes = attributes;
        // The table controller gets the profile, but the update controller does not.
        attributesTableController = new AttributesTableController(attributes, profile, this);
        // The update controller takes its types from the types controller of the top-level
        // controller, so that controller must already be built when this constructor runs.
        attributesUpdateController = new AttributesUpdateController(controller.getTypesController()
                .getTypesTableController().getTypesTableModel().getTypes(), attributes, this);
    }

    /**
     * @return The attributes update controller.
     */
    public AttributesUpdateController getAttributesUpdateController() {
        return attributesUpdateController;
    }

    /**
     * @return The attributes table controller
     */
    public AttributesTableController getAttributesTableController() {
        return attributesTableController;
    }

}
