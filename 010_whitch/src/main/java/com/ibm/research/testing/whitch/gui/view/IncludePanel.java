/*
 * Builds the Include tab as one row of three parts: an attribute selection panel on the left, Add
 * and Update buttons in the middle, and on the right a table with remove and move-up/down buttons
 * below it. Every widget comes from a lazy getter that builds it on first call and caches it in a
 * field, and initialize calls getRootPanel once, which pulls in the rest. The panel creates no
 * models or actions of its own; the attributes panel, the table and every action come from the
 * include controller reached through the CtsTofuController. The table's columns get a minimum
 * width at first and again each time its model reports a change.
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

public class IncludePanel extends JPanel {
	/**
	 * Passed to the tracer as the calling class when the table model listener logs a change.
	 */
	private static Class<IncludePanel> cls = IncludePanel.class;
	private static final ITracer g_log = RlmTracer.getTracer(PluginConstants.PLUGIN_ID);


	/**
	 * Width in pixels that the table's viewport asks for and that resizeColumns divides among the
	 * columns; the right scroll pane is asked for 30 pixels less.
	 */
	private final int TABLE_WIDTH = 300 ;
	/**
	 * Floor for the per-column minimum, so with many columns each keeps at least 30 pixels and the
	 * table grows wider and scrolls instead.
	 */
	private final int MIN_COLUMN_WIDTH = 30;
	private JPanel rootPanel = null;
	private JScrollPane leftScroll = null;
	private JPanel middlePanel = null;
	private JScrollPane rightScroll = null;
	private JButton addButton = null;
	private JButton updateButton = null;
	private JTable table = null;
	private JPanel leftPanel = null;
	private JPanel rightPanel = null;
	private JPanel tableButtonsPanel = null;

	/**
	 * Source of every sub-panel, action and the table; it must be non-null, because the
	 * constructor's getters call it at once.
	 */
	private CtsTofuController controller;

	public IncludePanel(CtsTofuController controller) {
		// Assigned before initialize, because the getters that initialize triggers read this
		// field.
		this.controller = controller;
		initialize();
	}

	private void initialize() {
		this.setLayout(new FlowLayout(FlowLayout.LEFT));
		this.add(getRootPanel(), null);
	}

	/**
	 * Lays out three cells in a single GridBag row: column 0 holds the left scroll with 5 pixels
	 * of space on its right, column 1 the button column, and column 2 the right panel with 5
	 * pixels on its left. No weights are set, so cells keep their preferred sizes and fill BOTH
	 * only stretches a part to the size of its cell.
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
			// Fixed 200 by 200 preferred size; the attributes panel inside scrolls if it needs
			// more room.
			leftScroll.setPreferredSize(new Dimension(200, 200));
			leftScroll.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
			leftScroll.setViewportView(getLeftPanel());
		}
		return leftScroll;
	}

	private JPanel getLeftPanel() {
		if (leftPanel == null) {
			leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			// The attributes panel is owned by the attribute selection controller; adding it here
			// moves it into this panel, since a Swing component has only one parent.
			leftPanel.add(controller.getIncludeController().getAttributeSelectionController().getAttributesPanel());
		}
		return leftPanel;
	}

	/**
	 * Stacks Add above Update with a spacer from Util.getFiller between them; both buttons are
	 * centred on the column's x axis.
	 */
	private JPanel getMiddlePanel() {
		if(middlePanel == null) {
			middlePanel = new JPanel();
			middlePanel.setLayout(new BoxLayout(middlePanel, BoxLayout.Y_AXIS));
			middlePanel.add(getAddButton());
			middlePanel.add(Util.getFiller(0, 5));
			middlePanel.add(getUpdateButton());
		}
		return middlePanel;
	}

	private JPanel getRightPanel() {
		if (rightPanel == null) {
			rightPanel = new JPanel();
			// Vertical stack with the table's scroll pane on top and the remove, up and down
			// buttons below it.
			rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
			rightPanel.add(getRightScrollPanel(), null);
			rightPanel.add(getTableButtonsPanel(), null);
		}
		return rightPanel;
	}


	private JScrollPane getRightScrollPanel() {
		if(rightScroll == null) {
			rightScroll = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			// TABLE_WIDTH - 30 gives 270 by 200 pixels, narrower than the 300-pixel viewport the
			// table requests, so the as-needed horizontal scrollbar shows once the columns add up
			// to more than the space inside.
			rightScroll.setPreferredSize(new Dimension(TABLE_WIDTH - 30, 200));
			rightScroll.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
			rightScroll.setViewportView(getTable());
		}
		return rightScroll;
	}

	private JPanel getTableButtonsPanel() {
		if(tableButtonsPanel == null) {
			// Remove, move-up and move-down actions come from the same include table controller
			// that supplies the table.
			tableButtonsPanel = new TableButtonsPanel(
					controller.getIncludeController().getIncludeTableController().getActionRemove(),
					controller.getIncludeController().getIncludeTableController().getActionMoveUp(),
					controller.getIncludeController().getIncludeTableController().getActionMoveDown());
		}
		return tableButtonsPanel;
	}

	private JButton getAddButton() {
		if(addButton  == null) {
			// The button takes its label and behaviour from the attribute selection controller's
			// add action; enabling or disabling that action also changes the button.
			addButton = new JButton(controller.getIncludeController().getAttributeSelectionController().getActionAdd());
			addButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		}
		return addButton;
	}
	private JButton getUpdateButton() {
		if(updateButton  == null) {
			// Update comes from the include table controller, while Add above it comes from the
			// attribute selection controller.
			updateButton = new JButton(controller.getIncludeController().getIncludeTableController().getActionUpdate());
			updateButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		}
		return updateButton;
	}

	@SuppressWarnings("unused")
	private JTable getTable_() {
		if(table  == null) {
			table = new JTable();
		}
		return table;
	}

	/**
	 * Fetches the controller's existing table rather than making one, then configures it once. The
	 * preferred viewport is 300 pixels wide by 11 row heights, for example 11 × 16 = 176 pixels
	 * with 16-pixel rows. Auto-resize is off so columns keep their widths instead of being
	 * squeezed to fit, and then resizeColumns runs once.
	 */
	private JTable getTable() {
		if(table  == null) {
			table = controller.getIncludeController().getIncludeTableController().getTable();

			int colCount = table.getModel().getColumnCount();

			table.setPreferredScrollableViewportSize(new Dimension(TABLE_WIDTH, table.getRowHeight()* 11)); 
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			resizeColumns(table);

			// Re-applies the column minimums after every model change, because a change may alter
			// how many columns there are and so the share each one gets.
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

	/**
	 * Gives every column the same minimum width: TABLE_WIDTH divided by the column count, but
	 * never below MIN_COLUMN_WIDTH. With 3 columns each gets 300 / 3 = 100; with 12 columns 300 /
	 * 12 = 25 is raised to 30, so the table is at least 360 wide and scrolls. Only minimums are
	 * set, so columns may still be wider.
	 */
	private void resizeColumns(JTable table) {
		int columns = table.getColumnModel().getColumnCount();

		// Returning on an empty column model also avoids a division by zero below.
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
