package com.ibm.research.fanlensbrowser;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * Provides a menu bar filled with the menus registered under a name.
 */
public final class FanLensMenuBar extends JMenuBar implements ViewPanel {
    /**
     * This holds the result of the last populate call, including entries that were not added.
     */
    private Object[] menuItems = null;
    
    public String menuName = "";

    /**
     * Creates an empty menu bar.
     */
    public FanLensMenuBar() {
        
    } // end of FanLensMenuBar()

    /**
     * Creates an empty menu bar.
     * 
     * @param panel not used
     */
    public FanLensMenuBar(final Component panel) {
        
    } // end of FanLensMenuBar()
    
    
    /**
     * Does nothing.
     */
    public final void config(final Object model) {
        
    } // end of config()
    
    
    /**
     * Adds the menus registered under the menu name.
     * 
     * @param registry to look the menus up in
     */
    public final void populate(final ComponentRegistry registry) {
        // menuName is "" by default, so it must be set before populate to find any registered
        // menus.
        menuItems = registry.getInstances(menuName);
        
        // If nothing is registered under the name, the bar is left as it is.
        if (menuItems == null) {
            return;
        }
        
        for (int i = 0; i <menuItems.length; i++) {
            // Only entries that are both a JMenu and a MenuModule are added; anything else is
            // silently skipped.
            if ((menuItems[i] instanceof JMenu) && (menuItems[i] instanceof MenuModule)) {
                add((JMenu) menuItems[i]);

            }
        }

    } // end of populate()
    
    
    /**
     * Nothing to initialize.
     */
    public final void initialize() {
        
    } // end of initialize()

} // end of class FanLensMenuBar
