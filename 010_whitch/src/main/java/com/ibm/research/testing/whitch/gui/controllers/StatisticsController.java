package com.ibm.research.testing.whitch.gui.controllers;

import com.ibm.research.testing.whitch.StatisticalTuples;
import com.ibm.research.testing.whitch.Tuple;
import com.ibm.research.testing.whitch.TypeProfile;
import com.ibm.research.testing.whitch.Variable;
import com.ibm.research.testing.whitch.gui.view.FileManagerDialog;
import com.ibm.research.testing.whitch.gui.view.SaveAsPanel;
import com.ibm.research.testing.whitch.gui.view.TestSuiteSelectionFrame;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class represents the controller of the statistics
 * panel.
 * 
 */
public class StatisticsController  {
	
	/**
	 * The main controller supplies the project whose suite list the check boxes mirror.
	 */
	private CtsTofuController controller;
	/**
	 * Holds one check box per suite, in the same order as the project's suite list. save and
	 * removeTestSuite rely on index i here matching index i in that list.
	 */
	private List checks = new ArrayList();
	
	/**
	 * Constructor.
	 * 
	 * @param controller The main controller of the GUI.
	 */
	public StatisticsController(CtsTofuController controller) {
		this.controller = controller;

	}
	
	/**
	 * Open a test suite selection panel and save the test suite data to a CSV file.
	 */
	public void saveCsv() {
		new TestSuiteSelectionFrame(this, new ActionSaveCsv(this));
	}
	
	/**
	 * Open a test suite selection panel and delete the selected test suite.
	 */
	public void deleteTestSuite() {
		new TestSuiteSelectionFrame(this,new ActionRemoveTestSuites(this));
	}
	
	/**
	 * Returns a {@link JPanel} with all the test suites in the project.
	 * 
	 * @return a non-<code>null</code> {@link JPanel} with all the test suites in the project.
	 */
	public JPanel getTestSuitesPanel() {
		JPanel suitsPanel = new JPanel();		
		// Rebuilt on every call so the boxes match the current suite list. Boxes from an earlier
		// panel are dropped and no longer affect save or remove.
		checks = new ArrayList();
		
		List suites = controller.getProject().getSuits();
		
		for (int i = 0; i < suites.size(); i ++) {
			StatisticalTuples tuples = (StatisticalTuples) suites.get(i);
			// Java evaluates arguments left to right, so createNewCheckBox appends to checks
			// before the row is added. Box i in checks is therefore the one shown beside suite i.
			addSuite(suitsPanel, createNewCheckBox(), createNewJLabel(tuples.getName()), i);
		}		
		
		return suitsPanel;
	}
	
	
	private JCheckBox createNewCheckBox() {
		JCheckBox check = new JCheckBox();
		check.setSelected(false);
		checks.add(check);
		
		return check;
	}
	
	private JLabel createNewJLabel(String name) {
		return new JLabel(name);
	}
	
	private void addSuite(JPanel suitsPanel, JCheckBox check, JLabel label, int index) {
		// The check box goes in column 0 (right-aligned) and the name in column 1 (left-aligned),
		// both on row index.
		GridBagConstraints checksConstraints = new GridBagConstraints();
		checksConstraints.gridx = 0;
		checksConstraints.gridy = index;
		checksConstraints.anchor = GridBagConstraints.EAST;
		checksConstraints.insets = new Insets(0,0,0,5);
		
		GridBagConstraints labelConstraints = new GridBagConstraints();
		labelConstraints.gridx = 1;
		labelConstraints.gridy = index;
		labelConstraints.anchor = GridBagConstraints.WEST;
		labelConstraints.insets = new Insets(0,0,0,5);
		
		suitsPanel.add(check, checksConstraints);
		suitsPanel.add(label, labelConstraints);
	}

	/**
	 * Save the selected test suites to a CSV file.
	 * 
	 * @throws IOException if there was an input/output error while saving the file.
	 */
	public void save() throws IOException {		
		FileManagerDialog saveAsDialog = new SaveAsPanel("csv");
		
		String path = saveAsDialog.getPath();
		String fileName = saveAsDialog.getFileName();
		
		// A null file name means the dialog produced no file, so nothing is created or written.
		if (fileName == null) {
			return;
		}
			
		if (!fileName.endsWith(".csv")) {
			fileName += ".csv";
		}
		
		File file = new File(path,fileName);
		
		PrintWriter out = new PrintWriter(new FileWriter(file));
		
		List suites = controller.getProject().getSuits();
		// Iterates over checks, not suites. Index i selects the suite shown on row i when the
		// panel was built.
		for (int i = 0; i < checks.size(); i ++) {
			JCheckBox cb = (JCheckBox) checks.get(i);
			
			if (cb.isSelected()) {
				StatisticalTuples tuples = (StatisticalTuples) suites.get(i);
				save(out, tuples);
			}
		}
		
		out.flush();
		out.close();
		if (out.checkError())
			throw new IOException("Error writing " + file);
	}
	
	/**
	 * Save a test suite to a CSV file.
	 * 
	 * @param out The output stream to save the test suite.
	 * @param tuples The test suite.
	 * @throws IOException if there was an input/output error while saving the file.
	 */
	public void save(PrintWriter out, StatisticalTuples tuples) throws IOException  {
		TypeProfile profile = tuples.getTypeProfile(); 
		for (int i = 0; i < profile.size(); i ++) {
			// Header line with one attribute name per column. Every line ends with a trailing
			// comma; attributes a and b give "a,b,".
			out.print(profile.getAttribute(i).getName() + ",");
		}
		out.println("");
		
		for (int i = 0; i < tuples.size(); i ++) {
			Tuple tuple = (Tuple) tuples.get(i);
			
			for (int j = 0; j < tuple.size(); j ++) {
				if (tuple.get(j) instanceof Variable) {
					// Variable entries get a "DC." prefix so they can be told apart from literal
					// values.
					out.print("DC." + tuple.get(j) + ",");
				} else {
					out.print(tuple.get(j) + ",");
				}
			}
			out.println("");
		}
	}
	
	/**
	 * Remove all the selected test suite from the project. 
	 */
	public void removeTestSuite() {
		List suites = controller.getProject().getSuits();
		
		int removed = 0;
		for (int i = 0; i < checks.size(); i ++) {
			JCheckBox cb = (JCheckBox) checks.get(i);
			
			if (cb.isSelected()) {
				// Each removal shifts the later suites down one place, so the index is reduced by
				// the number already removed. If boxes 1 and 3 are checked, this calls remove(1),
				// then remove(3 - 1) = remove(2).
				suites.remove(i - removed);
				removed ++;
			}				
		}		
	}
		
}
