/*
 * Supplies the widgets of a regression panel, each created lazily and reused, and runs a
 * regression selection on one test suite. The suite combo box lists the project's suites. Choosing
 * one fills the read-only source fields (name, coverage percent, interaction level and size) and
 * presets the target level. The Size and Coverage radio buttons each enable their own target
 * input, and run() uses their state to choose one of four TuplesManipulator.selectRegression calls
 * on the chosen suite. getBuilderSelection() must run before builderSelected, run or
 * getSelectedBuilderId, because those methods read the combo field directly.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.research.testing.whitch.StatisticalTuples;
import com.ibm.research.testing.whitch.builder.TuplesManipulator;
import com.ibm.research.testing.whitch.util.PluginConstants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class RegressionController {
	private static Class<RegressionController> cls = RegressionController.class;
	private static final ITracer g_log = RlmTracer.getTracer(PluginConstants.PLUGIN_ID);	
	/**
	 * Source of the project whose suites are listed and modified.
	 */
	private CtsTofuController controller;
	
	private JComboBox builderSelection = null;
	private JRadioButton coverageTargeRadio = null;
	private JRadioButton deleteRadio = null;
	private JRadioButton coverageRadio = null;
	private JRadioButton coveragetargetRadio = null;
	private JRadioButton sizeRadio = null;
	private JRadioButton interactionLevelRadio = null;
	private JTextField coverageSourceInput = null;
	private JSpinner coverageTargetInput = null;	
	private JTextField sourceMaxTcInput = null;
	private JTextField targetMaxTcInput = null;
	private JTextField interactionLevelInput = null;
	private JTextField sourceInteractionInput = null;
	private JComboBox targetInteractionInput = null;
	private JTextField newNameInput = null;
	
	
	public RegressionController(CtsTofuController controller){
		this.controller = controller;
	}
	
	public CtsTofuController getCtsTofuController(){
		return controller;
	}
	
	public JRadioButton getCoverageRadio(){
		if (coverageRadio == null){
			coverageRadio = new JRadioButton("Coverage percentage");
			coverageRadio.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					// The coverage spinner is editable only while this button is selected.
					// Deselecting it disables the spinner but keeps its value.
					getCoverageTargetInput().setEnabled(coverageRadio.isSelected());
				}});	
			coverageRadio.setEnabled(true);
		}
		return coverageRadio;
	}
	
	public JRadioButton getSizeRadio(){
		if (sizeRadio == null){
			sizeRadio = new JRadioButton("Size");
			sizeRadio.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					// Likewise, the target size field is enabled only while Size is selected.
					getTargetMaxTcInput().setEnabled(sizeRadio.isSelected());
				}});	
			sizeRadio.setEnabled(true);
		}
		return sizeRadio;
	}	
	
	public JTextField getSourceInteractionInput(){
		if (sourceInteractionInput == null){
			sourceInteractionInput = new JTextField(5);
			sourceInteractionInput.setEnabled(false);
		}
		return sourceInteractionInput;
	}
	
	public JComboBox getTargetInteractionInput(){
		if (targetInteractionInput == null){
			// The five items are "0" to "4". run() uses the selected index as the interaction
			// level, so index and label always agree.
			targetInteractionInput = new JComboBox(new String[] {"0", "1", "2", "3", "4"});
			targetInteractionInput.setSelectedIndex(0);
		}
		return targetInteractionInput;
	}
	
	public JTextField getSourceMaxTcInput(){
		if (sourceMaxTcInput == null){
			sourceMaxTcInput = new JTextField();
			sourceMaxTcInput.setColumns(5);
			sourceMaxTcInput.setEnabled(false);
		}
		return sourceMaxTcInput;
	}

	public JTextField getTargetMaxTcInput(){
		if (targetMaxTcInput == null){
			targetMaxTcInput = new JTextField();
			targetMaxTcInput.setColumns(5);
			targetMaxTcInput.setEnabled(false);
		}
		return targetMaxTcInput;
	}
	
	public JTextField getNameInput(){
		if (newNameInput == null){
			newNameInput  = new JTextField();
			newNameInput.setColumns(10);
		}
		return newNameInput;
	}
	
	public JTextField getCoverageSourceInput(){
		if (coverageSourceInput == null){
			coverageSourceInput = new JTextField(5);
			coverageSourceInput.setEnabled(false);
		}
		return coverageSourceInput;
	}
	
	public JSpinner getCoverageTargetInput(){
		if (coverageTargetInput == null){
			// Starts at 100 and ranges from 0 to 100 in steps of 1. It stays disabled until the
			// Coverage radio is selected.
			coverageTargetInput = new JSpinner(new SpinnerNumberModel(100, 0, 100, 1));
			coverageTargetInput.setEnabled(false);
		}
		return coverageTargetInput;
	}
	
	
	
	public JComboBox getBuilderSelection(){
		if (builderSelection == null){
			// The model wraps the project's suite collection. The first suite is preselected only
			// when at least one exists.
			SuitsComboBoxModel suitsComboBoxModel = new SuitsComboBoxModel(controller.getProject().getSuits());
			builderSelection = new JComboBox(suitsComboBoxModel);
			if (suitsComboBoxModel.getSize() != 0)
				builderSelection.setSelectedIndex(0);
			builderSelection.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					builderSelected();
				}});
			// Called directly once so the source fields show the initial selection without waiting
			// for a user event.
			builderSelected();
		}
		return builderSelection;
	}

	private void builderSelected(){
		
		// With no suites the selection is null, and every field stays as it was.
		StatisticalTuples tuples = (StatisticalTuples) builderSelection.getSelectedItem();
		if (tuples == null)
			return;
		getNameInput().setText(tuples.getName());
		// With no statistics, both source coverage and source level show 0, and the target level
		// combo is not changed.
		if (tuples.getStatistics() == null){
			getCoverageSourceInput().setText("0");
			getSourceInteractionInput().setText("0");
		}
		else{
			DecimalFormat formatter = new DecimalFormat("#.##");
			// The coverage measure is a fraction shown as a percent with at most two decimals. For
			// example, 0.8765 becomes "87.65" and 0.5 becomes "50".
			getCoverageSourceInput().setText(formatter.format(tuples.getStatistics().getCoverageMesure()*100));
			getSourceInteractionInput().setText(""+tuples.getStatistics().getInteractionLevel());
			// The source level is used as a combo index, so it must lie between 0 and 4.
			getTargetInteractionInput().setSelectedIndex(tuples.getStatistics().getInteractionLevel());
		}
		// The source size is the suite's current number of test cases.
		getSourceMaxTcInput().setText(""+tuples.size());
	}
	
	public int getSelectedBuilderId(){
		// Returns -1 when nothing is selected, for example when the project has no suites.
		return builderSelection.getSelectedIndex();
	}
	public void run(){
		final String meth_name = "run";
		StatisticalTuples tuples = (StatisticalTuples) builderSelection.getSelectedItem();
		if (tuples == null)
			return;
		// The combo index is the target level, so selecting "2" gives 2.
		int interactionLevel = getTargetInteractionInput().getSelectedIndex();
		g_log.trace(cls, meth_name, String.valueOf(interactionLevel));
		// The name is written to the suite before any input is checked, so a rename sticks even if
		// a size fails to parse.
		tuples.setName(getNameInput().getText());
		TuplesManipulator manipulator;
		// With both radios selected, the call gets both limits; with one selected, it gets that
		// limit; with neither, it gets only the level.
		if (getSizeRadio().isSelected() || getCoverageRadio().isSelected()){
			if (getSizeRadio().isSelected() && getCoverageRadio().isSelected()){
				try{
					// Non-numeric or empty text throws NumberFormatException, which is caught, and
					// run() returns without changing the suite's tests.
					int maxSize = new Integer(getTargetMaxTcInput().getText());
					Object o = getCoverageTargetInput().getValue();
					if (!(o instanceof Integer))
						return;
					int coverageTarget = ((Integer)o).intValue();
					manipulator = new TuplesManipulator(tuples);
					// The percent becomes a fraction, so a spinner value of 80 is passed as 0.8f.
					manipulator.selectRegression(interactionLevel,maxSize,coverageTarget/100.0f);
					return;
				}catch (NumberFormatException e){
					return;
				}
			}else if (getSizeRadio().isSelected()){
				try{
					g_log.trace(cls, meth_name, getTargetMaxTcInput().getText());
					int maxSize = new Integer(getTargetMaxTcInput().getText());
					manipulator = new TuplesManipulator(tuples);
					manipulator.selectRegression(interactionLevel, maxSize);
					return;
				}catch (NumberFormatException e){
					return;
				}
			}else{
				// only the coverage target is selected
				Object o = getCoverageTargetInput().getValue();
				if (!(o instanceof Integer))
					return;
				int coverageTarget = ((Integer)o).intValue();
				manipulator = new TuplesManipulator(tuples);
				manipulator.selectRegression(interactionLevel, coverageTarget/100.0f);
				return;
			}
		}else{
			// With neither target selected, only the interaction level guides the selection.
			manipulator = new TuplesManipulator(tuples);
			manipulator.selectRegression(interactionLevel);
			return;
		}
	}
}
