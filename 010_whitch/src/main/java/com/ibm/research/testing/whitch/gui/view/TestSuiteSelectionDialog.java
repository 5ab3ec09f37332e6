/*
 * Wraps a TestSuiteSelectionPanel in a modal dialog owned by the given frame, passing the panel
 * the dialog itself, the statistics controller and the action. The constructor does not show the
 * dialog; once shown, it blocks the caller until it is closed.
 */
package com.ibm.research.testing.whitch.gui.view;

import com.ibm.research.testing.whitch.gui.controllers.StatisticsController;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFrame;

public class TestSuiteSelectionDialog extends JDialog {

	/**
	 * Constructor.
	 */
	public TestSuiteSelectionDialog(JFrame parent,
			StatisticsController controller, AbstractAction action) {
		super(parent);

		this.setContentPane(new TestSuiteSelectionPanel(this, controller, action));

		this.setTitle("WHITCH Test Suite Builder [v" + CtsTofuGui.VERSION + "] Test Suite Selection");

		this.setLocationRelativeTo(parent);
		this.setModal(true);

	}

}
