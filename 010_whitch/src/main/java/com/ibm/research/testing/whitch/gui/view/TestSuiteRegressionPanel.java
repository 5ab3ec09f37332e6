/*
 * Lays out a regression setup screen inside a frame supplied by the caller. A RegressionPanel
 * driven by a RegressionController fills the first row, and Run and Cancel buttons fill the
 * second. Run executes the regression through that controller, disposes the frame and opens a
 * StatisticsFrame for the builder id the controller reports, while Cancel only disposes the frame.
 * The regression controller is created from the shared CtsTofuController before the components are
 * built, and the panel and both actions use that one instance.
 */
package com.ibm.research.testing.whitch.gui.view;

import com.ibm.research.testing.whitch.gui.controllers.CtsTofuController;
import com.ibm.research.testing.whitch.gui.controllers.RegressionController;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class TestSuiteRegressionPanel extends JPanel {
	private CtsTofuController controller;
	private RegressionController regressionController;
	private JPanel jPanel = null;
	private JFrame frame;
	private JTabbedPane tabbedPane = null;
    private RegressionPanel[] regressionPanels;

	/**
	 * Creates the regression panel inside the given frame.
	 */
	public TestSuiteRegressionPanel(CtsTofuController controller, JFrame frame) {
		super();
		this.frame = frame;
		this.controller = controller;
		// Must come before initialize(), which passes this instance to the RegressionPanel; the
		// Run action later reads the selection made through it.
		this.regressionController= new RegressionController(controller);
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		FlowLayout flowLayout = new FlowLayout();
		this.setLayout(flowLayout);
		flowLayout.setAlignment(java.awt.FlowLayout.LEFT);
		this.add(getJPanel(), null);
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			GridBagConstraints secondConstraints = new GridBagConstraints();
			GridBagConstraints firstConstraints = new GridBagConstraints();
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			firstConstraints.gridx = 0;
			firstConstraints.gridy = 0;
			secondConstraints.gridx = 0;
			secondConstraints.gridy = 1;
			// Row 0 holds the regression settings and row 1 holds the buttons.
			jPanel.add(new RegressionPanel(this.regressionController), firstConstraints);
			jPanel.add(new UpDownButtonsPanel(new RunAction(), new CancelAction()), secondConstraints);
		}
		return jPanel;
	}

	private class RunAction extends AbstractAction {
		/**
		 * Constructor.
		 */
		public RunAction() {
			putValue(Action.NAME, "Run");
		}

		/**
		 * Runs the regression, closes the frame and shows the statistics frame.
		 */
		public void actionPerformed(ActionEvent e) {
			// run() returns before the frame is disposed and the statistics frame is built, so the
			// builder id is read only after the regression has run.
			regressionController.run();
			frame.dispose();
			StatisticsFrame statisticsFrame = new StatisticsFrame(controller, regressionController.getSelectedBuilderId());
			// Closing the statistics window disposes only that window; pack comes before center so
			// that centring uses the final size.
			statisticsFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	        statisticsFrame.pack();
	        statisticsFrame.center();
			statisticsFrame.setVisible(true);
		}

	}

	private class CancelAction extends AbstractAction {
		/**
		 * Constructor.
		 */
		public CancelAction() {
			putValue(Action.NAME, "Cancel");
		}

		/**
		 * Closes the frame.
		 */
		public void actionPerformed(ActionEvent e) {
			// Discards the setup without running anything.
			frame.dispose();
		}

	}

}
