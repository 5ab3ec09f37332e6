/*
 * Keeps a panel with a checkbox row for each builder in the CtsTofuController's builder list, plus
 * lazily created option widgets for a build. All row checkboxes share one ButtonGroup, so at most
 * one is ticked. build() gathers the widget values and project data into BuilderArguments, runs
 * each ticked builder with a progress window, and appends each returned suite to the project's
 * test suites. Row i in checks and labels stands for builder i in the controller's list, so
 * builders must be added through addBuilder for the ticks to line up.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import com.ibm.research.testing.whitch.StatisticalTuples;
import com.ibm.research.testing.whitch.TestSuits;
import com.ibm.research.testing.whitch.TypeProfile;
import com.ibm.research.testing.whitch.builder.Builder;
import com.ibm.research.testing.whitch.builder.BuilderArguments;
import com.ibm.research.testing.whitch.builder.BuilderException;
import com.ibm.research.testing.whitch.gui.model.CtsTofuProject;
import com.ibm.research.testing.whitch.gui.model.Interaction;
import com.ibm.research.testing.whitch.gui.model.Interactions;
import com.ibm.research.testing.whitch.gui.view.ErrorPanel;
import com.ibm.research.testing.whitch.gui.view.ProgressBar;
import com.ibm.research.testing.whitch.gui.view.WarningPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class BuildController {

	private static String BUILD_CLASS = "com.ibm.research.testing.whitch.builder.Builder";

	private CtsTofuController controller;
	private JPanel buildersPanel;
	private InteractionsTableController interactionsTableController;
	private List labels = new ArrayList();
	private List checks = new ArrayList();
	/**
	 * A ButtonGroup allows only one selected button, so ticking one builder clears the others.
	 */
	private ButtonGroup bg = new ButtonGroup();
	private JCheckBox cbInclude = null;
	private JCheckBox cbExclude = null;
	private JCheckBox cbInteractions = null;
	private JComboBox interactionInput = null;
	private JSpinner coverageInput = null;
	private JTextField maxTcInput = null;
	private ActionBuild actionBuild;
	private JTextField builderName=null;
	
	
	public BuildController(CtsTofuController controller) {
		this.controller = controller;
		// Builds the panel now, so the builder rows exist and the first one is ticked before any
		// widget is shown.
		this.getBuildersPanel();
	

	}
	
	public CtsTofuController getCtsTofuController() {
		return this.controller;
		
	}
	public ActionBuild getActionBuild() {
		if(this.actionBuild==null)
			this.actionBuild= new ActionBuild(this);
		return this.actionBuild;
	}
	
	public JTextField getBuilderName() {
		if (this.builderName == null) {
			this.builderName = new JTextField();
			this.builderName.setColumns(5);
			// The build action stays disabled while the name is empty; the name is that of the
			// test suite to create and is checked against existing suites.
			this.builderName.addCaretListener(new CaretListener() {

				public void caretUpdate(CaretEvent e) {
					if (builderName.getText().length() == 0)
						getActionBuild().setEnabled(false);
					else 
						getActionBuild().setEnabled(true);

				}

			});
			// Disabled at creation, since the field starts empty and no caret event has fired yet.
			this.getActionBuild().setEnabled(false);
		}
		return this.builderName;	}

	@SuppressWarnings("javadoc")
	public JCheckBox getCbInclude() {
		if (this.cbInclude == null) {
			this.cbInclude = new JCheckBox();
			this.cbInclude.setText("Include");

		}

		return this.cbInclude;
	}

	@SuppressWarnings("javadoc")
	public JCheckBox getCbExclude() {
		if (this.cbExclude == null) {
			this.cbExclude = new JCheckBox();
			this.cbExclude.setText("Exclude");

		}

		return this.cbExclude;
	}

	@SuppressWarnings("javadoc")
	public JCheckBox getCbInteractions() {
		if (this.cbInteractions == null) {
			this.cbInteractions = new JCheckBox();
			this.cbInteractions.setText("Interactions");

		}
		return this.cbInteractions;
	}

	@SuppressWarnings("javadoc")
	public JComboBox getInteractionInput() {
		if (this.interactionInput == null) {
			// Item i holds the text of i, so the selected index equals the chosen interaction
			// level, which createBuilderArguments relies on when comparing sizes.
			this.interactionInput = new JComboBox(new String[] { "0", "1", "2", "3", "4" });
			this.interactionInput.setSelectedIndex(0);

		}
		return this.interactionInput;
	}

	@SuppressWarnings("javadoc")
	public JSpinner getCoverageInput() {
		if (this.coverageInput == null) {
			// Starts at 100 and allows whole values from 0 to 100.
			SpinnerModel sm = new SpinnerNumberModel(100, 0, 100, 1);
			this.coverageInput = new JSpinner(sm);
		}

		return this.coverageInput;
	}

	@SuppressWarnings("javadoc")
	public JTextField getMaxTcInput() {
		if (this.maxTcInput == null) {
			this.maxTcInput = new JTextField();
			this.maxTcInput.setColumns(5);

		}

		return this.maxTcInput;
	}

	@SuppressWarnings("javadoc")
	public JPanel getBuildersPanel() {
		List builders = controller.getBuilders();

		if (buildersPanel == null) {
			// The field is set before updateBuildersList because refreshTable calls back into this
			// getter; while the field is still null, that nested call would build the panel again
			// and recurse.
			this.buildersPanel = new JPanel(new GridBagLayout());
			this.updateBuildersList(builders);
			if (builders.size() > 0) {
				((JCheckBox) this.checks.get(0)).setSelected(true);
			}
		}
		return this.buildersPanel;
	}

	private void updateBuildersList(List builders) {
		// Appends rows after any already in the lists; it is called only from getBuildersPanel,
		// when the panel is first built.
		if (builders.size() == 0)
			return;

		for (int i = 0; i < builders.size(); i++) {
			this.checks.add(this.createNewCheckBox());
			this.labels.add(this.createNewJLabel(((Builder) builders.get(i)).getName()));
		}
		refreshTable();
	}

	private JCheckBox createNewCheckBox() {
		JCheckBox check = new JCheckBox();
		check.setSelected(false);
		check.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
			}

		});
		// Joining the group here means a later setSelected(true) on this box deselects whichever
		// builder was ticked.
		this.bg.add(check);
		return check;
	}

	private JLabel createNewJLabel(String name) {
		// The label is the builder's name followed by a colon, so "Foo" becomes "Foo:".
		return new JLabel(name + ":");
	}

	private void refreshTable() {
		this.getBuildersPanel().removeAll();
		for (int i = 0; i < this.labels.size(); i++) {
			addNewEntry((JCheckBox) this.checks.get(i), (JLabel) this.labels.get(i), i);
		}
		this.getBuildersPanel().revalidate();

	}

	private void addNewEntry(JCheckBox check, JLabel label, int index) {
		GridBagConstraints checksConstraints = new GridBagConstraints();
		checksConstraints.gridx = 0;
		checksConstraints.gridy = index;
		checksConstraints.anchor = GridBagConstraints.EAST;
		checksConstraints.insets = new Insets(0, 0, 0, 5);

		GridBagConstraints labelConstraints = new GridBagConstraints();
		labelConstraints.gridx = 1;
		labelConstraints.gridy = index;
		labelConstraints.anchor = GridBagConstraints.CENTER;
		labelConstraints.insets = new Insets(0, 0, 0, 5);

		this.getBuildersPanel().add(check, checksConstraints);
		this.getBuildersPanel().add(label, labelConstraints);

	}
	
	@SuppressWarnings("javadoc")
	public void addBuilders(List selectedClasses) {
		List builders = this.controller.getBuilders();
		for (int i = 0; i < selectedClasses.size(); i++) {
			Class clazz = (Class) selectedClasses.get(i);
			try {
				Object object = null;
				try {

					Constructor cons = clazz.getConstructor(new Class[] { TypeProfile.class });
					object = cons.newInstance(new Object[] { controller.getProject().getAttributesProfile().getProfile() });
				} catch (NoSuchMethodException e) {
					object = clazz.newInstance();
				} catch (InvocationTargetException e) {
					new ErrorPanel("can't instatntiate class: " + clazz.toString() + ": " + e.getCause());
					continue;
				}
				if (object instanceof Builder) {
					Builder builder = (Builder) object;
					this.addBuilder(builder, false);
					
				}
			} catch (InstantiationException | IllegalAccessException e) {
				new ErrorPanel("can't instatntiate class: " + clazz.toString());
			}
		}
this.refreshTable();
	}

	/**
	 * Adds the builder ticked, which through the ButtonGroup unticks any other.
	 */
	public void addBuilder(Builder builder) {
		this.addBuilder(builder, true);
	}
	/**
	 * Keeps the lists aligned by adding the row and the builder together, then registers the
	 * builder's own GUI controller classes with the main controller.
	 */
	public void addBuilder(Builder builder,boolean selected) {
		List builders = this.controller.getBuilders();
		JCheckBox checkBox = this.createNewCheckBox();
		checkBox.setSelected(selected);
		this.checks.add(checkBox);
		this.labels.add(this.createNewJLabel(builder.getName()));
		builders.add(builder);
		BuildArgumentsReaderController.addPanels(this.controller,builder.getBuilderControllers());
		this.refreshTable();
	}

	public void build() {
		List builders = this.controller.getBuilders();
		CtsTofuProject project = this.controller.getProject();
		List testSuites = project.getSuits();
		BuilderArguments arguments = this.createBuilderArguments();
		// A null argument set means the user refused to replace a suite with the same name, so
		// nothing is built.
		if (arguments == null)
			return;
		// The bar counts all builders and is set to i + 1 after builder i succeeds, so unticked
		// builders are skipped over; with 3 builders and only the third ticked it goes from 0
		// straight to 3.
		ProgressBar statusBar = new ProgressBar(builders.size());
		statusBar.pack();
		statusBar.setLocationRelativeTo(null);
		statusBar.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		statusBar.setVisible(true);

		statusBar.updateStatusBar(0);
		for (int i = 0; i < builders.size(); i++) {
			JCheckBox check = ((JCheckBox) this.checks.get(i));
			if (check.isSelected()) {
				Builder builder = (Builder) builders.get(i);
				try {
					testSuites.add(builder.build(arguments));
				} catch (BuilderException e) {
					// A failing builder shows its message and the loop goes on to the next ticked
					// one, leaving the bar where it was.
					new ErrorPanel(e.getMessage());
					continue;
				}
				statusBar.updateStatusBar(i + 1);
			}
		}
		statusBar.dispose();

	}
	

	/**
	 * Returns the index of the first project test suite whose name equals the name field, or -1 if
	 * none; each suite is cast to StatisticalTuples.
	 */
	public int getSelectedBuilderId() {
		String name = this.getBuilderName().getText();
		TestSuits ts = this.controller.getProject().getSuits();
		for(int i=0;i<ts.size();i++) {
			
			StatisticalTuples tuples =(StatisticalTuples) ts.get(i);
			if(tuples.getName().equals(name)) {
				return i;
			}
			
		}
		return -1;
	}
	/**
	 * Returns null only when the user answers no to replacing a suite with the same name.
	 */
	private BuilderArguments createBuilderArguments() {

		BuilderArguments arguments = new BuilderArguments();

		String name = this.getBuilderName().getText();
		TestSuits ts = this.controller.getProject().getSuits();
		for(int i=0;i<ts.size();i++) {
			
			StatisticalTuples tuples =(StatisticalTuples) ts.get(i);
			if(tuples.getName().equals(name)) {
				 int result = JOptionPane.showConfirmDialog(new JLabel(""),"replace existing test suite "+ name,"Close", JOptionPane.YES_NO_OPTION);
				 // Yes removes the first matching suite and stops the search; no aborts the build.
				 if(result==JOptionPane.YES_OPTION )
					 ts.remove(i);
					else 
						return null;
					break;
				
			}
			
		}
		
		
		arguments.put("name", name);

		if (this.getCbInclude().isSelected()) {
			arguments.put("includes",
					this.controller.getProject().getIncludes().getTestCases());
		}
		if (this.getCbExclude().isSelected()) {
			arguments.put("excludes",
					this.controller.getProject().getExcludes().getTestCases());
		}
		TypeProfile profile = this.controller.getProject().getAttributesProfile().getProfile();
		if (this.getCbInteractions().isSelected()) {
			
			Interactions interactions = this.controller.getProject().getInteractions();
			List coverageItems = new ArrayList();
			boolean warningSent=false;
			// Every coverage item is passed on, even ones smaller than the level; the warning is
			// shown at most once per call, so with level 3 selected, a first coverage item of size
			// 2 triggers it.
			for (int j = 0; j < interactions.size(); j++) {
				Interaction interaction = interactions.getInteraction(j);
				coverageItems.add(interaction.getCoverageItem());
				if(!warningSent) {
					if(interaction.getCoverageItem().size()<interactionInput.getSelectedIndex()) {
					warningSent=true;
					new WarningPanel("Interactions with size smaller then general interaction level are ignored");
			
				
				}
				
				}
			}
			
			
			arguments.put("interaction",coverageItems);
		}

		arguments.put("profile", profile);
		// The selected text becomes an Integer, so "2" gives 2.
		arguments.put("interaction level",
				new Integer((String) this.interactionInput.getSelectedItem()));
		String maxTests = this.getMaxTcInput().getText();
		// Text that is not an integer, including an empty field, leaves this key out.
		if (isInteger(maxTests)) {
			arguments.put("max new test cases", new Integer(maxTests));
		}
		// The spinner's value, from 0 to 100.
		arguments.put("coverage target", this.getCoverageInput().getValue());
		List controllers = this.controller.getArgumentsControllers();
		// Each builder-specific controller's arguments are merged in after the general options.
		for (int j = 0; j < controllers.size(); j++) {
			BuilderSpecificGuiController argumentsController = (BuilderSpecificGuiController) controllers
					.get(j);
			
			arguments.putAll(argumentsController.getArguments());
			
		}
		
		return arguments;
	}

	public List getSelectedBuilders() {
		List builders = this.controller.getBuilders();
		List selectedBuilders = new ArrayList();

		// Uses the same row-to-builder alignment as build(), so the result keeps the builder
		// list's order.
		for (int i = 0; i < builders.size(); i++) {
			JCheckBox check = ((JCheckBox) this.checks.get(i));
			if (check.isSelected()) {
				selectedBuilders.add(builders.get(i));
			}
		}
		return selectedBuilders;
	}

	/**
	 * Integer.parseInt throws NumberFormatException for empty text, so "" and "12a" give false,
	 * while "-5" gives true.
	 */
	private static final boolean isInteger(String string) {
		try {
			Integer.parseInt(string);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	@SuppressWarnings("javadoc")
	private void notifyError(String string) {

	}

}
