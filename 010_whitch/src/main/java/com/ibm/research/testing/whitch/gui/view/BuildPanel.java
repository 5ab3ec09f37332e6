/*
 * Content of the build window: a tabbed pane with Configuration and Advanced tabs above a row with
 * Run and Cancel buttons. Run wraps the build controller's action, so pressing it runs that
 * action, closes this window and opens a StatisticsFrame for the selected builder. Cancel only
 * closes the window. Parts are built on first use and cached by their getters, starting from
 * initialize.
 */
package com.ibm.research.testing.whitch.gui.view;

import com.ibm.research.testing.whitch.gui.controllers.CtsTofuController;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class BuildPanel extends JPanel {
	private JButton runButton = null;
	private JButton cancelButton = null;
	private JPanel buttonPanel = null;
	private BuildersPanel buildPanel = null;
	private JPanel mainPanel = null;
	private JPanel centerPanel = null;
	private JTabbedPane tabbedPane = null;
	private JPanel configurationsPanel = null;
	/**
	 * The window hosting this panel; both actions close it through Dispatcher.closeFrame.
	 */
	private JFrame frame;
	private CtsTofuController controller;

	public BuildPanel(CtsTofuController controller, JFrame frame) {
		this.frame = frame;
		this.controller = controller;
		initialize();
	}

	private void initialize() {
		FlowLayout flowLayout = new FlowLayout();
		this.setLayout(flowLayout);
		// Setting the alignment after setLayout still takes effect, because the panel holds this
		// same FlowLayout object.
		flowLayout.setAlignment(FlowLayout.LEFT);
		this.add(getCenterPanel(), null);
	}

	private JPanel getCenterPanel() {
		if (centerPanel == null) {
			GridBagConstraints tabbedPaneConstraints = new GridBagConstraints();
			GridBagConstraints buttonPanelConstraints = new GridBagConstraints();
			centerPanel = new JPanel();
			centerPanel.setLayout(new GridBagLayout());
			tabbedPaneConstraints.gridx = 0;
			tabbedPaneConstraints.gridy = 0;
			buttonPanelConstraints.gridx = 0;
			buttonPanelConstraints.gridy = 1;
			centerPanel.add(getTabbedPane(), tabbedPaneConstraints);
			centerPanel.add(getButtonPanel(), buttonPanelConstraints);
		}
		return centerPanel;
	}

	private JTabbedPane getTabbedPane() {
		if (tabbedPane == null) {
			tabbedPane = new JTabbedPane();
			tabbedPane.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					int index = tabbedPane.getSelectedIndex();
				}
			});
			tabbedPane.addTab("Configuration", null, getConfigurationsPanel(), null);
			tabbedPane.addTab("Advanced", null, getBuildersPanel(), null);
		}
		return tabbedPane;
	}

	private JPanel getConfigurationsPanel() {
		if (configurationsPanel == null) {
			configurationsPanel = new ConfigurationsPanel(controller);
		}
		return configurationsPanel;
	}

	private JPanel getBuildersPanel() {
		if (buildPanel == null) {
			buildPanel = new BuildersPanel(controller);
		}
		return buildPanel;
	}

	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = new JPanel();
			buttonPanel.add(getRunButton());
			buttonPanel.add(getCancelButton());
		}
		return buttonPanel;
	}

	private JButton getRunButton() {
		if (runButton == null) {
			runButton = new JButton(new ActionBuild(controller.getBuildController().getActionBuild()));
		}
		return runButton;
	}

	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(new ActionCancel());
		}
		return cancelButton;
	}

	private class ActionCancel extends AbstractAction {

		public ActionCancel() {
			this.putValue(Action.NAME, "Cancel");
		}

		public void actionPerformed(ActionEvent e) {
			Dispatcher.closeFrame(frame);
		}
	}

	/**
	 * Wraps the controller's build action so the window switch can follow the build, while keeping
	 * the wrapped action's name and enabled state.
	 */
	private class ActionBuild extends AbstractAction {
		AbstractAction action;

		public ActionBuild(AbstractAction action) {
			this.action = action;
			this.putValue(Action.NAME, action.getValue(Action.NAME));

			// Runs on every property change of the wrapped action and rereads isEnabled each time,
			// so the Run button greys out whenever the controller disables its action.
			action.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					stateUpdate();
				}
			});
			// Initial sync, because no property change fires for the state the wrapped action
			// already has.
			stateUpdate();
		}

		private void stateUpdate() {
			if (action.isEnabled())
				this.setEnabled(true);
			else
				this.setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			// The wrapped build action runs first, as a direct call; if it throws, the steps below
			// are skipped and this window stays open.
			action.actionPerformed(e);

			// Here frame still means the field holding the build window; the local variable
			// declared on the next line shadows it only from that line on.
			Dispatcher.closeFrame(frame);
			StatisticsFrame frame = new StatisticsFrame(controller, controller.getBuildController().getSelectedBuilderId());
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			// pack comes before center so the window is centered using its final size.
			frame.pack();
			frame.center();
			frame.setVisible(true);
		}
	}
}
