package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Action to update the attributes profile.
 * 
 */
public class ActionUpdateAttributesProfile extends AbstractAction {

    private AttributesProfileController controller;

    /**
     * Constructs a new ActionUpdateAttributesProfile
     * 
     * @param controller
     *            the controller managing the actual attributes profile.
     */
    public ActionUpdateAttributesProfile(AttributesProfileController controller) {
        this.controller = controller;
        // Action.NAME is the text of the button built from this action; several update actions
        // share the label "Update".
        putValue(Action.NAME, "Update");
    }

    /**
     * When the action is invoked it requests that the controller updates the
     * attributes profile.
     * 
     * @param e
     *            the event that characterizes the action
     */
    public void actionPerformed(ActionEvent e) {
        // The controller reads the check boxes and number fields at the moment this runs.
        this.controller.update();
    }

}
