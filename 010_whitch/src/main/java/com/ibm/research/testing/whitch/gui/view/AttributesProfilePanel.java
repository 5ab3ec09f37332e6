/*
 * Lays out the attribute profile editor in three columns. The left column is a scrolled panel
 * supplied by the attribute profile controller, the middle holds a single Update button, and the
 * right holds the profile table with move-up and move-down buttons. Every part is built on its
 * first getter call and cached. All components that hold data, and all actions, come from
 * controllers reached through CtsTofuController.
 */
package com.ibm.research.testing.whitch.gui.view;

import com.ibm.research.testing.whitch.gui.controllers.CtsTofuController;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EtchedBorder;

public class AttributesProfilePanel extends Panel {
	private JPanel rootPanel = null;
	private JScrollPane leftScroll = null;
	private JScrollPane rightScroll = null;
	private JScrollPane tableScroll = null;
	private JPanel middlePanel = null;
	private JPanel rightPanel = null;
	private JButton updateButton = null;
	private JTable table = null;
	private JPanel leftPanel = null;
	private JPanel tableButtonsPanel = null;
	private CtsTofuController controller;

	public AttributesProfilePanel(CtsTofuController controller) {
		this.controller = controller;
		initialize();
	}

	private void initialize() {
		this.setLayout(new FlowLayout(FlowLayout.LEFT));
		this.add(getRootPanel(), null);
	}

	private JPanel getRootPanel() {
		if (rootPanel == null) {
			GridBagConstraints rightConstraints = new GridBagConstraints();
			GridBagConstraints middleConstraints = new GridBagConstraints();
			GridBagConstraints leftConstraints = new GridBagConstraints();
			rootPanel = new JPanel();
			rootPanel.setLayout(new GridBagLayout());
			// The left and right columns fill BOTH, so they stretch to the row's height; the
			// middle column has no fill and stays centered, which puts the Update button midway
			// between them.
			leftConstraints.fill = GridBagConstraints.BOTH;
			leftConstraints.gridx = 0;
			leftConstraints.gridy = 0;
			// The 5-pixel insets, on the right edge of the left column and the left edge of the
			// right column, space the button column from both sides.
			leftConstraints.insets = new Insets(0, 0, 0, 5);
			middleConstraints.gridx = 1;
			middleConstraints.gridy = 0;
			rightConstraints.fill = GridBagConstraints.BOTH;
			rightConstraints.gridx = 2;
			rightConstraints.gridy = 0;
			rightConstraints.insets = new Insets(0, 5, 0, 0);
			rootPanel.add(getLeftScroll(), leftConstraints);
			rootPanel.add(getMiddlePanel(), middleConstraints);
			// The right panel is added as it is; the table inside it scrolls through its own
			// scroll pane.
			rootPanel.add(getRightPanel(), rightConstraints);
		}
		return rootPanel;
	}

	private JScrollPane getLeftScroll() {
		if (leftScroll == null) {
			leftScroll = new JScrollPane();
			// Fixed preferred size of 200 by 200 pixels; any larger content scrolls inside it.
			leftScroll.setPreferredSize(new Dimension(200, 200));
			leftScroll.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
			leftScroll.setViewportView(getLeftPanel());
		}
		return leftScroll;
	}

	private JPanel getLeftPanel() {
		if (leftPanel == null) {
			leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			// The panel placed here is owned by the attribute profile controller; this view only
			// wraps it in a left-aligned flow.
			leftPanel.add(controller.getAttributeProfileController().getAttributesPanel());
		}
		return leftPanel;
	}

	private JPanel getMiddlePanel() {
		if (middlePanel == null) {
			middlePanel = new JPanel();
			middlePanel.setLayout(new BoxLayout(middlePanel, BoxLayout.Y_AXIS));
			middlePanel.add(getUpdateButton());
		}
		return middlePanel;
	}

	private JScrollPane getRightScroll() {
		if (rightScroll == null) {
			rightScroll = new JScrollPane();
			rightScroll.setPreferredSize(new Dimension(200, 200));
			rightScroll.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
			rightScroll.setViewportView(getRightPanel());
		}
		return rightScroll;
	}

	private JPanel getRightPanel() {
		if (rightPanel == null) {
			rightPanel = new JPanel();
			rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
			rightPanel.add(getTableScroll(), null);
			rightPanel.add(getTableButtonsPanel(), null);
		}
		return rightPanel;
	}

	private JButton getUpdateButton() {
		if (updateButton == null) {
			updateButton = new JButton(controller.getAttributeProfileController().getActionUpdate());
			// CENTER_ALIGNMENT centers the button horizontally within the middle panel's vertical
			// BoxLayout.
			updateButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		}
		return updateButton;
	}

	private JScrollPane getTableScroll() {
		if (tableScroll == null) {
			tableScroll = new JScrollPane();
			tableScroll.setViewportView(getTable());
			tableScroll.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		}
		return tableScroll;
	}

	private JTable getTable() {
		if (table == null) {
			controller.getTypesController().getTypesTableController();
			table = controller.getAttributeProfileController().getAttributesProfileTableController().getTable();
			// The viewport is sized to 300 pixels wide and 11 rows high, the same as the
			// attributes table.
			table.setPreferredScrollableViewportSize(new Dimension(300, table.getRowHeight() * 11));
			// Two widths, 30 and 70, are passed to Util.setColumnWidths for this table's columns.
			Util.setColumnWidths(table, new int[] { 30, 70 });
		}
		return table;
	}

	private JPanel getTableButtonsPanel() {
		if (tableButtonsPanel == null) {
			// Only move-up and move-down actions are offered for the profile table, through
			// UpDownButtonsPanel.
			tableButtonsPanel = new UpDownButtonsPanel(controller.getAttributeProfileController()
					.getAttributesProfileTableController().getActionMoveUp(), controller.getAttributeProfileController()
					.getAttributesProfileTableController().getActionMoveDown());
		}
		return tableButtonsPanel;
	}
}
