/*
 * Browse action that serves either the build reader or the build-arguments reader controller,
 * depending on which constructor created it.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionBrowse extends AbstractAction{
	
   
    private BuildReaderController buildReaderController ;
    private BuildArgumentsReaderController buildArgumentsReaderController ;

	public ActionBrowse(BuildReaderController controller) {
		this.buildReaderController = controller;
		putValue("Name", "Browse");
	}
	public ActionBrowse(BuildArgumentsReaderController controller) {
		this.buildArgumentsReaderController = controller;
		putValue("Name", "Browse");
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		// Each constructor sets just one of the two fields and leaves the other null, so a single
		// browse call runs.
		if(buildReaderController!=null){
		   buildReaderController.browse();}
		if(buildArgumentsReaderController !=null)
			buildArgumentsReaderController.browse();
	}
   
}
