package com.ibm.research.fanlensbrowser;

import com.ibm.research.fanlensbrowser.listener.FileMenuListener;

/**
 * Handles the File menu's Load, Close and Exit through the registry.
 */
public class ActionHandler extends FileMenuListener {

	public ActionHandler(ComponentRegistry registry) {
		super(registry);
	}
}
