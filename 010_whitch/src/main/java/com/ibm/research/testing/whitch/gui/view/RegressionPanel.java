/*
 * Lays out a two-column form for deriving a new test suite from an existing one: the left column
 * shows the source suite's builder selection, interaction level, size and coverage, and the right
 * column takes the new name, interaction level, size and coverage. Every input widget comes from
 * the RegressionController, so this panel only arranges them and stores no entered values itself.
 * The constructor runs initialize, which pulls in the root panel, and each getter builds its panel
 * on first call and caches it in a field, so the whole tree is created once, top down, from that
 * single call. Each column is split into a label stack and an input stack placed side by side, and
 * rows pair up only by their position in those stacks.
 */
package com.ibm.research.testing.whitch.gui.view;

import com.ibm.research.testing.whitch.gui.controllers.RegressionController;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/*
 * The class that implements a panel in which the user can interact with different
 * controllers such as: controllers that trigger an action, controllers that update
 * the GUI.
 *
 */
public class RegressionPanel extends JPanel {

	// Root panel of the class. It contains all the other panels.
	private JPanel rootPanel = null;
	// Left panel which contains components for selecting the source test suite.
	// Components: label panels and test suite selection.
	private JPanel leftPanel = null;
	// Holds the labels for the components shown in the left panel.
	private JPanel leftLabelPanel = null;
	// Holds the selection for the components shown in the left panel.
	private JPanel leftInputPanel = null;
	// Right panel which contains components for defining the new test suite.
	// Components: label panels and inputs.
	private JPanel rightPanel = null;
	// Holds the labels for the components shown in the right panel.
	private JPanel rightLabelPanel = null;
	// Holds the selection for the components shown in the right panel.
	private JPanel rightInputPanel = null;
	
	private JPanel operationDefinitionPanel = null;
	private JPanel coveragePanel = null;
	private JPanel coverageTargetPanel = null;
	private JPanel sourceBuilderNameLabelPanel = null;
	private JPanel sourceBuilderNameSelectionPanel = null;
	private JPanel targetBuilderNameLabelPanel = null;
	private JPanel targetBuilderNameSelectionPanel = null;
	private JPanel sourceInteractionLabelPanel = null;
	private JPanel sourceInteractionSelectionPanel = null;
	private JPanel targetInteractionLabelPanel = null;
	private JPanel targetInteractionSelectionPanel = null;
	private JPanel sourceCoverageLabelPanel = null;
	private JPanel sourceCoverageSelectionPanel = null;
	private JPanel targetCoverageLabelPanel = null;
	private JPanel targetCoverageSelectionPanel = null;
	private JPanel sourceSizeLabelPanel = null;
	private JPanel sourceSizeSelectionPanel = null;
	private JPanel targetSizeLabelPanel = null;
	private JPanel targetSizeSelectionPanel = null;
	private JPanel deletePanel = null;
	private JPanel sizePanel = null;
	private JPanel interactionLevelPanel = null;
	private JPanel namePanel = null;
	
	/**
	 * Supplies every input component shown here; in this class it is read only by the getters
	 * while the panel tree is being built.
	 */
	private RegressionController controller;

	/**
	 * Creates the panel for the given controller.
	 */
	public RegressionPanel(RegressionController controller) {
		super();
		// The controller must be assigned before initialize, because building the panel tree calls
		// controller getters; swapping these two lines would throw a NullPointerException at the
		// first of them, getBuilderSelection.
		this.controller = controller;
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
        // A left-aligned FlowLayout keeps the root panel at its preferred size at the top left
        // instead of stretching it across the available width.
        FlowLayout thisLayout = new FlowLayout(FlowLayout.LEFT);
        // Left alignment
        this.setLayout(thisLayout);
        this.add(getRootPanel());
	}	
	
	/**
	 * This method initializes rootPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */    
	private JPanel getRootPanel() {
        // Built on first call and cached, so repeated calls return the same panel and never add
        // the left and right columns a second time.
        if(rootPanel == null) {
        	// Both constraint objects keep the default gridx of RELATIVE, so GridBagLayout puts
        	// the left column first and the right column after it in one row, following the order
        	// of the add calls below.
        	GridBagConstraints consRight = new GridBagConstraints();
            GridBagConstraints consLeft = new GridBagConstraints();
            rootPanel = new JPanel();
            // Add two other panels to the root panel
            rootPanel.setLayout(new GridBagLayout());
            // Both panels are anchored to the top; the left one keeps a gap to the right one.
            consLeft.anchor = GridBagConstraints.NORTH;
            // A 5-pixel right inset on the left column alone is the only horizontal gap between
            // the two columns; the right column has no insets.
            consLeft.insets = new Insets(0, 0, 0, 5);
            consRight.anchor = GridBagConstraints.NORTH;
            rootPanel.add(getLeftPanel(), consLeft);
            rootPanel.add(getRightPanel(), consRight);
        }
        return rootPanel;
    }
	
	/**
	 * This method initializes leftPanel	
	 * 	
	 * @return JPanel	
	 */
	private JPanel getLeftPanel() {
		if(leftPanel == null) {
		   	leftPanel = new JPanel();
	    	leftPanel.setBorder(BorderFactory.createEtchedBorder(BevelBorder.RAISED));
	    	leftPanel.setLayout(new GridBagLayout());
	    	// Null constraints make GridBagLayout use default constraints, so the label stack and
	    	// the input stack sit side by side in add order; swapping these two calls would put
	    	// the inputs to the left of their labels.
	    	leftPanel.add(getLeftLabelsPanel(), null);
	    	leftPanel.add(getLeftInputPanel(), null);
		}
		return leftPanel;
	}
	
	private JPanel getLeftLabelsPanel() {
		if(leftLabelPanel == null) {
			leftLabelPanel = new JPanel();
			// The labels here and the inputs in getLeftInputPanel are two separate vertical boxes,
			// so the i-th label pairs with the i-th input only by position: builder, interaction,
			// size, coverage must keep the same order in both methods.
			leftLabelPanel.setLayout(new BoxLayout(leftLabelPanel, BoxLayout.Y_AXIS));
			leftLabelPanel.add(getSourceBuilderNameLabelPanel(), null);
			leftLabelPanel.add(getSourceInteractionLabelPanel(), null);
			leftLabelPanel.add(getSourceSizeLabelPanel(), null);
			leftLabelPanel.add(getSourceCoverageLabelPanel(), null);
		}
		return leftLabelPanel;
	}
	
	private JPanel getLeftInputPanel() {
		if(leftInputPanel == null) {
			leftInputPanel = new JPanel();
			leftInputPanel.setLayout(new BoxLayout(leftInputPanel, BoxLayout.Y_AXIS));
			leftInputPanel.add(getSourceBuilderNameSelectionPanel(), null);
			leftInputPanel.add(getSourceInteractionSelectionPanel(), null);
			leftInputPanel.add(getSourceSizeSelectionPanel(), null);
			leftInputPanel.add(getSourceCoverageSelectionPanel(), null);
		}
		return leftInputPanel;
	}
	
	/**
	 * This method initializes rightPanel
	 * 
	 * @return JPanel
	 */
	private JPanel getRightPanel() {
		if (rightPanel == null) {
			rightPanel = new JPanel();
			rightPanel.setBorder(BorderFactory
					.createEtchedBorder(BevelBorder.RAISED));
			rightPanel.setLayout(new GridBagLayout());
			// Mirrors getLeftPanel with the same border and GridBagLayout, placing the target
			// label stack to the left of the target input stack.
			rightPanel.add(getRightLabelsPanel(), null);
			rightPanel.add(getRightInputPanel(), null);
		}
		return rightPanel;
	}
	
	private JPanel getRightLabelsPanel() {
		if (rightLabelPanel == null) {
			rightLabelPanel = new JPanel();
			// Same pairing rule as the left column: name, interaction, size, coverage must match
			// the order used in getRightInputPanel.
			rightLabelPanel.setLayout(new BoxLayout(rightLabelPanel, BoxLayout.Y_AXIS));
			rightLabelPanel.add(getTargetBuilderNameLabelPanel(), null);
			rightLabelPanel.add(getTargetInteractionLabelPanel(), null);
			rightLabelPanel.add(getTargetSizeLabelPanel(), null);
			rightLabelPanel.add(getTargetCoverageLabelPanel(), null);
		}
		return rightLabelPanel;
	}
	
	private JPanel getRightInputPanel() {
		if (rightInputPanel == null) {
			rightInputPanel = new JPanel();
			rightInputPanel.setLayout(new BoxLayout(rightInputPanel, BoxLayout.Y_AXIS));
			rightInputPanel.add(getTargetBuilderNameSelectionPanel(), null);
			rightInputPanel.add(getTargetInteractionSelectionPanel(), null);
			rightInputPanel.add(getTargetSizeSelectionPanel(), null);
			rightInputPanel.add(getTargetCoverageSelectionPanel(), null);
		}
		return rightInputPanel;
	}
	
	private JPanel getSourceBuilderNameLabelPanel() {
		if (sourceBuilderNameLabelPanel == null) {
			JLabel selectTestSuiteLabel = new JLabel();
			FlowLayout flowLayout = new FlowLayout();
			sourceBuilderNameLabelPanel = new JPanel();
			sourceBuilderNameLabelPanel.setLayout(flowLayout);
			// Setting the alignment after setLayout still takes effect, because the panel holds
			// this same FlowLayout object and reads its alignment when it lays out.
			flowLayout.setAlignment(FlowLayout.LEFT);
			sourceBuilderNameLabelPanel.add(new JLabel("Select Test Suite:"), null);
		}
		return sourceBuilderNameLabelPanel;
	}
	
	private JPanel getSourceBuilderNameSelectionPanel() {
		if (sourceBuilderNameSelectionPanel == null) {
			JLabel selectTestSuiteLabel = new JLabel();
			FlowLayout flowLayout = new FlowLayout();
			sourceBuilderNameSelectionPanel = new JPanel();
			sourceBuilderNameSelectionPanel.setLayout(flowLayout);
			flowLayout.setAlignment(FlowLayout.LEFT);
			// Swing gives a component only one parent, so if the controller handed this same
			// instance to another container as well, adding it there would move it out of this
			// row.
			sourceBuilderNameSelectionPanel.add(controller.getBuilderSelection(), null);
		}
		return sourceBuilderNameSelectionPanel;
	}
	
	private JPanel getTargetBuilderNameLabelPanel() {
		if (targetBuilderNameLabelPanel == null) {
			JLabel selectTestSuiteLabel = new JLabel();
			FlowLayout flowLayout = new FlowLayout();
			targetBuilderNameLabelPanel = new JPanel();
			targetBuilderNameLabelPanel.setLayout(flowLayout);
			flowLayout.setAlignment(FlowLayout.LEFT);
			targetBuilderNameLabelPanel.add(new JLabel("New name:"), null);
		}
		return targetBuilderNameLabelPanel;
	}
	
	private JPanel getTargetBuilderNameSelectionPanel() {
		if (targetBuilderNameSelectionPanel == null) {
			JLabel selectTestSuiteLabel = new JLabel();
			FlowLayout flowLayout = new FlowLayout();
			targetBuilderNameSelectionPanel = new JPanel();
			targetBuilderNameSelectionPanel.setLayout(flowLayout);
			flowLayout.setAlignment(FlowLayout.LEFT);
			// The new suite's name is typed into the controller's name input; this panel never
			// reads it back, so the controller is where that value is collected.
			targetBuilderNameSelectionPanel.add(controller.getNameInput(), null);
		}
		return targetBuilderNameSelectionPanel;
	}
	
	private JPanel getSourceInteractionLabelPanel() {
		if (sourceInteractionLabelPanel == null) {
			FlowLayout flowLayout = new FlowLayout();
			sourceInteractionLabelPanel = new JPanel();
			sourceInteractionLabelPanel.setLayout(flowLayout);
			flowLayout.setAlignment(FlowLayout.LEFT);
			sourceInteractionLabelPanel.add(new JLabel("Interaction Level:"), null);
		}
		return sourceInteractionLabelPanel;
	}
	
	private JPanel getSourceInteractionSelectionPanel() {
		if (sourceInteractionSelectionPanel == null) {
			FlowLayout flowLayout = new FlowLayout();
			sourceInteractionSelectionPanel = new JPanel();
			sourceInteractionSelectionPanel.setLayout(flowLayout);
			flowLayout.setAlignment(FlowLayout.LEFT);
			// The source interaction row uses its own controller getter, distinct from
			// getTargetInteractionInput in the right column, even though both rows share the same
			// label text.
			sourceInteractionSelectionPanel.add(controller.getSourceInteractionInput(), null);
		}
		return sourceInteractionSelectionPanel;
	}
	
	private JPanel getTargetInteractionLabelPanel() {
		if (targetInteractionLabelPanel == null) {
			FlowLayout flowLayout = new FlowLayout();
			targetInteractionLabelPanel = new JPanel();
			targetInteractionLabelPanel.setLayout(flowLayout);
			flowLayout.setAlignment(FlowLayout.LEFT);
			targetInteractionLabelPanel.add(new JLabel("Interaction Level:"), null);
		}
		return targetInteractionLabelPanel;
	}
	
	private JPanel getTargetInteractionSelectionPanel() {
		if (targetInteractionSelectionPanel == null) {
			FlowLayout flowLayout = new FlowLayout();
			targetInteractionSelectionPanel = new JPanel();
			targetInteractionSelectionPanel.setLayout(flowLayout);
			flowLayout.setAlignment(FlowLayout.LEFT);
			targetInteractionSelectionPanel.add(controller.getTargetInteractionInput(), null);
		}
		return targetInteractionSelectionPanel;
	}
	
	private JPanel getSourceSizeLabelPanel() {
		if (sourceSizeLabelPanel == null) {
			// The source side heads its size row with fixed text, while getTargetSizeLabelPanel
			// puts the controller's size radio in the same third position.
			JLabel maxTcLabel = new JLabel("Size");
			FlowLayout flowLayout = new FlowLayout();
			sourceSizeLabelPanel = new JPanel();
			sourceSizeLabelPanel.setLayout(flowLayout);
			flowLayout.setAlignment(FlowLayout.LEFT);
			sourceSizeLabelPanel.add(maxTcLabel, null);
		}
		return sourceSizeLabelPanel;
	}
	
	private JPanel getSourceSizeSelectionPanel() {
		if (sourceSizeSelectionPanel == null) {
			FlowLayout flowLayout = new FlowLayout();
			sourceSizeSelectionPanel = new JPanel();
			sourceSizeSelectionPanel.setLayout(flowLayout);
			flowLayout.setAlignment(FlowLayout.LEFT);
			// Third row of the left input stack, lined up with the Size label, filled by the
			// controller's getSourceMaxTcInput component.
			sourceSizeSelectionPanel.add(controller.getSourceMaxTcInput(), null);
		}
		return sourceSizeSelectionPanel;
	}
	
	private JPanel getTargetSizeLabelPanel() {
		if (targetSizeLabelPanel == null) {
			FlowLayout flowLayout = new FlowLayout();
			targetSizeLabelPanel = new JPanel();
			targetSizeLabelPanel.setLayout(flowLayout);
			flowLayout.setAlignment(FlowLayout.LEFT);
			// The target size row is headed by the controller's radio component instead of a
			// static label, so any selection state it carries lives in the controller; it must
			// stay third in getRightLabelsPanel to line up with getTargetMaxTcInput in the input
			// stack.
			targetSizeLabelPanel.add(controller.getSizeRadio(), null);
		}
		return targetSizeLabelPanel;
	}
	
	private JPanel getTargetSizeSelectionPanel() {
		if (targetSizeSelectionPanel == null) {
			FlowLayout flowLayout = new FlowLayout();
			targetSizeSelectionPanel = new JPanel();
			targetSizeSelectionPanel.setLayout(flowLayout);
			flowLayout.setAlignment(FlowLayout.LEFT);
			targetSizeSelectionPanel.add(controller.getTargetMaxTcInput(), null);
		}
		return targetSizeSelectionPanel;
	}
	
	private JPanel getSourceCoverageLabelPanel() {
		if (sourceCoverageLabelPanel == null) {
			JLabel coverageLabel = new JLabel("Coverage percentage");
			FlowLayout flowLayout = new FlowLayout();
			sourceCoverageLabelPanel = new JPanel();
			sourceCoverageLabelPanel.setLayout(flowLayout);
			flowLayout.setAlignment(FlowLayout.LEFT);
			sourceCoverageLabelPanel.add(coverageLabel, null);
		}
		return sourceCoverageLabelPanel;
	}
	
	private JPanel getSourceCoverageSelectionPanel() {
		if (sourceCoverageSelectionPanel == null) {
			FlowLayout flowLayout = new FlowLayout();
			sourceCoverageSelectionPanel = new JPanel();
			sourceCoverageSelectionPanel.setLayout(flowLayout);
			flowLayout.setAlignment(FlowLayout.LEFT);
			// Fourth row of the left input stack, pairing with the Coverage percentage label from
			// getSourceCoverageLabelPanel.
			sourceCoverageSelectionPanel.add(controller.getCoverageSourceInput(), null);
		}
		return sourceCoverageSelectionPanel;
	}
	
	private JPanel getTargetCoverageLabelPanel() {
		if (targetCoverageLabelPanel == null) {
			FlowLayout flowLayout = new FlowLayout();
			targetCoverageLabelPanel = new JPanel();
			targetCoverageLabelPanel.setLayout(flowLayout);
			flowLayout.setAlignment(FlowLayout.LEFT);
			// As with size, the target coverage row is headed by the controller's coverage radio
			// rather than text; as the fourth row it pairs with the input from
			// getTargetCoverageSelectionPanel.
			targetCoverageLabelPanel.add(controller.getCoverageRadio(), null);
		}
		return targetCoverageLabelPanel;
	}
	
	private JPanel getTargetCoverageSelectionPanel() {
		if (targetCoverageSelectionPanel == null) {
			FlowLayout flowLayout = new FlowLayout();
			targetCoverageSelectionPanel = new JPanel();
			targetCoverageSelectionPanel.setLayout(flowLayout);
			flowLayout.setAlignment(FlowLayout.LEFT);
			// Last row of the right input stack; moving it would misalign it from the coverage
			// radio that heads the matching label row.
			targetCoverageSelectionPanel.add(controller.getCoverageTargetInput(), null);
		}
		return targetCoverageSelectionPanel;
	}
}
