/*
 * Entry point: creates the component registry, asks it for the browser frame and shows it, or
 * exits with status -1 when the registry returns no frame.
 */
package com.ibm.research.fanlensbrowser.application;

import com.ibm.research.fanlensbrowser.ComponentRegistry;

import java.awt.Frame;

public class Run {
	
	private static ComponentRegistry registry = null;
	private static Frame frame = null;

	public static void main(String[] args) {
		
		registry = new ComponentRegistry();
		
		frame = (Frame)registry.getInstance(FanLensBrowser.SERVICE_ID);

		if (frame != null) {
			frame.setVisible(true);
		} else {
			System.exit(-1);
		}
		
	}

}
