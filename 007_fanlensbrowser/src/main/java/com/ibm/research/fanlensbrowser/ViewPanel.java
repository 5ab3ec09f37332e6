package com.ibm.research.fanlensbrowser;

/**
 * Defines an interface used by a specialization of a JPanel for a specific presentation
 * 
 * @see Configurable
 * @see Initializable
 * @see MenuModule
 */
public interface ViewPanel extends MenuModule, Configurable, Initializable {
        
} // end of interface ViewPanel
