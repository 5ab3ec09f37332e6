/*
 * Lays out a settings form: a "Test Suite Name:" row on top and, below it, a row with a column of
 * check boxes beside a three-row label/input grid. Every input widget comes from the controller's
 * build controller, so this panel only arranges those widgets and adds its own labels; the values
 * entered stay with the controller. Each getter builds its panel on the first call, keeps it in a
 * field and returns that same instance afterwards. The constructor stores the controller first and
 * then calls initialize(), which calls the getters; the getters read the controller, so it has to
 * be set before they run.
 */
package com.ibm.research.testing.whitch.gui.view;

import com.ibm.research.testing.whitch.gui.controllers.CtsTofuController;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ConfigurationsPanel extends JPanel {

	private JPanel rootPanel = null;
	private JPanel checkBoxesPanel = null;
	private JPanel inputsPanel = null;
	private JPanel namePanel = null;
	private JPanel builderNameLabelPanel = null;
	private JPanel builderNamePanel = null;
	private BuildersPanel buildPanel = null;
	private JTextField builderName = null;
	private JLabel interactionLabel = null;
	private JLabel coverageLabel = null;
	private JLabel maxTcLabel = null;
	
	/**
	 * Source of every interactive widget shown here. It is dereferenced on each first-time build,
	 * so it must not be null.
	 */
	private CtsTofuController controller;

	/**
	 * The controller is assigned before initialize() because the lazy getters reach into it while
	 * the form is built.
	 */
	public ConfigurationsPanel(CtsTofuController controller) {
		super();
		this.controller = controller;
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		// The Y_AXIS BoxLayout stacks children in the order they are added, so the name row sits
		// above the options row.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		add(getBuilderNamePanel());
		add(getRootPanel());
		
	}
	
	/**
	 * This method initializes namePanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getBuilderNamePanel() {
		// Built once; a second call returns the same panel, so it can never be added twice with a
		// second set of children.
		if (namePanel == null) {
			
			namePanel = new JPanel();
			FlowLayout flowLayout = new FlowLayout();
			namePanel.setLayout(flowLayout);
			// The alignment is set on the same FlowLayout object after it is installed, and
			// FlowLayout reads it each time it lays out, so the left alignment still applies.
			flowLayout.setAlignment(FlowLayout.LEFT);
			namePanel.add(getLabelsPanel(), null);
			namePanel.add(getBuilderNameSelectionPanel(), null);
		}
		return namePanel;
	}

	/**
	 * This method initializes builderNameLabelPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getLabelsPanel() {
		if (builderNameLabelPanel == null) {
			
			JLabel builderNameLabel = new JLabel();
			FlowLayout flowLayout = new FlowLayout();
			builderNameLabelPanel = new JPanel();
			builderNameLabelPanel.setLayout(flowLayout);
			flowLayout.setAlignment(FlowLayout.LEFT);
			builderNameLabelPanel.add(new JLabel("Test Suite Name:"), null);
		}
		return builderNameLabelPanel;
	}

	/**
	 * This method initializes builderNamePanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getBuilderNameSelectionPanel() {
		if (builderNamePanel == null) {
			
			FlowLayout flowLayout = new FlowLayout();
			builderNamePanel = new JPanel();
			builderNamePanel.setLayout(flowLayout);
			flowLayout.setAlignment(FlowLayout.LEFT);
			// A Swing component can have only one parent, so adding the controller's name field
			// here takes it out of any container that held it before.
			builderNamePanel.add(controller.getBuildController().getBuilderName(), null);
		}
		return builderNamePanel;
	}
	
	/**
	 * This method initializes rootPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getRootPanel() {
		// The default FlowLayout centres its two children side by side: check boxes on the left
		// and the input grid on the right.
		if (rootPanel == null) {
			
			FlowLayout flowLayout = new FlowLayout();
			rootPanel = new JPanel();
			rootPanel.setLayout(flowLayout);
			
			rootPanel.add(getCheckBoxesPanel(), null);
			rootPanel.add(getInputsPanel(), null);
		}
		return rootPanel;
	}


	/**
	 * This method initializes checkBoxesPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getCheckBoxesPanel() {
		if (checkBoxesPanel == null) {
			checkBoxesPanel = new JPanel();
			// BoxLayout needs the panel it lays out, so checkBoxesPanel must exist before this call.
			checkBoxesPanel.setLayout(new BoxLayout(checkBoxesPanel, BoxLayout.Y_AXIS));

			// The three check boxes belong to the build controller, so their selected state is
			// read there, not from this panel.
			checkBoxesPanel.add(controller.getBuildController().getCbInclude(), null);
			checkBoxesPanel.add(controller.getBuildController().getCbExclude(), null);
			checkBoxesPanel.add(controller.getBuildController().getCbInteractions(), null);
		}
		return checkBoxesPanel;
	}

	/**
	 * This method initializes inputsPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getInputsPanel() {
		// Builds a grid of three rows and two columns. Row 0 is interaction, row 1 is coverage and
		// row 2 is max TC; column 0 holds the labels and column 1 the controller's input fields.
		if (inputsPanel == null) {
			inputsPanel = new JPanel();
			GridBagConstraints gbc_interactionInput = new GridBagConstraints();
			GridBagConstraints gbc_interactionLabel = new GridBagConstraints();
			GridBagConstraints gbc_coverageLabel = new GridBagConstraints();
			GridBagConstraints gbc_maxTcInput = new GridBagConstraints();
			GridBagConstraints gbc_coverageInput = new GridBagConstraints();
			GridBagConstraints gbc_maxTcLabel = new GridBagConstraints();

			gbc_coverageLabel.gridx = 0;
			gbc_coverageLabel.gridy = 1;
			gbc_interactionLabel.gridx = 0;
			gbc_interactionLabel.gridy = 0;
			gbc_interactionInput.gridx = 1;
			gbc_interactionInput.gridy = 0;
			gbc_coverageInput.gridx = 1;
			gbc_coverageInput.gridy = 1;
			gbc_maxTcLabel.gridx = 0;
			gbc_maxTcLabel.gridy = 2;
			gbc_maxTcInput.gridx = 1;
			gbc_maxTcInput.gridy = 2;
			// Labels anchor EAST and inputs anchor WEST, so every label sits flush against its
			// field. The 5-pixel right inset on each label keeps a small gap between the two.
			gbc_maxTcInput.anchor = GridBagConstraints.WEST;
			gbc_interactionLabel.anchor = GridBagConstraints.EAST;
			gbc_interactionLabel.insets = new Insets(0, 0, 0, 5);
			gbc_maxTcLabel.anchor = GridBagConstraints.EAST;
			gbc_maxTcLabel.insets = new Insets(0, 0, 0, 5);
			gbc_coverageLabel.anchor = GridBagConstraints.EAST;
			gbc_coverageLabel.insets = new Insets(0, 0, 0, 5);
			gbc_coverageInput.anchor = GridBagConstraints.WEST;
			// HORIZONTAL fill stretches each input to the width of column 1, which is the width of
			// its widest input, so all three fields line up with the same width.
			gbc_coverageInput.fill = GridBagConstraints.HORIZONTAL;
			gbc_interactionInput.anchor = GridBagConstraints.WEST;
			gbc_interactionInput.fill = GridBagConstraints.HORIZONTAL;
			gbc_maxTcInput.fill = GridBagConstraints.HORIZONTAL;
			inputsPanel.setLayout(new GridBagLayout());
			inputsPanel.add(getInteractionLabel(), gbc_interactionLabel);
			inputsPanel.add(controller.getBuildController().getInteractionInput(), gbc_interactionInput);	
			inputsPanel.add(getCoverageLabel(), gbc_coverageLabel);
			inputsPanel.add(controller.getBuildController().getCoverageInput(), gbc_coverageInput);
			inputsPanel.add(getMaxTcLabel(),gbc_maxTcLabel);
			inputsPanel.add(controller.getBuildController().getMaxTcInput(), gbc_maxTcInput);
		}
		return inputsPanel;
	}

	/**
	 * This method initializes interactionLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getInteractionLabel() {
		// Like the other label getters, this creates the label only once and then returns the
		// cached instance.
		if (interactionLabel == null) {
			interactionLabel = new JLabel();
			interactionLabel.setText("Interaction level:");
		}
		return interactionLabel;
	}

	/**
	 * This method initializes coverageLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getCoverageLabel() {
		if (coverageLabel == null) {
			coverageLabel = new JLabel();
			coverageLabel.setText("Coverage percentage:");
		}
		return coverageLabel;
	}

	/**
	 * This method initializes maxTcLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getMaxTcLabel() {
		if (maxTcLabel == null) {
			maxTcLabel = new JLabel();
			maxTcLabel.setText("Max. TC:");
		}
		return maxTcLabel;
	}
	
}
