/*
 * Its constructor sets the application icon and then queues a modal error message box, parented to
 * this frame, on the Swing event thread.
 */
package com.ibm.research.testing.whitch.gui.view;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ErrorPanel extends JFrame {
	
	public ErrorPanel(final String errorMessage){
		setIconImage(CtsTofuGui.getIcon());
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				JOptionPane.showMessageDialog(ErrorPanel.this, errorMessage, "Error", JOptionPane.ERROR_MESSAGE);
			}
		});
	}
}
