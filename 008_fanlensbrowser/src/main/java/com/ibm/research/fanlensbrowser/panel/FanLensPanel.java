/*
 * Hosts the FanLens display and lets other panels drive it. run creates a fresh display, registers
 * a FanLensPanelListener as an observer of it, and places it in the panel. config loads the data
 * on its first call. Later calls copy the angle and color keys from the configuration panel's
 * combo boxes into the FanLens data and reset the layout. searchText and the base level methods
 * work on the display's FanLens data, so run must have been called first.
 */
package com.ibm.research.fanlensbrowser.panel;

import com.ibm.research.fanlensbrowser.listener.FanLensPanelListener;
import com.ibm.research.vistools.data.InvalidateDataException;
import com.ibm.research.vistools.data.InvalidateTypeException;
import com.ibm.research.visualization.peony.component.fanlens.FanLensData;
import com.ibm.research.visualization.peony.component.fanlens.FanLensDisplay;
import com.ibm.research.visualization.peony.component.fanlens.FanLensLayout;
import com.ibm.research.visualization.peony.component.fanlens.util.LayerUtil;
import com.ibm.research.visualization.peony.service.IService;
import com.ibm.research.visualization.peony.service.IServiceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Observable;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class FanLensPanel extends JPanel implements IService {
	private static final long serialVersionUID = -5838812273931009398L;
	
	private FanLensDisplay fanlensDisp = null;
	private FanLensPanelListener listener = null;
	private IServiceManager manager = null;
	
	public static final String SERVICE_ID = "FANLENS_PANEL";

	public FanLensPanel() {
	}

	public String getName() {
		return "FanLens View";
	}

	public String getID() {
		return SERVICE_ID;
	}

	public void run(IServiceManager manager) {
		this.manager = manager;
		
		// Create FanLens Viewer
		if (fanlensDisp != null) {
			remove(fanlensDisp);
		}
		
		fanlensDisp = new FanLensDisplay();
		listener = new FanLensPanelListener(manager);

		((Observable)fanlensDisp.getObservable()).addObserver(listener);

		setLayout(new BorderLayout());
		add(fanlensDisp, BorderLayout.CENTER);		
	}

	public void config(Object obj) {
		if ((fanlensDisp == null) || (obj == null)) {
			return;
		}		
		
		// get weight parameters
		ConfigurationPanel confPanel = ((ConfigurationPanel)manager.lookup(ConfigurationPanel.SERVICE_ID));
		JComboBox weightComboBox = confPanel.getWeightComboBox();
		JComboBox colorcodingComboBox = confPanel.getColorCodingComboBox();
		
		try {
			// The first non-null object becomes the display's data. Later calls use obj only for
			// the null check and apply the current combo box selections.
			if (fanlensDisp.getData() == null) {
				fanlensDisp.setData(obj);
				
				// change background color 
				fanlensDisp.setBackground(Color.white);
			} else {
				FanLensData data = (FanLensData)fanlensDisp.getFanLensData();
			
				// weight setting
				if (weightComboBox.getSelectedItem() == null) {
					// A null selection becomes an empty key rather than being passed on as null.
					data.setAngleKey("");
				} else {
					data.setAngleKey(weightComboBox.getSelectedItem().toString());
				}
				
				// colorcoding setting
				if (colorcodingComboBox.getSelectedItem() == null) {
					data.setColorKey("");
				} else {
					data.setColorKey(colorcodingComboBox.getSelectedItem().toString());
				}
				
				// change initialize flag to false so that new spec is applied
				FanLensLayout layout = (FanLensLayout)(Object)fanlensDisp.getLayer().getLayout();
				layout.setInitialized(false);
			}

			// Both branches end in a repaint. A data exception is printed and the repaint is
			// skipped.
			LayerUtil.repaint(fanlensDisp.getLayer());
		} catch(InvalidateDataException e) {
			e.printStackTrace();
		}
	}

	public void initialize() {
	}

	public void dispose() {
	}

	public void update(Observable o, Object arg) {
		System.out.println(arg);
	}
	
	public Object searchText(String target) {
		FanLensData data = (FanLensData)fanlensDisp.getFanLensData();
		// SearchPanelListener casts the returned result to a List and loads it into the search
		// panel.
		return data.searchInProperties(target);
	}
	
	public void changeFocusedNode(Object objFocus) {
		if (fanlensDisp == null) {
			return;
		}

	}
	
	public void setSearchedAsFocus(int index) {
		if (null == fanlensDisp) {
			return;
		}

	}
	
	public void incrBaseLevel() {
		FanLensData data = (FanLensData)fanlensDisp.getFanLensData();
		
		try {
			// Each call moves the base level by exactly one, e.g. from 2 to 3, and passes the
			// display's data along with the new level. A type exception is printed, and the
			// repaint below still runs.
			data.setBaseLevel(fanlensDisp.getData(), data.getBaseLevel()+1);
		} catch(InvalidateTypeException e) {
			e.printStackTrace();
		}
		
		LayerUtil.repaint(fanlensDisp.getLayer());
		// A base level change both repaints and updates the pick queue, while config only
		// repaints.
		LayerUtil.updatePickQueue(fanlensDisp.getLayer());
	}
	
	public void decrBaseLevel() {
		FanLensData data = (FanLensData)fanlensDisp.getFanLensData();

		try {
			data.setBaseLevel(fanlensDisp.getData(), data.getBaseLevel()-1);
		} catch(InvalidateTypeException e) {
			e.printStackTrace();
		}

		LayerUtil.repaint(fanlensDisp.getLayer());
		LayerUtil.updatePickQueue(fanlensDisp.getLayer());
	}
	
	public Object getFanLensDisplay() {
		return fanlensDisp;
	}
}
