/*
 * Static helpers that queue simple Swing operations on the event dispatch thread with
 * SwingUtilities.invokeLater. Each call returns at once, and its effect happens later, in the
 * order the calls were queued. Packing a frame, showing a dialog, hiding a window or menu bar and
 * setting field text are all done this way.
 */
package com.ibm.research.testing.whitch.gui.view;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * This class is used to dispatch operations to open/close/put some 
 * info into Swing components. 
 * Those operations are executed later on the Swing GUI thread.
 */
public class Dispatcher {

	/**
	 * Packs the frame and makes a close dispose it, but leaves it hidden; the caller must show it
	 * separately.
	 */
	public static void initFrame(final JFrame frame){
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
				frame.pack();
			}
		});
	}

	/**
	 * Unlike initFrame, this also makes the dialog visible once it has been packed.
	 */
	public static void initDialog(final JDialog dialog){
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
				dialog.pack();
				dialog.setVisible(true);
			}			
		});
	}

	/**
	 * Only hides the frame. It is not disposed, so it can be shown again.
	 */
	public static void closeFrame(final JFrame frame){
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				frame.setVisible(false);
			}
		});
	}
	
	public static void closeMenuBar(final JMenuBar menu){
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				menu.setVisible(false);
			}
		});
	}
	
	public static void closeDialog(final JDialog dialog){
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				dialog.setVisible(false);
			}
		});
	}
	
	public static void setText(final JTextField field, final String text){
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				field.setText(text);
			}
		});
	}
}
