package com.ibm.research.fanlensbrowser.application;

import com.ibm.research.visualization.peony.service.IServiceManager;
import com.ibm.research.visualization.peony.service.ServiceManager;

import java.awt.Frame;

/****************************************************************
 * $ Application:   Run
 * $ Package:       com.ibm.research.fanlensbrowser.application
 *
 ****************************************************************
 *
 *  this class includes the entrance of application
 *
 ****************************************************************/
public class Run {
	/**
	 * Service manager
	 */
	private static IServiceManager manager = null;
	/**
	 * Application
	 */
	private static Frame app = null;

	/**
	 * Application's Entrance
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// get service manager
		manager = new ServiceManager();

		// get application
		app = (Frame) manager.lookup(FanLensBrowser.SERVICE_ID);

		// execute application
		if (app != null) {
			// The lookup result must be a Frame or the cast above throws. Only a non-null frame is
			// shown.
			app.setVisible(true);
		} else {
			// No browser service was found, so the process ends with a non-zero status instead of
			// opening a window.
			System.exit(-1);
		}
	}
}

// End of class Run
