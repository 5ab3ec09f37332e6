/*
 * Panel for building exclusion rules, laid out as three cells in one row. On the left is the
 * controller's attribute-selection panel inside a scroll pane; in the middle are Add and Update
 * buttons; on the right is the include-table with remove and move buttons. Every widget and action
 * comes from the exclude controller, so this class only arranges them and sizes the table's
 * columns. Each getter builds its part once and caches it. The table gets a model listener that
 * gives the columns a new minimum width after every model change.
 */
package com.ibm.research.testing.whitch.gui.view;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.research.testing.whitch.gui.controllers.CtsTofuController;
import com.ibm.research.testing.whitch.util.PluginConstants;

import java.awt.Component;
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

public class ExcludePanel extends JPanel {
	
	private static Class<ExcludePanel> cls = ExcludePanel.class;
	private static final ITracer g_log = RlmTracer.getTracer(PluginConstants.PLUGIN_ID);

	/**
	 * Target total width, in pixels, that resizeColumns divides among the table's columns.
	 */
	private final int TABLE_WIDTH = 300;
	/**
	 * Lower limit for the width of a single column; with enough columns it pushes the total past
	 * TABLE_WIDTH.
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
	
	private CtsTofuController controller;


	public ExcludePanel(CtsTofuController controller) {
		super();
		this.controller = controller;
		initialize();
	}

	private void initialize() {
		FlowLayout flowLayout = new FlowLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);
		setLayout(flowLayout);
		add(getRootPanel(), null);
	}

	private JPanel getRootPanel() {
		// Three cells in row 0 at gridx 0, 1 and 2. The outer cells fill BOTH and carry 5-pixel
		// insets facing the middle buttons.
		if (rootPanel == null) {
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			rootPanel = new JPanel();
			rootPanel.setLayout(new GridBagLayout());
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints1.gridx = 1;
			gridBagConstraints1.gridy = 0;
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.gridx = 2;
			gridBagConstraints2.gridy = 0;
			gridBagConstraints2.insets = new Insets(0, 5, 0, 0);
			rootPanel.add(getLeftScroll(), gridBagConstraints);
			rootPanel.add(getMiddlePanel(), gridBagConstraints1);
			rootPanel.add(getRightPanel(), gridBagConstraints2);
		}
		return rootPanel;
	}

	/**
	 * This method initializes leftScroll	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getLeftScroll() {
		if (leftScroll == null) {
			leftScroll = new JScrollPane();
			// Fixed preferred size, so a large attribute panel scrolls inside this pane instead of
			// widening the window.
			leftScroll.setPreferredSize(new java.awt.Dimension(200,200));
			leftScroll.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));			
			leftScroll.setViewportView(getLeftPanel());
		}
		return leftScroll;
	}

	private JPanel getLeftPanel() {
		if (leftPanel == null) {
			leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			// This attributes panel is owned by the attribute-selection controller, whose Add
			// action is wired to the middle button.
			leftPanel.add(controller.getExcludeController().getAttributeSelectionController().getAttributesPanel());
		}
		return leftPanel;
	}

	/**
	 * This method initializes middlePanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getMiddlePanel() {
		if (middlePanel == null) {
			middlePanel = new JPanel();
			// Y_AXIS stacks the buttons, and a filler is placed between them.
			middlePanel.setLayout(new BoxLayout(middlePanel, BoxLayout.Y_AXIS));
			middlePanel.add(getAddButton());
			middlePanel.add(Util.getFiller(0, 5));
			middlePanel.add(getUpdateButton());
		}
		return middlePanel;
	}

	/**
	 * This method initializes rightPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getRightPanel() {
		if (rightPanel == null) {
			rightPanel = new JPanel();
			rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
			rightPanel.add(getRightScrollPanel(), null);
			rightPanel.add(getTableButtonsPanel(), null);
		}
		return rightPanel;
	}
	
	/**
	 * This method initializes rightScroll	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getRightScrollPanel() {
		if (rightScroll == null) {
			rightScroll = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			rightScroll.setPreferredSize(new java.awt.Dimension(270,200));
			rightScroll.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));			
			rightScroll.setViewportView(getTable());
		}
		return rightScroll;
	}
	
	/**
	 * This method initializes tableButtonsPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getTableButtonsPanel() {
		if (tableButtonsPanel == null) {

			// The remove, move-up and move-down buttons act on the include-table controller, the
			// same controller that supplies the table on the right.
			tableButtonsPanel = new TableButtonsPanel(controller.getExcludeController().getIncludeTableController().getActionRemove(),					
					controller.getExcludeController().getIncludeTableController().getActionMoveUp(),
					controller.getExcludeController().getIncludeTableController().getActionMoveDown());
		}
		return tableButtonsPanel;
	}

	/**
	 * This method initializes addButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getAddButton() {
		if (addButton == null) {
			// Both the button's label and its behaviour come from the Action, so changing the
			// Action's name or enabled state updates the button.
			addButton = new JButton(controller.getExcludeController().getAttributeSelectionController().getActionAdd());
			addButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		}
		return addButton;
	}

	/**
	 * This method initializes updateButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getUpdateButton() {
		if (updateButton == null) {
			updateButton = new JButton(controller.getExcludeController().getIncludeTableController().getActionUpdate());
			updateButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		}
		return updateButton;
	}
	
	/**
	 * This method initializes table	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getTable_() {
		if (table == null) {
			table = new JTable();
		}
		return table;
	}
	
	/**
	 * This method initializes table	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getTable() {
		if (table == null) {			
			// The table belongs to the controller. All the setup below, including the listener,
			// runs only once, because later calls find the field already set.
			table = controller.getExcludeController().getIncludeTableController().getTable();
			
			int columns = table.getModel().getColumnCount();
			// The viewport is 300 pixels wide and eleven rows high; with a 16-pixel row height
			// that gives 300 by 176.
			table.setPreferredScrollableViewportSize(new java.awt.Dimension(TABLE_WIDTH, table.getRowHeight()*11));
			// With auto-resize off, columns keep the widths they are given, and the scroll pane
			// shows its horizontal bar once the widths add up to more than the viewport.
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			resizeColumns(table);
			// Rows or columns can change after construction, so the minimum widths are applied
			// again on every model event.
			table.getModel().addTableModelListener(new TableModelListener(){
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
	 * Sets each column's minimum width to TABLE_WIDTH divided by the column count, using integer
	 * division and never less than MIN_COLUMN_WIDTH. With 4 columns each gets 75, which adds up to
	 * 300. With 7 each gets 42, which adds up to 294. With 12 the quotient 25 is raised to 30,
	 * which adds up to 360 and triggers horizontal scrolling. Only the minimum is set, so columns
	 * cannot be made narrower but can still grow.
	 */
	private void resizeColumns(JTable table){
		// resize all columns to fit in the TABLE_WIDTH
		int columns = table.getColumnModel().getColumnCount();
		// A table with no columns returns here, before the division by zero.
		if (columns == 0) return;
		
		int colWidth = TABLE_WIDTH/columns;
		if (colWidth < MIN_COLUMN_WIDTH) colWidth = MIN_COLUMN_WIDTH;
		for(int i=0; i < columns; i++){
			table.getColumnModel().getColumn(i).setMinWidth(colWidth);
		}

	}

}
