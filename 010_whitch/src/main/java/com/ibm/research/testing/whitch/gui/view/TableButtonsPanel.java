package com.ibm.research.testing.whitch.gui.view;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Row of buttons for remove, up and down, in that order. Each button takes its label, enabled
 * state and behaviour from the action it is given.
 */
public class TableButtonsPanel extends JPanel {
	private Action removeAction;
	private Action upAction;
	private Action downAction;
	private JButton removeButton;
	private JButton upButton;
	private JButton downButton;

	/**
	 * Creates the panel with buttons for the given actions.
	 */
	public TableButtonsPanel(Action removeAction, Action upAction,
			Action downAction) {
		super();
		this.removeAction = removeAction;
		this.upAction = upAction;
		this.downAction = downAction;

		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.add(getRemoveButton(), null);
		this.add(getUpButton(), null);
		this.add(getDownButton(), null);
	}

	/**
	 * This method initializes removeButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getRemoveButton() {
		// Created once. Later calls return the same button, so it is added only once.
		if (removeButton == null) {
			removeButton = new JButton(this.removeAction);
		}
		return removeButton;
	}

	/**
	 * This method initializes upButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getUpButton() {
		if (upButton == null) {
			upButton = new JButton(this.upAction);
		}
		return upButton;
	}

	/**
	 * This method initializes downButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getDownButton() {
		if (downButton == null) {
			downButton = new JButton(this.downAction);
		}
		return downButton;
	}

}
