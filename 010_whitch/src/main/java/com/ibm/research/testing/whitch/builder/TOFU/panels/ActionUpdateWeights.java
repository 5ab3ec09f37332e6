/*
 * Swing action labelled "update" that tells its weight controller to copy the values typed in the
 * weight fields into the stored weights.
 */
package com.ibm.research.testing.whitch.builder.TOFU.panels;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class ActionUpdateWeights extends AbstractAction {
	
	public ActionUpdateWeights(AdvancedTypeWeightController controller) {
		 this.controller = controller;
		 
		putValue(Action.NAME, "update");
	}
	
     public void actionPerformed(ActionEvent e) {
         controller.update();
     }
     
     private AdvancedTypeWeightController controller;
     
 }
