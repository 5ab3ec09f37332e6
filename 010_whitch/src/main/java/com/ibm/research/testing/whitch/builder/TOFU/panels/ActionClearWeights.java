/*
 * Swing action labelled "Clear" that tells its weight controller to reset the weight fields to the
 * stored weights, dropping unsaved edits.
 */
package com.ibm.research.testing.whitch.builder.TOFU.panels;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class ActionClearWeights extends AbstractAction {
	
	public ActionClearWeights(AdvancedTypeWeightController controller) {
		 this.controller = controller;
		 
		 putValue(Action.NAME, "Clear");
	}
	
     public void actionPerformed(ActionEvent e) {
         controller.clear();
     }
     
     private AdvancedTypeWeightController controller;
     
 }
