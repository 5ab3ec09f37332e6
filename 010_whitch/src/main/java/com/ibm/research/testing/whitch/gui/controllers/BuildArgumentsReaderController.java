/*
 * Lets the user pick a jar, typed into a text field or chosen in a file dialog, and shows a
 * checkbox row for each class that ClassReader finds in it for the builder-specific GUI controller
 * type. A class is left out when an instance of it is already in the controller's builder list.
 * Any path that does not name an existing .jar file clears the class array, the checkbox list and
 * the panel. add() turns the ticked rows into instances through addPanels and registers them with
 * the CtsTofuController; BuildController also calls addPanels for a builder's own controllers.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.research.testing.whitch.ClassReader;
import com.ibm.research.testing.whitch.gui.model.CtsTofuProject;
import com.ibm.research.testing.whitch.gui.view.ErrorPanel;
import com.ibm.research.testing.whitch.gui.view.OpenPanel;
import com.ibm.research.testing.whitch.util.PluginConstants;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class BuildArgumentsReaderController {

	private static Class cls = BuildArgumentsReaderController.class;
	private static final ITracer g_log = RlmTracer.getTracer(PluginConstants.PLUGIN_ID);
	private String jarFileName = null;
	private JTextField jarFileNameField = null;
	private File jarFile;
	private Class[] classes = null;
	private JPanel buildPanel;
	/**
	 * labels and checks are parallel lists: entry i of each forms row i of the panel, and
	 * refreshTable relies on both having the same size.
	 */
	private List labels;
	private List checks;
	private ActionBrowse actionBrowse;
	private ActionAddPanel actionAdd;
	private CtsTofuController controller;

	public BuildArgumentsReaderController(CtsTofuController controller) {
		this.controller = controller;
		// The panel must exist before updateClassesList, because with no classes loaded yet that
		// call goes through deleteJar, which empties this panel.
		buildPanel = new JPanel(new GridBagLayout());
		updateClassesList();
		
	}

	@SuppressWarnings("javadoc")
	public JTextField getJarFileNameField() {
		if (jarFileNameField == null) {
			jarFileNameField = new JTextField();
			jarFileNameField.setColumns(40);
			// Runs on every caret move, not just on edits, so while the text names an existing jar
			// each move re-reads that jar and rebuilds the rows.
			jarFileNameField.addCaretListener(new CaretListener() {

				public void caretUpdate(CaretEvent e) {
					String text = jarFileNameField.getText();
					// Text not ending in ".jar", such as a half-typed path, clears the loaded
					// classes at once.
					if (!text.endsWith(".jar")) {
						deleteJar();
						return;
					}
					jarFile = new File(text);
					if (jarFile.isFile()) {
						jarFileName = text;
						setClasses();
					} else
						deleteJar();
				}

			});
			jarFileNameField.setEnabled(true);
		}
		return jarFileNameField;
	}

	public AbstractAction getActionBrowse() {
		if (actionBrowse == null) {
			actionBrowse = new ActionBrowse(this);
		}
		return actionBrowse;
	}

	public AbstractAction getActionAdd() {
		if (actionAdd == null) {
			actionAdd = new ActionAddPanel(this);
		}
		return actionAdd;
	}

	public void browse() {
		OpenPanel openPanel = new OpenPanel(controller, "*.jar");
		if (openPanel.getFileName() == null || openPanel.getPath() == null) {
			return;
		}
		// The directory and file name from the dialog are joined with no separator added here.
		jarFileName = openPanel.getPath() + openPanel.getFileName();
		jarFile = new File(jarFileName);
		getJarFileNameField().setText(jarFileName);
		setClasses();

	}

	private void setClasses() {
		try {
			ClassReader classReader = new ClassReader(jarFile, this.getClass().getClassLoader());
			classes = classReader.getClasses("com.ibm.research.testing.whitch.gui.controllers.BuilderSpecificGuiController");
			updateClassesList();
		} catch (Exception e) {
			// A failed read prints a message and clears the classes field and the panel.
			System.err.println("Error: " + e.getMessage());
			deleteJar();
		}
	}

	/**
	 * Resets all jar-derived state; labels is left as is, but updateClassesList rebuilds it before
	 * refreshTable reads it again.
	 */
	private void deleteJar() {
		jarFile = null;
		classes = null;
		checks = null;
		this.getBuildPanel().removeAll();
		this.getBuildPanel().revalidate();
	}

	@SuppressWarnings("javadoc")
	public Class[] getClasses() {
		return classes;
	}

	@SuppressWarnings("javadoc")
	public JPanel getBuildPanel() {
		return buildPanel;
	}

	/**
	 * Builds one row per loaded class that no existing builder is an instance of; with classes
	 * p.FooCtl and p.BarCtl and a builder of type p.FooCtl, only a row labelled "BarCtl" is made.
	 */
	private void updateClassesList() {
		String meth_name = "updateClassesList";
		if (classes == null) {
			deleteJar();
			return;
		}
		checks = new ArrayList();
		labels = new ArrayList();

		List existingBuilders = controller.getBuilders();
		for (int i = 0; i < classes.length; i++) {
			boolean classFound = false;
			for (int j = 0; j < existingBuilders.size(); j++) {
				g_log.trace(cls, meth_name, existingBuilders.get(j).getClass().toString());
				g_log.trace(cls, meth_name, classes[i].toString());
				if (existingBuilders.get(j).getClass().equals(classes[i])) {
					classFound = true;
					break;
				}
			}
			if (!classFound) {
				JCheckBox check = createNewCheckBox();
				// The class travels with its checkbox as a client property keyed by Class.class,
				// which add() reads back.
				check.putClientProperty(Class.class, classes[i]);
				checks.add(check);
				// The label is the text after the last dot; a name with no dot stays whole, since
				// lastIndexOf gives -1 and the substring starts at 0.
				String name = classes[i].getName().substring(classes[i].getName().lastIndexOf('.') + 1);
				labels.add(createNewJLabel(name));
			}

		}

		refreshTable();
	}

	private JCheckBox createNewCheckBox() {
		JCheckBox check = new JCheckBox();
		check.setSelected(false);
		// The listener does nothing; the tick is only read in add().
		check.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
			}

		});
		return check;
	}

	private JLabel createNewJLabel(String name) {
		return new JLabel(name);
	}

	private void refreshTable() {
		this.getBuildPanel().removeAll();
		for (int i = 0; i < labels.size(); i++) {
			addNewEntry((JCheckBox) checks.get(i), (JLabel) labels.get(i), i);
		}
		this.getBuildPanel().revalidate();

	}

	/**
	 * Places the pair in grid row index, with the checkbox right-aligned in column 0 and the label
	 * left-aligned in column 1, each with a 5-pixel right gap.
	 */
	private void addNewEntry(JCheckBox check, JLabel label, int index) {
		GridBagConstraints checksConstraints = new GridBagConstraints();
		checksConstraints.gridx = 0;
		checksConstraints.gridy = index;
		checksConstraints.anchor = GridBagConstraints.EAST;
		checksConstraints.insets = new Insets(0, 0, 0, 5);

		GridBagConstraints labelConstraints = new GridBagConstraints();
		labelConstraints.gridx = 1;
		labelConstraints.gridy = index;
		labelConstraints.anchor = GridBagConstraints.WEST;
		labelConstraints.insets = new Insets(0, 0, 0, 5);

		this.getBuildPanel().add(check, checksConstraints);
		this.getBuildPanel().add(label, labelConstraints);

	}

	@SuppressWarnings("javadoc")
	public void add() {
		List selectedPanels = new ArrayList();
		if (checks == null || checks.size() == 0)
			return;
		for (int i = 0; i < checks.size(); i++) {
			if (((JCheckBox) checks.get(i)).isSelected()) {
				selectedPanels.add(((JCheckBox) checks.get(i)).getClientProperty(Class.class));
			}
		}
		addPanels(controller, selectedPanels);
		updateClassesList();
	}

	@SuppressWarnings("javadoc")
	public static void addPanels(CtsTofuController controller, List selectedClasses) {
		if (selectedClasses == null || controller == null)
			return;
		for (int i = 0; i < selectedClasses.size(); i++) {
			Class clazz = (Class) selectedClasses.get(i);
			try {
				Object object = null;
				try {
					Constructor[] constructors = clazz.getConstructors();
					// The public constructor taking the project is preferred. If it is missing, the
					// no-argument constructor is used instead.
					Constructor con = clazz.getConstructor(new Class[] { CtsTofuProject.class });
					object = con.newInstance(new Object[] { controller.getProject() });
				} catch (NoSuchMethodException e) {
					object = clazz.newInstance();
				} catch (InvocationTargetException e) {
					// An exception thrown inside the project constructor skips this class without
					// trying the no-argument one.
					new ErrorPanel("can't instatntiate class: " + clazz.toString() + ": " + e.getCause());
					continue;
				}
				// An instance that is not a BuilderSpecificGuiController is dropped without
				// notice.
				if (object instanceof BuilderSpecificGuiController) {
					BuilderSpecificGuiController builerController = (BuilderSpecificGuiController) object;

					controller.addBuilderSpecificController(builerController);

				}
			} catch (InstantiationException | IllegalAccessException e) {
				new ErrorPanel("can't instatntiate class: " + clazz.toString());
			}
		}

	}

}
