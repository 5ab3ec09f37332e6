/*
 * Shows one tab per test suite, each listing that suite's holes in a TestCasesPanel. The tabbed
 * pane sits in a single GridBagLayout cell inside a left-aligned FlowLayout. A suite with no
 * statistics gets no tab; an error window names it instead.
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

public class HolesPanel extends JPanel {
	
	/**
	 * Each element is cast to StatisticalTuples when the tabs are built, so an element of another
	 * type throws ClassCastException.
	 */
	private List testSuits;

	private JPanel jPanel = null;
	private JTabbedPane tabbedPane = null;

	public HolesPanel(List testSuits) {
		super();
		this.testSuits = testSuits;
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		FlowLayout flowLayout = new FlowLayout();
		this.setLayout(flowLayout);
		flowLayout.setAlignment(FlowLayout.LEFT);
		this.add(getJPanel(), null);
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = 1;
			jPanel.add(getTabbedPane(), gridBagConstraints);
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
					int selPanel = tabbedPane.getSelectedIndex();
				}
			});
			// Tabs follow list order. For three suites where the second has null statistics, there
			// are two tabs, the first and third, plus one error message for the second, so tab
			// indexes can differ from list indexes.
			for (int i=0; i<testSuits.size(); i++) {
				StatisticalTuples suite = (StatisticalTuples) testSuits.get(i);
				if (suite.getStatistics() != null) {
					// The tab title is the suite's name; the panel receives the holes from the
					// suite's statistics.
					tabbedPane.addTab(suite.getName(), null, new TestCasesPanel(suite.getStatistics().getHoles()), null);
				} else {
					new ErrorPanel(suite.getName() + " hasn't build the test cases");
				}
			}
		}
		return tabbedPane;
	}

}
