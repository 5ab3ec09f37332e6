/*
 * Hosts the fan lens display and connects it to the configuration controls. run replaces any
 * existing display with a new one and attaches a new update observer to it. If the display has no
 * source yet, config sets its options as the source. Once a source is set, config instead copies
 * the weight and color selections into the radial layout and marks the lens state inactive. Both
 * paths then update the lens. The base-level methods change the layout depth by one, then update
 * the lens and reset its sort.
 */
package com.ibm.research.fanlensbrowser.panel;

import com.ibm.research.fanlensbrowser.ComponentRegistry;
import com.ibm.research.fanlensbrowser.FanLensDisplay;
import com.ibm.research.fanlensbrowser.FanLensException;
import com.ibm.research.fanlensbrowser.FanLensState;
import com.ibm.research.fanlensbrowser.LensUtil;
import com.ibm.research.fanlensbrowser.ModelException;
import com.ibm.research.fanlensbrowser.PanelUpdateObserver;
import com.ibm.research.fanlensbrowser.RadialLayout;
import com.ibm.research.fanlensbrowser.ViewPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Observable;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class FanLensPanel extends JPanel implements
		ViewPanel {

	private FanLensDisplay fanLensDisplay = null;
	private PanelUpdateObserver updateObserver = null;
	private ComponentRegistry registry = null;
	public static final String SERVICE_ID = "FANLENS_PANEL";

	@Override
	public String getName() {
		return "FanLens View";
	}

	@Override
	public String getID() {
		return SERVICE_ID;
	}

	@Override
	public void run(ComponentRegistry registry) {

		this.registry = registry;
		// The old display is removed before the new one is added, so the center holds only one
		// display.
		if (fanLensDisplay != null) {
			remove(fanLensDisplay);
		}

		fanLensDisplay = new FanLensDisplay();
		// Each run creates a new observer, attached to the new display's observable.
		updateObserver = new PanelUpdateObserver(registry);
		((Observable) fanLensDisplay.getObservable()).addObserver(updateObserver);
		
		setLayout(new BorderLayout());
		add(fanLensDisplay, BorderLayout.CENTER);

		return;
	}

	@Override
	public void config(Object options) {

		// Ignored before run or when no options are given.
		if (fanLensDisplay == null || options == null)
			return;

		ConfigurationPanel configPanel = (ConfigurationPanel)registry.getInstance(ConfigurationPanel.SERVICE_ID);
		JComboBox weightComboBox = configPanel.getWeightComboBox();
		JComboBox colorCodingComboBox = configPanel.getColorCodingComboBox();

		try {
			// On the first call after run, the options become the display source. Later calls
			// ignore the options' content and apply only the combo selections.
			if (null == fanLensDisplay.getSource()) {
				fanLensDisplay.setSource(options);
				fanLensDisplay.setBackground(Color.white);
			} else {
				RadialLayout layout = (RadialLayout) fanLensDisplay
						.getLayoutResult();
				if (weightComboBox.getSelectedItem() == null) {
					// A missing selection is stored as an empty property name.
					layout.sizeProperty = "";
				} else {
					layout.sizeProperty = weightComboBox.getSelectedItem()
							.toString();
				}
				if (colorCodingComboBox.getSelectedItem() == null) {
					layout.colorProperty = "";
				} else {
					layout.colorProperty = colorCodingComboBox
							.getSelectedItem().toString();
				}

				FanLensState flstate = fanLensDisplay.lens.getLayout();
				flstate.active = false;
			}
			
			// This runs on both paths, so a new source and a changed mapping both lead to a lens
			// update.
			LensUtil.updateLens(fanLensDisplay.lens);
		
		} catch (FanLensException e) {
			// Errors are printed and shown in an error dialog titled with the panel name.
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), getName(),
					JOptionPane.ERROR_MESSAGE);
		}
		return;
	}

	@Override
	public void initialize() {

	}

	@Override
	public void dispose() {
		
	}

	public void update(Observable arg0, Object arg1) {
		System.out.println(arg1);

	}

	/**
	 * Needs a display with a radial layout result; before run, fanLensDisplay is null.
	 */
	public Object searchText(String text) {
		RadialLayout layout = (RadialLayout) fanLensDisplay
				.getLayoutResult();
		return layout.getPath(text);
	}

	public void changeFocusedNode(Object arg) {
		if (fanLensDisplay == null) return;
		
	}

	public void setSearchedAsFocus(int row) {
		if (fanLensDisplay == null) return;
		
	}

	public void incrBaseLevel() {
		RadialLayout layout = (RadialLayout) fanLensDisplay
				.getLayoutResult();
		try {
			// Depth goes up by one. A ModelException is only printed, and the lens is still
			// updated and its sort reset.
			layout.setDepth(fanLensDisplay.getSource(), layout.depth+1);
		} catch (ModelException e) {
			e.printStackTrace();
		}
		LensUtil.updateLens(fanLensDisplay.lens);
		LensUtil.resetSort(fanLensDisplay.lens);

		return;
	}

	public void decrBaseLevel() {
		RadialLayout layout = (RadialLayout) fanLensDisplay
				.getLayoutResult();
		try {
			// Same as incrBaseLevel but with depth minus one; any limit on depth is left to
			// setDepth.
			layout.setDepth(fanLensDisplay.getSource(), layout.depth-1);
		} catch (ModelException e) {
			e.printStackTrace();
		}
		LensUtil.updateLens(fanLensDisplay.lens);
		LensUtil.resetSort(fanLensDisplay.lens);
		
		return;
	}
	
	public Object getFanLensDisplay() {
		return fanLensDisplay;
	}


}
