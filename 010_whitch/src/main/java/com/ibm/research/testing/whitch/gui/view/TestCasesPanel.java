/*
 * Shows one set of test cases as a JTable inside a scroll pane, with rows supplied by
 * TestCasesTableModel. The viewport is 300 pixels wide and eleven rows high, and auto-resize is
 * turned off. Each column gets an equal share of that width as its minimum, with a floor of 30
 * pixels, so wide tables scroll sideways instead of squeezing columns.
 */
package com.ibm.research.testing.whitch.gui.view;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.research.testing.whitch.Tuples;
import com.ibm.research.testing.whitch.gui.controllers.TestCasesTableModel;
import com.ibm.research.testing.whitch.util.PluginConstants;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EtchedBorder;

public class TestCasesPanel extends JPanel {
	private static Class<TestCasesPanel> cls = TestCasesPanel.class;
	private static final ITracer g_log = RlmTracer.getTracer(PluginConstants.PLUGIN_ID);
	private final int TABLE_WIDTH = 300;
	private final int MIN_COLUMN_WIDTH = 30;
	private Tuples testCases;
	private JPanel panel;
	private JScrollPane tableScroll = null;
	private JTable table = null;

	/**
	 * Creates a panel showing the given test cases in a table.
	 */
	public TestCasesPanel(Tuples testCases) {
		super();
		this.testCases = testCases;
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setLayout(new FlowLayout(FlowLayout.LEFT));
		this.add(getPanel(), null);

	}

	/**
	 * This method initializes panel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPanel() {
		if (panel == null) {
			panel = new JPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
			panel.add(getTableScroll(), null);
		}
		return panel;
	}

	/**
	 * This method initializes tableScroll
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getTableScroll() {
		if (tableScroll == null) {
			tableScroll = new JScrollPane();
			tableScroll.setViewportView(getTable());
			tableScroll.setBorder(BorderFactory
					.createEtchedBorder(EtchedBorder.RAISED));
		}
		return tableScroll;
	}

	/**
	 * This method initializes table
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getTable() {
		if (table == null) {
			table = new JTable();
			// With null test cases the table keeps its default empty model, which has no columns,
			// so resizeColumns returns early.
			if (testCases != null) {
				table.setModel(new TestCasesTableModel(testCases));
			}
			table.setSelectionModel(new DefaultListSelectionModel());
			// The viewport shows about eleven rows at the current row height; further rows scroll
			// vertically.
			table.setPreferredScrollableViewportSize(new Dimension(TABLE_WIDTH,
					table.getRowHeight() * 11));
			// With auto-resize off, columns keep their own widths and the scroll pane scrolls
			// horizontally when they exceed the viewport.
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

			resizeColumns(table);

		}
		return table;
	}

	private void resizeColumns(JTable table) {
		int num_cols = table.getColumnModel().getColumnCount();

		if (num_cols == 0)
			return;

		// Integer division: 4 columns get 75 each, 7 get 42, and 12 get 25, which is raised to the
		// 30 floor, so 12 columns need 360 pixels and overflow the 300-pixel viewport.
		int new_width = TABLE_WIDTH / num_cols;

		if (new_width < MIN_COLUMN_WIDTH)
			new_width = MIN_COLUMN_WIDTH;

		for (int c = 0; c < num_cols; c++) {
			// Only the minimum is set, so a user can widen a column but cannot narrow it below its
			// share.
			table.getColumnModel().getColumn(c).setMinWidth(new_width);
		}
	}
}
