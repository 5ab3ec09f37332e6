package com.ibm.research.testing.whitch.gui.view;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Starts the main window (with the sample project that its controller loads) on the event thread.
 */
public class Launcher {

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				CtsTofuGui gui = new CtsTofuGui();
				gui.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				gui.pack();
				gui.center();
				gui.setVisible(true);
			}
		});
	}
}
