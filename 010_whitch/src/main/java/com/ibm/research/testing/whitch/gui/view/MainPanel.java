/*
 * Hosts the editor's tab set: an AWT panel holding a JPanel whose single grid cell holds a
 * JTabbedPane with Types, Attributes, Include, Exclude and Interactions tabs at indexes 0 to 4.
 * Each tab panel is built once by a lazy getter and given the shared CtsTofuController. The select
 * methods switch tabs by fixed index, and addTab appends further tabs after the fixed five. The
 * panel also creates the MenuBarController and hands it out through getMenuBarController.
 */
package com.ibm.research.testing.whitch.gui.view;

import com.ibm.research.testing.whitch.gui.controllers.CtsTofuController;
import com.ibm.research.testing.whitch.gui.controllers.MenuBarController;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MainPanel extends Panel {

	private JTabbedPane tabbedPane = null;
	private TypesPanel  typesPanel = null;
	private AttributesPanel attributesPanel = null;
	private AttributesProfilePanel attributesProfilePanel = null;
	private IncludePanel includePanel = null;
	private ExcludePanel excludePanel = null;
	private ComplexPanel cPanel = null;
	private InteractionsPanel interactionsPanel = null;
	private BuildPanel buildPanel = null;
	private JPanel jPanel = null;
	private MenuBarController menuBarController;

	private CtsTofuController controller;

	public MainPanel(CtsTofuController controller){
		// The MenuBarController receives this panel before the controller field is set and before
		// initialize builds the tabs.
		this.menuBarController = new MenuBarController(controller, this);
		this.controller = controller;

		
		
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		// Setting the alignment after setLayout still takes effect, because the panel holds this
		// same layout instance.
		FlowLayout flowLayout = new FlowLayout();
		this.setLayout(flowLayout);
		flowLayout.setAlignment(FlowLayout.LEFT);
		this.add(getJPanel(), null);

	}

	private JTabbedPane getTabbedPane() {
		if (tabbedPane == null) {
			tabbedPane = new JTabbedPane();
			tabbedPane.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					int i = tabbedPane.getSelectedIndex();
				}
			});

			// The order of these addTab calls fixes the indexes that the select methods rely on;
			// reordering them means changing those indexes too.
			tabbedPane.addTab("Types",      null, getTypesPanel(), null);
			tabbedPane.addTab("Attributes",      null, getAttributesPanel(),        null);
			tabbedPane.addTab("Include", null, getIncludePanel(), null);
			tabbedPane.addTab("Exclude", null, getExcludePanel(), null);
			tabbedPane.addTab("Interactions", null, getInteractionsPanel(), null);

		}
		return tabbedPane;
	}

	/**
	 * Appends after any tabs already present and revalidates so the pane lays out the new tab at
	 * once.
	 */
	public void addTab(String tabName, JPanel panel) {
		this.getTabbedPane().addTab(tabName, panel);
		this.getTabbedPane().revalidate();
	}

	public void selectTypesPanel() {
		this.getTabbedPane().setSelectedIndex(0);
	}
	
	public void selectAttributesPanel() {
		this.getTabbedPane().setSelectedIndex(1);
	}

	public void selectIncludePanel() {
		this.getTabbedPane().setSelectedIndex(2);
	}
	public void selectExcludePanel() {
		this.getTabbedPane().setSelectedIndex(3);
	}
	public void selectInteractionsPanel() {
		this.getTabbedPane().setSelectedIndex(4);
	}
	/**
	 * Index 5 exists only after addTab has appended a tab, since getTabbedPane adds five;
	 * JTabbedPane throws IndexOutOfBoundsException for an index out of range.
	 */
	public void selectAdvancedPanel() {
		this.getTabbedPane().setSelectedIndex(5);
	}

	private TypesPanel getTypesPanel() {
		if(typesPanel  == null) {
			typesPanel = new TypesPanel(controller);
		}
		return typesPanel;
	}

	private AttributesPanel getAttributesPanel() {
		if(attributesPanel  == null) {
			attributesPanel = new AttributesPanel(controller);
		}
		return attributesPanel;
	}
	
	private AttributesProfilePanel getAttributesProfilePanel() {
		if(attributesProfilePanel  == null) {
			attributesProfilePanel = new AttributesProfilePanel(controller);
		}
		return attributesProfilePanel;
	}


	private IncludePanel getIncludePanel() {
		if(includePanel  == null) {
			includePanel = new IncludePanel(controller);
		}
		return includePanel;
	}

	private ExcludePanel getExcludePanel() {
		if(excludePanel  == null) {
			excludePanel = new ExcludePanel(controller);
		}
		return excludePanel;
	}

	private InteractionsPanel getInteractionsPanel() {
		if(interactionsPanel  == null) {
			interactionsPanel = new InteractionsPanel(controller);
		}
		return interactionsPanel;
	}

	/**
	 * Places the tabbed pane at grid cell (0, 0) of a GridBag panel; this call also builds the
	 * tabbed pane and every tab on first use.
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			GridBagConstraints secondConstraints = new GridBagConstraints();
			GridBagConstraints tabbedPaneConstraints = new GridBagConstraints();
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			tabbedPaneConstraints.gridx = 0;
			tabbedPaneConstraints.gridy = 0;
			secondConstraints.gridx = 0;
			secondConstraints.gridy = 1;
			jPanel.add(getTabbedPane(), tabbedPaneConstraints);	
			
		}
		return jPanel;
	}
	
	/**
	 * Returns the controller made in the constructor; MenuBar reads its actions from here.
	 */
	public MenuBarController getMenuBarController(){
		return menuBarController;
	}
}
