/*
 * Renders one suite's statistics as a read-only form of three rows: interaction level, suite size
 * and coverage percentage. A bordered GridBagLayout panel holds two vertical stacks side by side,
 * one of labels and one of non-editable text fields. The row order in getLabelsPanel and
 * getInputPanel must therefore match, or a label ends up beside the wrong value. Each getter
 * builds its component on the first call and caches it in a field. Values are read from the suite
 * only at that moment, with fixed defaults when the suite or its statistics object is null.
 */
package com.ibm.research.testing.whitch.gui.view;

import com.ibm.research.testing.whitch.StatisticalTuples;

import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class StatisticsPanel2  extends JPanel{

	private JPanel rootPanel = null;
	private JPanel panel = null;
	private JPanel labelPanel = null;
	private JPanel inputPanel = null;
	private JPanel builderNameLabelPanel = null;
	private JPanel builderNameSelectionPanel = null;
	private JPanel interactionLabelPanel = null;
	private JPanel interactionSelectionPanel = null;
	private JPanel sizeLabelPanel = null;
	private JPanel sizeSelectionPanel = null;
	private JPanel coverageSelectionPanel = null;
	private JPanel coverageLabelPanel = null;
	private JPanel builderNameLabelPanel_ = null;
	/**
	 * May be null; each value getter then shows a default instead of failing.
	 */
	private StatisticalTuples suite;


	/**
	 * Creates a panel showing the statistics of the given suite.
	 */
	public StatisticsPanel2(StatisticalTuples suite) {
		super();
		this.suite = suite;
		initialize();
	}
	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setLayout(new FlowLayout(FlowLayout.LEFT));
		this.add(getRootPanel());
	}
	/**
	 * This method initializes rootPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getRootPanel() {
		if (rootPanel == null){
			rootPanel = new JPanel();
			rootPanel.setLayout(new FlowLayout());
			rootPanel.add(getPanel(), null);
		}
		return rootPanel;
	}
	/**
	 * This method initializes panel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPanel() {
		if (panel == null){
			panel = new JPanel();
			panel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
			panel.setLayout(new GridBagLayout());
			// Added with default constraints, whose relative gridx places the input stack to the
			// right of the label stack in the same row.
			panel.add(getLabelsPanel(), null);
			panel.add(getInputPanel(), null);
		}
		return panel;
	}
	/**
	 * This method initializes labelPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getLabelsPanel() {
		if (labelPanel == null){
			labelPanel = new JPanel();
			labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.Y_AXIS));
			// Row order here must match getInputPanel: interaction, size, coverage.
			labelPanel.add(getInteractionLabelPanel(), null);
			labelPanel.add(getSizeLabelPanel(), null);
			labelPanel.add(getCoverageLabelPanel(), null);
		}
		return labelPanel;
	}
	/**
	 * This method initializes inputPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getInputPanel() {
		if (inputPanel == null){
			inputPanel = new JPanel();
			inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));
			inputPanel.add(getInteractionSelectionPanel(), null);
			inputPanel.add(getSizeSelectionPanel(), null);
			inputPanel.add(getCoverageSelectionPanel(), null);
		}
		return inputPanel;
	}
	/**
	 * This method initializes interactionLabelPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getInteractionLabelPanel() {
		if (interactionLabelPanel == null){
			FlowLayout flowLayout = new FlowLayout();
			interactionLabelPanel = new JPanel();
			interactionLabelPanel.setLayout(flowLayout);
			flowLayout.setAlignment(java.awt.FlowLayout.LEFT);
			interactionLabelPanel.add(new JLabel("Interaction Level:"), null);
		}
		return interactionLabelPanel;
	}
	/**
	 * This method initializes interactionSelectionPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getInteractionSelectionPanel() {
		if (interactionSelectionPanel == null){
			FlowLayout flowLayout = new FlowLayout();
			interactionSelectionPanel = new JPanel();
			interactionSelectionPanel.setLayout(flowLayout);
			flowLayout.setAlignment(java.awt.FlowLayout.LEFT);
			// Stays 0 when the suite or its statistics are null, so a suite without statistics
			// shows "0".
			int interactionLevel = 0;
			if ((this.suite != null)&&(this.suite.getStatistics() != null)){
				interactionLevel = this.suite.getStatistics().getInteractionLevel();
			}
			JTextField interactionLevelField = new JTextField(String.valueOf(interactionLevel));
			interactionLevelField.setColumns(5);
			// The text is a copy taken at build time, so making the field read-only keeps the
			// display from suggesting edits that would never reach the suite.
			interactionLevelField.setEditable(false);
			interactionSelectionPanel.add(interactionLevelField,null);
		}
		return interactionSelectionPanel;
	}
	/**
	 * This method initializes sizeLabelPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getSizeLabelPanel() {
		if (sizeLabelPanel == null){
			JLabel sizeLabel = new JLabel("Size:");
			FlowLayout flowLayout2 = new FlowLayout();
			sizeLabelPanel = new JPanel();
			sizeLabelPanel.setLayout(flowLayout2);
			flowLayout2.setAlignment(java.awt.FlowLayout.LEFT);
			sizeLabelPanel.add(sizeLabel,null);
		}
		return sizeLabelPanel;
	}
	/**
	 * This method initializes sizeSelectionPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getSizeSelectionPanel() {
		if (sizeSelectionPanel == null){
			FlowLayout flowLayout3 = new FlowLayout();
			sizeSelectionPanel = new JPanel();
			sizeSelectionPanel.setLayout(flowLayout3);
			flowLayout3.setAlignment(java.awt.FlowLayout.LEFT);
			// Shows "0" for a null suite; otherwise it shows suite.size() as it was when the panel
			// was built.
			JTextField sizeField = new JTextField("0");
			if (suite != null){
				sizeField.setText(String.valueOf(suite.size()));
			}
			sizeField.setColumns(5);
			sizeField.setEditable(false);
			sizeSelectionPanel.add(sizeField,null);
		}
		return sizeSelectionPanel;
	}
	/**
	 * This method initializes coverageLabelPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getCoverageLabelPanel() {
		if (coverageLabelPanel == null){
			JLabel coverageLabel = new JLabel("Coverage percentage:");
			FlowLayout flowLayout4 = new FlowLayout();
			coverageLabelPanel = new JPanel();
			coverageLabelPanel.setLayout(flowLayout4);
			flowLayout4.setAlignment(java.awt.FlowLayout.LEFT);
			coverageLabelPanel.add(coverageLabel, null);
		}
		return coverageLabelPanel;
	}
	/**
	 * This method initializes coverageSelectionPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getCoverageSelectionPanel() {
		if (coverageSelectionPanel == null){
			FlowLayout flowLayout5 = new FlowLayout();
			coverageSelectionPanel = new JPanel();
			coverageSelectionPanel.setLayout(flowLayout5);
			flowLayout5.setAlignment(java.awt.FlowLayout.LEFT);
			// With no suite or statistics the field keeps String.valueOf(0f), which is "0.0",
			// unlike the "#.##" style used when a value exists.
			float coverage = 0;
			JTextField coverageField = new JTextField(String.valueOf(coverage));
			coverageField.setColumns(5);
			coverageField.setEditable(false);
			// The "#.##" pattern keeps at most two decimals and drops trailing zeros.
			DecimalFormat formatter = new DecimalFormat("#.##");
			if ((this.suite != null)&&(this.suite.getStatistics() != null)){
				// The measure is scaled by 100 for display; for example, 0.5 becomes 50.0 and
				// prints as "50", and 0.8567 prints as "85.67".
				coverageField.setText(formatter.format(this.suite.getStatistics().getCoverageMesure() * 100.0));
			}
			coverageSelectionPanel.add(coverageField, null);
		}
		return coverageSelectionPanel;
	}

}
