/*
 * Builds a vertical stack of three rows: the suite combo box, the show/hide holes button, and a
 * grid of three panels for the chosen suite (its test cases, its statistics and the test cases of
 * its holes). The index held in selected ties these together: the combo box listener sets it, the
 * three panel getters read it, and update shifts it when a suite is removed. Choosing another
 * suite discards the grid and its cached panels, builds them again and repacks the frame to fit
 * the new content.
 */
package com.ibm.research.testing.whitch.gui.view;

import com.ibm.research.testing.whitch.StatisticalTuples;
import com.ibm.research.testing.whitch.TestSuits;
import com.ibm.research.testing.whitch.gui.controllers.CtsTofuController;
import com.ibm.research.testing.whitch.gui.controllers.SuitsComboBoxModel;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Shows one test suite from the project at a time: a combo box to pick it, then its test cases,
 * its statistics and, optionally, its holes. While its window is open it observes the project's
 * suites so that it can follow removals.
 */
public class ComplexPanel extends JPanel implements Observer {
	
	/**
	 * Gives access to the project's suites, which this panel both lists and observes.
	 */
	private CtsTofuController controller;
	
	
	private JPanel statisticsPanel=null;
	private JPanel holesPanel=null;
	private JPanel testsPanel=null;
	
	private JPanel builderNameLabelPanel=null;
	private JPanel builderNameSelectionPanel=null;
	private JPanel rootPanel=null;
	private JPanel  mainPanel=null;
	private JPanel hidePanel=null;
	
	private JComboBox builderSelection;
	private JButton hideButton;
	
	/**
	 * The project's suite list, read by index; its elements are cast to StatisticalTuples.
	 */
	List suits = null;
	/**
	 * Whether the holes panel is shown. It starts false, ActionHide toggles it, and getRootPanel
	 * applies it again when the grid is rebuilt.
	 */
	boolean showHoles=false;
	/**
	 * Index into suits of the suite on display. builderSelected sets it from the combo box, and
	 * update lowers it by one when an earlier suite is removed.
	 */
	int selected=0;
	/**
	 * Repacked after every grid rebuild and every hole toggle so the window fits its new content.
	 */
	private JFrame frame;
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
	 * The panel registers as an observer before it builds anything, and index decides which suite
	 * is shown first.
	 */
	public ComplexPanel(CtsTofuController controller, JFrame frame, int index) {
		super();
		this.frame = frame;
		this.controller = controller;
		controller.getProject().getSuits().addObserver(this);
		// Once its window is closed (hidden or disposed), the panel stops following the suites.
		addHierarchyListener(new HierarchyListener() {
			public void hierarchyChanged(HierarchyEvent e) {
				if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && !isShowing())
					ComplexPanel.this.controller.getProject().getSuits().deleteObserver(ComplexPanel.this);
			}
		});
		initialize(index);
	}

	/**
	 * This method initializes this
	 */
	private void initialize(int index) {
		
		// suits must be assigned before getMainPanel, since the combo box model is built on it and
		// the panel getters index into it.
		this.setLayout(new FlowLayout(FlowLayout.LEFT));
		suits = controller.getProject().getSuits();
		this.add(getMainPanel(), null);
		// A negative index selects the last suite, and an index at or past the end selects the
		// first, or nothing when there are no suites. With 3 suites, -1 gives 2 and 5 gives 0.
		if(index<0){
			// With no suites this passes -1, which clears the selection.
			builderSelection.setSelectedIndex(suits.size()-1);
		}else{
			if(index>=suits.size()){
				builderSelection.setSelectedIndex(suits.isEmpty() ? -1 : 0);
			}else{
				builderSelection.setSelectedIndex(index);
			}
		}
	}
	
	/**
	 * Rows run top to bottom: selection, hide button, suite grid. The grid is last, so
	 * builderSelected can remove it and add a new one at the end without moving the other rows.
	 */
	private JPanel getMainPanel() {
		if (mainPanel == null) {
			mainPanel = new JPanel();
			mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
			mainPanel.add(getBuilderSelectionPanel(), null);
			mainPanel.add(getHidePanel(), null);
			mainPanel.add(getRootPanel(), null);
		}
		return mainPanel;
	}
	/**
	 * This method initializes rootPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getRootPanel() {
		// Tests at gridy 0, statistics at 1 and holes at 2, all in one column. The holes panel's
		// visibility is set from showHoles, so a rebuilt grid keeps the current show or hide
		// state.
		if (rootPanel == null) {
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			rootPanel = new JPanel();
			rootPanel.setLayout(new GridBagLayout());
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.insets = new Insets(0, 0, 0, 5);
			
			
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = 1;
			
			gridBagConstraints3.fill = GridBagConstraints.BOTH;
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.gridy = 2;
			gridBagConstraints3.insets = new Insets(0, 5, 0, 0);
			
			rootPanel.add(getLeftScroll(), gridBagConstraints);
			rootPanel.add(getMiddlePanel(), gridBagConstraints1);

			rootPanel.add(getRightPanel(), gridBagConstraints3);
			
			getRightPanel().setVisible(showHoles);
		}
		return rootPanel;
	}
	
	/**
	 * Cached in leftPanel; it holds the label and the combo box side by side.
	 */
	private JPanel getBuilderSelectionPanel() {
		if (leftPanel == null) {
			
			leftPanel = new JPanel();
			FlowLayout flowLayout = new FlowLayout();
			leftPanel.setLayout(flowLayout);
			flowLayout.setAlignment(flowLayout.LEFT);
			leftPanel.add(getLabelsPanel(), null);
			leftPanel.add(getBuilderNameSelectionPanel(), null);
		}
		return leftPanel;
	}
	
	

	private JPanel getLabelsPanel() {
		if (builderNameLabelPanel == null) {
		
			JLabel label = new JLabel();			
			FlowLayout flowLayout = new FlowLayout();			
			builderNameLabelPanel = new JPanel();
			builderNameLabelPanel.setLayout(flowLayout);
			flowLayout.setAlignment(flowLayout.LEFT);
			builderNameLabelPanel.add(new JLabel("Select Test Suite:"), null);
			
		}
		return builderNameLabelPanel;
	}
	
	private JPanel getBuilderNameSelectionPanel() {
		if (builderNameSelectionPanel == null) {
		
			
			
			FlowLayout flowLayout = new FlowLayout();
			
			
			builderNameSelectionPanel = new JPanel();
			builderNameSelectionPanel.setLayout(flowLayout);
			flowLayout.setAlignment(flowLayout.LEFT);
			builderNameSelectionPanel.add(getBuilderSelection(), null);
			
			
			
		
		}
		return builderNameSelectionPanel;
	}

	/**
	 * This method initializes builderSelection	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	public JComboBox getBuilderSelection() {
		// Index 0 is selected before the listener is attached, so that selection starts no
		// rebuild. The direct builderSelected call then records the index; rootPanel is still null
		// at that point, so only selected changes, and the grid that getRootPanel builds later
		// uses it.
		if (builderSelection == null) {
			SuitsComboBoxModel suitsComboBoxModel  = new SuitsComboBoxModel(suits);
			builderSelection = new JComboBox(suitsComboBoxModel);
			if (suitsComboBoxModel.getSize() != 0) {
				builderSelection.setSelectedIndex(0);
			}
			
			builderSelection.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					builderSelected();
				}
			});
			builderSelected();
		}
		return builderSelection;
	}
	
	/**
	 * A selection of -1, or one outside the list, is ignored and the previous index is kept. A
	 * valid index is recorded. If a grid already exists, it is removed, the three cached panels
	 * are cleared so their getters read the new index, a fresh grid is added at the end, and the
	 * panel is revalidated and the frame repacked.
	 */
	private void  builderSelected() {
		
		
		int newSelection=builderSelection.getSelectedIndex();
		if(newSelection>=0&&newSelection<suits.size()){
			selected=newSelection;
			if(rootPanel!=null){
				mainPanel.remove(rootPanel);
				rootPanel = null;
				testsPanel = null;
				statisticsPanel=null;
				holesPanel=null;
				mainPanel.add(getRootPanel(), null);
				this.validate();
				frame.pack();
			}
		}
		
		
			
	}

	/**
	 * This method initializes hidePanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getHidePanel() {
		if (hidePanel == null) {
			hidePanel = new JPanel();
			FlowLayout flowLayout = new FlowLayout();
			hidePanel.setLayout(flowLayout);
			flowLayout.setAlignment(flowLayout.LEFT);
			hidePanel.add(getHideButton(), null);
		}
		return hidePanel;
	}

	/**
	 * This method initializes hideButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getHideButton() {
		// ActionHide reads showHoles when it is constructed, so the label starts as "Show Holes>>"
		// while the holes are hidden.
		if (hideButton == null) {
			hideButton = new JButton(new ActionHide());
		}
		return hideButton;
	}

	/**
	 * This method initializes testsPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getLeftScroll() {
		// TestCasesPanel is built with null when selected is outside the list, for example when
		// there are no suites.
		if (testsPanel == null) {
			StatisticalTuples tuples  = null;
			if(selected>=0&&suits.size()>selected){
				tuples = (StatisticalTuples)suits.get(selected);
			}
			if(tuples!=null){
				testsPanel = new TestCasesPanel(tuples);
			}else{
				testsPanel = new TestCasesPanel(null);
			}
		}
		return testsPanel;
	}

	/**
	 * This method initializes statisticsPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getMiddlePanel() {
		// Uses the same bounds check as the tests panel; StatisticsPanel2 receives null when no
		// suite is in range.
		if (statisticsPanel == null) {
			StatisticalTuples tuples  = null;
			if(selected>=0&&suits.size()>selected){
				tuples = (StatisticalTuples)suits.get(selected);
			}
			if(tuples!=null){
				statisticsPanel = new StatisticsPanel2(tuples);
			}else{
				statisticsPanel = new StatisticsPanel2(null);
			}
			
		}
		return statisticsPanel;
	}

	
	/**
	 * This method initializes holesPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getRightPanel() {
		// The holes come from tuples.getStatistics().getHoles() and are shown in a TestCasesPanel,
		// like the suite's own tests.
		if (holesPanel == null) {
			StatisticalTuples tuples  = null;
			if(selected>=0&&suits.size()>selected){
				tuples = (StatisticalTuples)suits.get(selected);
			}
			if(tuples!=null){
				holesPanel = new TestCasesPanel(tuples.getStatistics().getHoles());
			}else{
				holesPanel = new TestCasesPanel(null);
			}
		}
		return holesPanel;
	}

	
	/**
	 * Each click flips showHoles, swaps the label between "Show Holes>>" and "<<Hide Holes", shows
	 * or hides the holes panel and repacks. getRightPanel returns the panel of the current grid,
	 * so the toggle always acts on the grid being shown.
	 */
	private class ActionHide extends AbstractAction {
		public  ActionHide() {
			if(showHoles){
				this.putValue (AbstractAction.NAME, "<<Hide Holes");
			}else{
				this.putValue (AbstractAction.NAME, "Show Holes>>");
			}
		}
		public void actionPerformed(ActionEvent e) {
			if(showHoles){
				this.putValue (AbstractAction.NAME, "Show Holes>>");
				showHoles=false;
				getRightPanel().setVisible(showHoles);
				frame.pack();
			}else{
				this.putValue (AbstractAction.NAME, "<<Hide Holes");
				showHoles=true;
				getRightPanel().setVisible(showHoles);
				frame.pack();
			}
			
		}
	}

	/* (non-Javadoc)
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	public void update(Observable o, Object arg) {
		// Only suite removals are handled; other notifications are ignored. Take selected = 2:
		// removing index 3 changes nothing; removing 0 makes selected 1, which is the same suite
		// after the shift; removing 2 selects index 1, which rebuilds the grid for the suite
		// before it.
		if(arg instanceof TestSuits.RemoveTestSuiteOperation){
			int removedIndex=((TestSuits.RemoveTestSuiteOperation)arg).getIndex();
			if(removedIndex>selected){
				return;
			}else if(removedIndex<selected){
				selected--;
			}else{
				//selected suite has been removed
				if(selected>0){
					builderSelection.setSelectedIndex(selected-1);
				}else{
					// After the first suite is removed, index 0 holds the suite that came after
					// it, so selecting 0 again shows that suite. With no suites left, the grid is
					// taken off and not rebuilt.
					if(controller.getProject().getSuits().size()>0){
						builderSelection.setSelectedIndex(selected);
					}else{
						mainPanel.remove(rootPanel);
					}
				}
			}
		}
		
	}

}
