/*
 * Shows a left-aligned tabbed pane with one StatisticsPanel2 tab per entry of the given list,
 * titled by the suite name and in list order. The constructor stores the list and builds the
 * components at once, so the list is read only then. Later changes to the list add or remove no
 * tabs.
 */
package com.ibm.research.testing.whitch.gui.view;

import com.ibm.research.testing.whitch.StatisticalTuples;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class StatisticsPanel extends JPanel {
	/**
	 * Must be non-null and hold only StatisticalTuples; any other element makes the tab loop throw
	 * ClassCastException.
	 */
	private List testSuits;
	private JPanel jPanel = null;
	private JTabbedPane tabbedPane = null;

	/**
	 * Creates a panel with one statistics tab per test suite.
	 */
	public StatisticsPanel(List testSuits) {
		super();
		this.testSuits = testSuits;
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
		// Built once and cached; the tabbed pane goes into the grid cell at column 0, row 0.
		if (jPanel == null) {
			GridBagConstraints secondConstraints = new GridBagConstraints();
			GridBagConstraints firstConstraints = new GridBagConstraints();
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			firstConstraints.gridx = 0;
			firstConstraints.gridy = 0;
			secondConstraints.gridx = 0;
			secondConstraints.gridy = 1;
			jPanel.add(getTabbedPane(), firstConstraints);
		}
		return jPanel;
	}

	/**
	 * This method initializes tabbedPane
	 * 
	 * @return javax.swing.JTabbedPane
	 */
	private JTabbedPane getTabbedPane() {
		if (tabbedPane == null) {
			tabbedPane = new JTabbedPane();
			tabbedPane.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					int selectedTabIndex = tabbedPane.getSelectedIndex();
				}
			});
			// An empty list yields a tabbed pane with no tabs; each tab gets its own
			// StatisticsPanel2 built from that suite.
			for (int i = 0; i < this.testSuits.size(); i++) {
				StatisticalTuples suite = (StatisticalTuples) this.testSuits
						.get(i);
				tabbedPane.addTab(suite.getName(), null, new StatisticsPanel2(suite),
						null);
			}
		}
		return tabbedPane;

	}

}
