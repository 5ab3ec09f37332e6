/*
 * Builds the attribute editing view. On the left is a table of attributes with row buttons; on the
 * right is a form of type, name and multiplicity inputs with Add and Update buttons. The table,
 * the three inputs and all the actions come from the attributes controllers reached through the
 * CtsTofuController, so this class only arranges them. Each part is created by a getter that
 * builds it on the first call and returns the cached instance after that. The constructor builds
 * the whole tree through initialize.
 */
package com.ibm.research.testing.whitch.gui.view;

import com.ibm.research.testing.whitch.gui.controllers.AttributesTableController;
import com.ibm.research.testing.whitch.gui.controllers.CtsTofuController;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EtchedBorder;

public class AttributesPanel extends Panel {
	private JPanel rootPanel = null;
	private JPanel leftPanel = null;
	private JPanel rightPanel = null;
	private JScrollPane tableScroll = null;
	private JTable table = null;
	private JPanel tableButtonsPanel = null;
	/**
	 * Source of every controller used here; it must be set before initialize runs, because the
	 * getters dereference it.
	 */
	private CtsTofuController controller;
	private JPanel attributeButtonsPanel = null;
	private JButton addButton = null;
	private JButton updateButton = null;

	public AttributesPanel(CtsTofuController controller) {
		// Stored first, since initialize builds the whole component tree from it.
		this.controller = controller;
		initialize();
	}

	private void initialize() {
		// FlowLayout keeps the root panel at its preferred size, aligned to the left instead of
		// stretched to fill this panel.
		FlowLayout thisLayout = new FlowLayout(FlowLayout.LEFT);
		this.setLayout(thisLayout);
		this.add(getRootPanel());
	}

	private JPanel getRootPanel() {
		if (rootPanel == null) {
			rootPanel = new JPanel();
			rootPanel.setLayout(new GridBagLayout());
			GridBagConstraints rightPanelConstraints = new GridBagConstraints();
			// Both columns anchor NORTH, so the shorter column sits at the top instead of the
			// GridBagLayout default of being centered vertically.
			rightPanelConstraints.anchor = GridBagConstraints.NORTH;
			GridBagConstraints leftPanelConstraints = new GridBagConstraints();
			leftPanelConstraints.anchor = GridBagConstraints.NORTH;
			// Five pixels of right inset separate the table column from the form column.
			leftPanelConstraints.insets = new Insets(0, 0, 0, 5);
			rootPanel.add(getLeftPanel(), leftPanelConstraints);
			rootPanel.add(getRightPanel(), rightPanelConstraints);
		}
		return rootPanel;
	}

	private JPanel getLeftPanel() {
		if (leftPanel == null) {
			leftPanel = new JPanel();
			leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
			leftPanel.add(getTableScroll(), null);
			leftPanel.add(getTableButtonsPanel(), null);
		}
		return leftPanel;
	}

	private JPanel getRightPanel() {
		if (rightPanel == null) {
			rightPanel = new JPanel();
			rightPanel.setLayout(new GridBagLayout());
			rightPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			JLabel attributeNameLabel = new JLabel();
			attributeNameLabel.setText("Attribute Name:");

			JLabel attributeTypeLabel = new JLabel();
			attributeTypeLabel.setText("Attribute Type:");

			JLabel attributeMultiplicityLabel = new JLabel();
			attributeMultiplicityLabel.setText("Attribute Multiplicity:");

			// Rows run 0 name, 1 spacer, 2 type, 3 spacer, 4 multiplicity, 7 spacer, 8 buttons;
			// rows 5 and 6 hold nothing, so GridBagLayout gives them no height.
			GridBagConstraints attributeNameLabelConstraints = new GridBagConstraints();
			attributeNameLabelConstraints.gridx = 0;
			attributeNameLabelConstraints.gridy = 0;
			attributeNameLabelConstraints.anchor = GridBagConstraints.EAST;
			attributeNameLabelConstraints.insets = new Insets(0, 0, 0, 5);
			GridBagConstraints attributeNameInputConstraints = new GridBagConstraints();
			attributeNameInputConstraints.gridx = 1;
			attributeNameInputConstraints.gridy = 0;
			attributeNameInputConstraints.anchor = GridBagConstraints.WEST;
			GridBagConstraints box1Constraints = new GridBagConstraints();
			box1Constraints.gridx = 0;
			box1Constraints.gridy = 1;
			box1Constraints.gridwidth = 2;

			GridBagConstraints attributeTypeLabelConstraints = new GridBagConstraints();
			attributeTypeLabelConstraints.gridx = 0;
			attributeTypeLabelConstraints.gridy = 2;
			attributeTypeLabelConstraints.anchor = GridBagConstraints.EAST;
			attributeTypeLabelConstraints.insets = new Insets(0, 0, 0, 5);
			GridBagConstraints attributeTypeInputConstraints = new GridBagConstraints();
			attributeTypeInputConstraints.gridx = 1;
			attributeTypeInputConstraints.gridy = 2;
			// Only the type input fills horizontally, so it stretches to the width of the widest
			// entry in column 1 while the other inputs keep their preferred width.
			attributeTypeInputConstraints.fill = GridBagConstraints.HORIZONTAL;
			attributeTypeInputConstraints.anchor = GridBagConstraints.WEST;
			GridBagConstraints box3Constraints = new GridBagConstraints();
			box3Constraints.gridx = 0;
			box3Constraints.gridy = 3;
			box3Constraints.gridwidth = 2;

			GridBagConstraints attributeMultiplicityLabelConstraints = new GridBagConstraints();
			attributeMultiplicityLabelConstraints.gridx = 0;
			attributeMultiplicityLabelConstraints.gridy = 4;
			attributeMultiplicityLabelConstraints.anchor = GridBagConstraints.EAST;
			attributeMultiplicityLabelConstraints.insets = new Insets(0, 0, 0, 5);
			GridBagConstraints attributeMultiplicityInputConstraints = new GridBagConstraints();
			attributeMultiplicityInputConstraints.gridx = 1;
			attributeMultiplicityInputConstraints.gridy = 4;
			attributeMultiplicityInputConstraints.anchor = GridBagConstraints.WEST;
			GridBagConstraints box2Constraints = new GridBagConstraints();
			box2Constraints.gridx = 0;
			box2Constraints.gridy = 7;
			box2Constraints.gridwidth = 2;
			GridBagConstraints attributeButtonsPanelConstraints = new GridBagConstraints();
			attributeButtonsPanelConstraints.gridx = 0;
			attributeButtonsPanelConstraints.gridy = 8;
			attributeButtonsPanelConstraints.gridwidth = 2;
			// Add order does not decide placement here: each constraint carries an explicit gridx
			// and gridy, so the type row still lands in row 2, below the name row.
			rightPanel.add(attributeTypeLabel, attributeTypeLabelConstraints);
			// The input component belongs to the update controller; a Swing component has only one
			// parent, so adding it here takes it out of any container it was in before.
			rightPanel.add(controller.getAttributesController().getAttributesUpdateController().getAttributeTypeInput(),
					attributeTypeInputConstraints);
			rightPanel.add(Util.getFiller(0, 5), box1Constraints);

			rightPanel.add(attributeNameLabel, attributeNameLabelConstraints);
			rightPanel.add(controller.getAttributesController().getAttributesUpdateController().getAttributeNameInput(),
					attributeNameInputConstraints);
			rightPanel.add(Util.getFiller(0, 5), box3Constraints);

			rightPanel.add(attributeMultiplicityLabel, attributeMultiplicityLabelConstraints);
			rightPanel.add(controller.getAttributesController().getAttributesUpdateController()
					.getAttributeMultiplicityInput(), attributeMultiplicityInputConstraints);
			rightPanel.add(Util.getFiller(0, 5), box2Constraints);

			rightPanel.add(this.getAttributeButtonsPanel(), attributeButtonsPanelConstraints);
			rightPanel.add(Util.getFiller(0, 5), box2Constraints);
		}
		return rightPanel;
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
			AttributesTableController attributesTableController = controller.getAttributesController()
					.getAttributesTableController();
			table = attributesTableController.getTable();
			// The viewport asks for 300 pixels of width and 11 rows of height; with a row height
			// of 16 that is 300 by 176 pixels, and the scroll pane scrolls past that.
			table.setPreferredScrollableViewportSize(new Dimension(300, table.getRowHeight() * 11));
			// Widths 30, 60 and 10 are passed to Util.setColumnWidths for this table's columns.
			Util.setColumnWidths(table, new int[] { 30, 60, 10 });
		}
		return table;
	}

	private JPanel getTableButtonsPanel() {
		if (tableButtonsPanel == null) {
			// Remove, move-up and move-down actions all come from the table controller, so that
			// controller decides what these buttons do and when they are enabled.
			tableButtonsPanel = new TableButtonsPanel(controller.getAttributesController()
					.getAttributesTableController().getActionRemove(), controller.getAttributesController()
					.getAttributesTableController().getActionMoveUp(), controller.getAttributesController()
					.getAttributesTableController().getActionMoveDown());
		}
		return tableButtonsPanel;
	}

	private JPanel getAttributeButtonsPanel() {
		if (attributeButtonsPanel == null) {
			attributeButtonsPanel = new JPanel();
			attributeButtonsPanel.add(getAddButton(), null);
			attributeButtonsPanel.add(getUpdateButton(), null);
		}
		return attributeButtonsPanel;
	}

	private JButton getAddButton() {
		if (addButton == null) {
			// Building the button from the Action makes it take its text and enabled state from
			// the controller's action and follow later changes to them.
			addButton = new JButton(controller.getAttributesController().getAttributesUpdateController().getActionAdd());
		}
		return addButton;
	}

	private JButton getUpdateButton() {
		if (updateButton == null) {
			// Same pattern as the Add button, bound to the update controller's update action.
			updateButton = new JButton(controller.getAttributesController().getAttributesUpdateController()
					.getActionUpdate());
		}
		return updateButton;
	}
}
