/*
 * Builds the content of a dialog for reading build arguments: a 200x200 scrolling view of the
 * controller's build panel on top, a row with a "Jar file:" label, the controller's jar file name
 * field and a browse button below it, and an add/close button row at the bottom. Each container
 * and button is made on first request by a getter that caches it in a field, and the constructor
 * pulls the whole tree in through initialize and getJPanel. The controller supplies the build
 * panel, the field and the browse and add actions. The panel lays them out and, after an add or on
 * close, hands the owning dialog to Dispatcher.closeDialog.
 */
package com.ibm.research.testing.whitch.gui.view;

import com.ibm.research.testing.whitch.gui.controllers.BuildArgumentsReaderController;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;

public class BuilderPanelReaderPanel extends JPanel {
	
	/**
	 * Dialog handed to Dispatcher.closeDialog by both bottom buttons; it is only stored here,
	 * never laid out.
	 */
	private JDialog frame;
	private JPanel browseButtonPanel = null;
	private JPanel buttonsPanel = null;
	private JPanel jPanel = null;
	private JPanel jarPanel = null;
	private JPanel scrollPanel = null;
	private JScrollPane scroll = null;
	private JButton browseButton = null;
	private JButton addButton = null;
	private JButton exitButton = null;
	/**
	 * Source of the build panel, the jar file name field and the browse and add actions shown in
	 * this panel.
	 */
	private BuildArgumentsReaderController controller;

	/**
	 * controller must be assigned before initialize, because the getters it reaches call
	 * getBuildPanel, getJarFileNameField and the action getters on it.
	 */
	public BuilderPanelReaderPanel(JDialog frame, BuildArgumentsReaderController controller) {
		this.frame = frame;
		this.controller = controller;
		initialize();
	}


	/**
	 * Left alignment keeps the grid panel at its preferred size in the top-left corner. The
	 * alignment is set after setLayout and still applies, because it changes the same layout
	 * object.
	 */
	private void initialize() {
		FlowLayout flowLayout = new FlowLayout();
		
		this.setLayout(flowLayout);
		
		flowLayout.setAlignment(FlowLayout.LEFT);
		this.add(getJPanel(), null);
	}

	/**
	 * Stacks three rows in grid column 0: the scroll view at gridy 0, the jar row at gridy 1 and
	 * the buttons at gridy 2. None of them sets fill, so each row keeps its preferred size,
	 * centred in its cell.
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.gridy = 0;
			
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 1;
			
			
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = 2;
			
			
			jPanel.add(getScroll(), gridBagConstraints3);
			jPanel.add(getJarPanel(), gridBagConstraints);
			jPanel.add(getButtonsPanel(), gridBagConstraints1);
		}
		return jPanel;
	}

	/**
	 * The fixed 200x200 preferred size bounds the area for the build panel; a larger build panel
	 * scrolls inside it.
	 */
	private JScrollPane getScroll() {
		if (scroll == null) {
			scroll = new JScrollPane();
			scroll.setPreferredSize(new Dimension(200,200));
			scroll.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
			scroll.setViewportView(getScrollPanel());
		}
		return scroll;
	}
	
	/**
	 * The controller's build panel is placed in a left-aligned flow panel, and that flow panel
	 * becomes the viewport's view.
	 */
	private JPanel getScrollPanel() {
		if (scrollPanel == null) {
			scrollPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			scrollPanel.add(controller.getBuildPanel());
			
		}
		return scrollPanel;
	}
	
	/**
	 * One grid row: the label at column 0 with 5 pixels on its right, the jar file name field at
	 * column 1 with default constraints, and the browse panel at column 2 with 5 pixels on its
	 * left. The two insets keep the field 5 pixels from each neighbour.
	 */
	private JPanel getJarPanel() {
		if (jarPanel == null) {
			JLabel jarFileLabel;
			
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			
			jarFileLabel = new JLabel();
			
			jarPanel = new JPanel();
			jarPanel.setLayout(new GridBagLayout());
			

			
			gridBagConstraints4.fill = GridBagConstraints.BOTH;
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.gridy = 0;
			gridBagConstraints4.insets = new Insets(0, 0, 0, 5);
			
			
			
			gridBagConstraints3.gridx = 1;
			gridBagConstraints3.gridy = 0;
			
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.gridx = 2;
			gridBagConstraints2.gridy = 0;
			gridBagConstraints2.insets = new Insets(0, 5, 0, 0);
		
			jarFileLabel.setText("Jar file: ");
			
			jarPanel.add(jarFileLabel, gridBagConstraints4);
			jarPanel.add(controller.getJarFileNameField(), gridBagConstraints3);
			
			
			jarPanel.add(getBrowseButtonPanel(), gridBagConstraints2);
		
			

		}
		return jarPanel;
	}
	
	/**
	 * The button sits in its own flow panel, so the BOTH fill of its grid cell stretches the panel
	 * and not the button.
	 */
	private JPanel getBrowseButtonPanel() {
		if (browseButtonPanel == null) {
			browseButtonPanel = new JPanel();
			browseButtonPanel.add(getBrowseButton(), null);
			

		}
		return browseButtonPanel;
	}
	
	
	/**
	 * Add is added before Close, so it sits to the left of Close.
	 */
	private JPanel getButtonsPanel() {
		if (buttonsPanel == null) {
			buttonsPanel = new JPanel();
			buttonsPanel.add(getAddButton(), null);
			buttonsPanel.add(getCancelButton(), null);
			

		}
		return buttonsPanel;
	}
	
	/**
	 * Built straight from the controller's browse action, so the button takes its text and enabled
	 * state from that action.
	 */
	private JButton getBrowseButton() {
		if (browseButton == null) {
			browseButton = new JButton(controller.getActionBrowse());
		}
		return browseButton;
	}
	
	
	/**
	 * The controller's add action is wrapped so the dialog closes once the action has run.
	 */
	private JButton getAddButton() {
		if (addButton == null) {
			addButton = new JButton(new ActionWithClose(controller.getActionAdd()));
		}
		return addButton;
	}
	
	/**
	 * Stored in exitButton; its action only closes the dialog.
	 */
	private JButton getCancelButton() {
		if (exitButton == null) {
			exitButton = new JButton(new ActionCancel());
		}
		return exitButton;
	}
	
	
	
	
	/**
	 * Runs the wrapped action, then closes the dialog; if the wrapped action throws, the close
	 * call is never reached. Only the name is copied, and only once at construction, so the button
	 * keeps the text the wrapped action had then.
	 */
	private class ActionWithClose extends AbstractAction {
		private AbstractAction action;
		public  ActionWithClose(AbstractAction action) {
			this.action = action;  
			this.putValue (AbstractAction.NAME, action.getValue(AbstractAction.NAME));
		}
		public void actionPerformed(ActionEvent e) {
			action.actionPerformed(e);
			Dispatcher.closeDialog(frame);
		}
	}
	
	/**
	 * Labelled "Close"; it runs no controller action and only hands the dialog to
	 * Dispatcher.closeDialog.
	 */
	private class ActionCancel extends AbstractAction {
		public  ActionCancel() {
			this.putValue (AbstractAction.NAME, "Close");
		}
		public void actionPerformed(ActionEvent e) {
			Dispatcher.closeDialog(frame);
		}
		
	}
	
	
	
}
