/*
 * Observes fan lens panel notifications and uses the numeric event code passed as the argument to
 * act. Code 0 refreshes the property table with the display's focus, and code 6 refreshes the
 * coloring legend with the data's color key. Collaborators are looked up through the service
 * manager on every notification.
 */
package com.ibm.research.fanlensbrowser.listener;

import com.ibm.research.fanlensbrowser.panel.ColoringLegendPanel;
import com.ibm.research.fanlensbrowser.panel.FanLensPanel;
import com.ibm.research.fanlensbrowser.panel.PropertyTablePanel;
import com.ibm.research.visualization.peony.component.fanlens.FanLensData;
import com.ibm.research.visualization.peony.component.fanlens.FanLensDisplay;
import com.ibm.research.visualization.peony.service.IServiceManager;

import java.util.Observable;
import java.util.Observer;

/****************************************************************
 * Package:         com.ibm.research.fanlensbrowser.listener
 * Report:          FanLensPanelListener
 ****************************************************************/
public class FanLensPanelListener implements Observer{
	IServiceManager manager	= null;
	public FanLensPanelListener(IServiceManager manager) {
		super();
		this.manager	= manager;
	}
	
	@Override
	public void update(Observable o, Object arg) {
		FanLensPanel fanlensPanel		= (FanLensPanel)manager.lookup("FANLENS_PANEL");
		FanLensDisplay disp = (FanLensDisplay)fanlensPanel.getFanLensDisplay();
		FanLensData data							= (FanLensData)disp.getFanLensData();
		// The argument's string form must parse as an integer, or NumberFormatException is thrown;
		// a null argument fails here as well.
		int event = Integer.parseInt(arg.toString());
		switch (event) {
		case 0: // selection event
			PropertyTablePanel propertyTablePanel = (PropertyTablePanel)manager.lookup("PROPERTY_TABLE_PANEL");
			propertyTablePanel.config(disp.getFocus());
			break;
		case 6: // coloring event
			ColoringLegendPanel coloringLegendPanel = (ColoringLegendPanel)manager.lookup("COLORING_LEGEND_PANEL");
			coloringLegendPanel.config(data.getColorKey());
			break;
		// Any other code is ignored, although the lookups above have already run.
		default:
			break;
		}
	}

}

// End of class FanLensPanelListener
