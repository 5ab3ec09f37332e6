/*
 * Frame that carries the application icon and owns the load-builder dialog: it builds a
 * BuilderReaderDialog with itself as parent and passes it to Dispatcher.initDialog.
 */
package com.ibm.research.testing.whitch.gui.view;

import com.ibm.research.testing.whitch.gui.controllers.BuildReaderController;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class BuilderReaderFrame extends JFrame {
	
	private JDialog dialog;


    public BuilderReaderFrame(BuildReaderController controller) {
        this.setIconImage(CtsTofuGui.getIcon());
        // A null argument centres the frame on the screen.
        this.setLocationRelativeTo(null);
        dialog = new BuilderReaderDialog(this,controller);
        Dispatcher.initDialog(dialog);
    }
     
	
	
	

}
