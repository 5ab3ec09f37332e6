/*
 * Lays out the weights tab in one row: the attribute table, a column holding the update and clear
 * buttons, and a scrollable area with the per-value weight fields. The table, the weight-field
 * panel and the button actions are all owned by the controllers reached through the
 * AdvancedController, so this class only places them. Sub-panels are built lazily: each getter
 * creates its component on the first call and returns the cached one afterwards.
 */
package com.ibm.research.testing.whitch.builder.TOFU.panels;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class AdvancedPanel extends JPanel {

	/**
	 * The controller must already hold its table and weight controllers, because initialize() asks
	 * it for their components during construction.
	 */
	public AdvancedPanel(AdvancedController controller) {
		super();
		
		this.controller = controller;
		
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
        // A left-aligned flow layout keeps the root panel at its preferred size instead of
        // stretching it across the tab.
        FlowLayout flowLayout = new FlowLayout(java.awt.FlowLayout.LEFT);
        this.setLayout(flowLayout);
        this.add(getRootPanel(), null);
	}

	/**
	 * This method initializes rootPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getRootPanel() {
		if (rootPanel == null) {
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			rootPanel = new JPanel();
			rootPanel.setLayout(new GridBagLayout());
			gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.insets = new java.awt.Insets(0, 0, 0, 5);
			gridBagConstraints2.gridx = 1;
			gridBagConstraints2.gridy = 0;
			gridBagConstraints3.fill = java.awt.GridBagConstraints.BOTH;
			gridBagConstraints3.gridx = 2;
			gridBagConstraints3.gridy = 0;
			gridBagConstraints3.insets = new java.awt.Insets(0, 5, 0, 0);
			// These are added without constraints, so the grid bag places each in the next column
			// in add order: table, buttons, then weight fields.
			rootPanel.add(getRightPanel());
			rootPanel.add(getMiddlePanel());
            rootPanel.add(getLeftScroll());
		}
		return rootPanel;
	}

	/**
	 * This method initializes leftScroll	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getLeftScroll() {
		// Scroll pane around the weight-field panel, with the same raised etched border as the
		// table.
		if (leftScroll == null) {
			leftScroll = new JScrollPane();
			// The viewport is fixed at 200 by 200, so longer lists of values scroll instead of
			// growing the tab.
			leftScroll.setPreferredSize(new java.awt.Dimension(200,200));
			leftScroll.setBorder(javax.swing.BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.RAISED));
			leftScroll.setViewportView(getLeftPanel());
		}
		return leftScroll;
	}

	/**
	 * This method initializes leftPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getLeftPanel() {
		if (leftPanel == null) {
			FlowLayout flowLayout2 = new FlowLayout(java.awt.FlowLayout.LEFT);
			leftPanel = new JPanel(flowLayout2);
	        // This is the controller's own panel, which it empties and refills whenever the
	        // selected attribute changes, so those changes show up here without rebuilding this
	        // panel.
	        JPanel newPanel = controller.getAdvancedTypeWeightController().getWeightsPanel(); 
	        leftPanel.add(newPanel);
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
			// The vertical box stacks update above clear, and the buttons centre themselves
			// through their X alignment.
			middlePanel.setLayout(new BoxLayout(middlePanel, BoxLayout.Y_AXIS));
			middlePanel.add(getUpdateButton(), null);
			middlePanel.add(getClearButton(), null);
		}
		return middlePanel;
	}

	/**
	 * This method initializes rightScroll	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getRightScroll() {
		if (rightScroll == null) {
			rightScroll = new JScrollPane();
			rightScroll.setPreferredSize(new java.awt.Dimension(200,200));
			rightScroll.setBorder(javax.swing.BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.RAISED));
			rightScroll.setViewportView(getRightPanel());
		}
		return rightScroll;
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
			rightPanel.add(getTableScroll(), null);
		}
		return rightPanel;
	}

	/**
	 * This method initializes updateButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getUpdateButton() {
		if (updateButton == null) {
			// The button is built from the controller's action, so the action's enabled state,
			// switched off while any weight field is not a number, greys this button too.
			updateButton = new JButton(controller.getAdvancedTypeWeightController().getActionUpdate());
			updateButton.setAlignmentX(java.awt.Component.CENTER_ALIGNMENT);
		}
		return updateButton;
	}

	/**
	 * This method initializes clearButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getClearButton() {
		if (clearButton == null) {
			// Shares the controller's clear action, so pressing it restores the fields from the
			// stored weights.
			clearButton = new JButton(controller.getAdvancedTypeWeightController().getActionClear());
			clearButton.setAlignmentX(java.awt.Component.CENTER_ALIGNMENT);
		}
		return clearButton;
	}

	/**
	 * This method initializes tableScroll	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getTableScroll() {
		if (tableScroll == null) {
			// The scroll pane supplies the table's column header and scrolling.
			tableScroll = new JScrollPane();
			tableScroll.setViewportView(getTable());
			tableScroll.setBorder(javax.swing.BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.RAISED));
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
			table = controller.getAdvancedTypesTableController().getTable(); 
			// The viewport is 300 wide and tall enough for 11 rows at the table's current row
			// height.
			table.setPreferredScrollableViewportSize(new java.awt.Dimension(300,table.getRowHeight() * 11));
		}
		return table;
	}

	/**
	 * This method initializes tableButtonsPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getTableButtonsPanel() {
		if (tableButtonsPanel == null) {
			// Wraps the same update and clear actions as the middle column buttons, so both sets
			// act and enable together.
			tableButtonsPanel = new UpDownButtonsPanel(
					controller.getAdvancedTypeWeightController().getActionUpdate(),
					controller.getAdvancedTypeWeightController().getActionClear());
		}
		return tableButtonsPanel;
	}

	private JPanel rootPanel = null;
	private JScrollPane leftScroll = null;
	private JScrollPane rightScroll = null;
	private JScrollPane tableScroll = null;
	private JPanel middlePanel = null;
	private JPanel rightPanel = null;
	private JButton updateButton = null;
	private JButton clearButton = null;
	private JTable table = null;
	private JPanel leftPanel = null;
	private JPanel tableButtonsPanel = null;
	
	private AdvancedController controller;
	
    /**
     * Small panel of two buttons in flow order, each built lazily from the action passed in, so
     * the caller decides what up and down do.
     */
    private class UpDownButtonsPanel extends JPanel {
    	
    	public UpDownButtonsPanel(Action upAction, Action downAction) {
            this.upAction = upAction;
            this.downAction = downAction;
            
            initialize();
    	}
    	
        private void initialize() { 
            add(getUpButton(), null);
            add(getDownButton(), null);
        }
        
        /**
         * This method initializes jButton
         * 
         * @return javax.swing.JButton
         */
        private JButton getUpButton() {
            if (upButton == null) {
                upButton = new JButton(upAction);
            }
            return upButton;
        }
        /**
         * This method initializes jButton
         * 
         * @return javax.swing.JButton
         */
        private JButton getDownButton() {
            if (downButton == null) {
                downButton = new JButton(downAction);
            }
            return downButton;
        }

        private JButton upButton;
        private JButton downButton;
        
        private Action upAction;
        private Action downAction;
        
    }	
    
}
