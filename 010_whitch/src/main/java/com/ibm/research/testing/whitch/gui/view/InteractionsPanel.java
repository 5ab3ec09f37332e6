/*
 * Builds the Interactions tab as one row of three parts: the interactions controller's panel on
 * the left, Update and Add buttons in the middle, and on the right the interactions table with a
 * Remove button under it. Widgets are created by lazy getters that cache them in fields;
 * initialize calls getRootPanel once, and that call builds the whole tree. The table, its remove
 * action and the update and add actions are all taken from the interactions controller under the
 * CtsTofuController. Column minimum widths are set when the table is first fetched and again on
 * each model change.
 */
package com.ibm.research.testing.whitch.gui.view;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.research.testing.whitch.gui.controllers.CtsTofuController;
import com.ibm.research.testing.whitch.util.PluginConstants;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class InteractionsPanel extends JPanel {
	/**
	 * Passed to the tracer as the calling class in the table model listener.
	 */
	private static Class<InteractionsPanel> cls = InteractionsPanel.class;
	private static final ITracer g_log = RlmTracer.getTracer(PluginConstants.PLUGIN_ID);

	private final int TABLE_WIDTH = 300; // should match scroll table viewport size
	/**
	 * Lower bound on each column's minimum width, so a table with many columns widens and scrolls
	 * instead of shrinking its columns further.
	 */
	private final int MIN_COLUMN_WIDTH = 30;
	
	private JPanel rootPanel = null;
	private JScrollPane leftScroll = null;
	private JScrollPane rightScroll = null;
	private JScrollPane tableScroll = null;
	private JPanel middlePanel = null;
	private JPanel rightPanel = null;
	private JButton updateButton = null;
	private JButton removeButton = null;
	private JButton addButton = null;
	private JTable table = null;
	private JPanel leftPanel = null;
	private JPanel tableButtonsPanel = null;

	/**
	 * Supplies the left panel, the table and all three actions; it must be non-null before
	 * initialize runs.
	 */
	private CtsTofuController controller;

	public InteractionsPanel(CtsTofuController controller) {
		// Set first, because initialize builds the whole tree through getters that read it.
		this.controller = controller;
		initialize();
	}

	private void initialize() {
		this.setLayout(new FlowLayout(FlowLayout.LEFT));
		this.add(getRootPanel(), null);
	}

	/**
	 * One GridBag row: left scroll at column 0 with a 5-pixel right inset, buttons at column 1,
	 * and right panel at column 2 with a 5-pixel left inset. No weights are given, so each cell
	 * keeps its preferred size and fill BOTH only stretches the outer parts to their cell.
	 */
	private JPanel getRootPanel() {
		if (rootPanel == null) {
			GridBagConstraints rightConstraints = new GridBagConstraints();
			GridBagConstraints middleConstraints = new GridBagConstraints();
			GridBagConstraints leftConstraints = new GridBagConstraints();
			rootPanel = new JPanel();
			rootPanel.setLayout(new GridBagLayout());
			leftConstraints.fill = GridBagConstraints.BOTH;
			leftConstraints.gridx = 0;
			leftConstraints.gridy = 0;
			leftConstraints.insets = new Insets(0, 0, 0, 5);
			middleConstraints.gridx = 1;
			middleConstraints.gridy = 0;
			rightConstraints.fill = GridBagConstraints.BOTH;
			rightConstraints.gridx = 2;
			rightConstraints.gridy = 0;
			rightConstraints.insets = new Insets(0, 5, 0, 0);
			rootPanel.add(getLeftScroll(), leftConstraints);
			rootPanel.add(getMiddlePanel(), middleConstraints);
			rootPanel.add(getRightPanel(), rightConstraints);
		}

		return rootPanel;
	}

	private JScrollPane getLeftScroll() {
		if (leftScroll == null) {
			leftScroll = new JScrollPane();
			// Fixed 200 by 200 preferred size; the interactions panel inside scrolls when it is
			// larger.
			leftScroll.setPreferredSize(new Dimension(200, 200));
			leftScroll.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
			leftScroll.setViewportView(getLeftPanel());
		}
		return leftScroll;
	}

	private JPanel getLeftPanel() {
		if (leftPanel == null) {
			leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			// Adds the interactions controller's own panel, which moves it here because a Swing
			// component can have only one parent.
			leftPanel.add(controller.getInteractionsController().getInteractionsPanel());
		}
		return leftPanel;
	}

	/**
	 * Update sits above Add with no spacer between them, both centred on the column's x axis.
	 */
	private JPanel getMiddlePanel() {
		if(middlePanel == null) {
			middlePanel = new JPanel();
			middlePanel.setLayout(new BoxLayout(middlePanel, BoxLayout.Y_AXIS));
			middlePanel.add(getUpdateButton());
			middlePanel.add(getAddButton());
		}
		return middlePanel;
	}

	private JScrollPane getRightScroll() {
		if(rightScroll == null) {
			rightScroll = new JScrollPane();
			rightScroll.setPreferredSize(new Dimension(200, 200));
			rightScroll.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
			rightScroll.setViewportView(getRightPanel());
		}
		return rightScroll;
	}
	
	/**
	 * Placed in the root's third cell: the table's scroll pane stacked over the Remove button.
	 */
	private JPanel getRightPanel() {
		if (rightPanel == null) {
			rightPanel = new JPanel();
			rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
			rightPanel.add(getTableScroll(), null);
			rightPanel.add(getRemoveButton(), null);
		}
		return rightPanel;
	}


	private JButton getUpdateButton() {
		if(updateButton  == null) {
			updateButton = new JButton(controller.getInteractionsController().getActionUpdate());
			updateButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		}
		return updateButton;
	}
	private JButton getRemoveButton() {
		if(removeButton  == null) {
			// The remove action comes from the same interactions table controller that supplies
			// the table.
			removeButton = new JButton(controller.getInteractionsController().getInteractionsTableController().getActionRemove());
			removeButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		}
		return removeButton;
	}
	private JButton getAddButton() {
		if(addButton  == null) {
			// Both Add and Update take their labels and enabled state from actions on the
			// interactions controller.
			addButton = new JButton(controller.getInteractionsController().getActionAdd());
			addButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		}
		return addButton;
	}

	/**
	 * No preferred size is set here, so the scroll pane's size follows the table's preferred
	 * viewport of TABLE_WIDTH by 11 rows, plus the border.
	 */
	private JScrollPane getTableScroll() {
		if(tableScroll == null) {
			tableScroll = new JScrollPane();
			tableScroll.setViewportView(getTable());
			tableScroll.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		}
		return tableScroll;
	}

	/**
	 * Configures the controller's table once, on first fetch: a 300-pixel by 11-row preferred
	 * viewport, auto-resize off so columns keep their set widths and the pane scrolls sideways,
	 * and then an initial resizeColumns call.
	 */
	private JTable getTable() {
		if(table  == null) {
			table = controller.getInteractionsController().getInteractionsTableController().getTable();

			table.setPreferredScrollableViewportSize(new Dimension(TABLE_WIDTH, table.getRowHeight()* 11)); 
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			resizeColumns(table);

			// Each model change may add or drop columns, so the per-column minimums are recomputed
			// every time.
			table.getModel().addTableModelListener(new TableModelListener() {
				public void tableChanged(TableModelEvent e) {
					String meth_name = "tableChanged";
					g_log.trace(cls, meth_name, "*** table model changed");
					resizeColumns(table);
				}
			});

		}
		return table;
	}
	private JPanel getTableButtonsPanel_() {
		if(tableButtonsPanel == null) {
			tableButtonsPanel = new UpDownButtonsPanel(
					controller.getAttributeProfileController().getAttributesProfileTableController().getActionMoveUp(),
					controller.getAttributeProfileController().getAttributesProfileTableController().getActionMoveDown());
		}
		return tableButtonsPanel;
	}

	/**
	 * Sets every column's minimum width to TABLE_WIDTH divided by the column count, raised to
	 * MIN_COLUMN_WIDTH when smaller. With 4 columns each gets 300 / 4 = 75; with 20 columns 300 /
	 * 20 = 15 becomes 30, giving a table at least 600 wide.
	 */
	private void resizeColumns(JTable table) {
		int columns = table.getColumnModel().getColumnCount();

		// An empty column model returns early, which also avoids dividing by zero.
		if(columns == 0) {
			return;
		}
		int colWidth = TABLE_WIDTH / columns;

		if(colWidth < MIN_COLUMN_WIDTH) {
			colWidth = MIN_COLUMN_WIDTH;
		}

		for(int i=0; i < columns; i++) {
			table.getColumnModel().getColumn(i).setMinWidth(colWidth);
		}
	}

}
