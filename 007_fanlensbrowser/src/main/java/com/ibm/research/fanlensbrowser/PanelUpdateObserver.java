package com.ibm.research.fanlensbrowser;

import com.ibm.research.fanlensbrowser.panel.ColoringLegendPanel;
import com.ibm.research.fanlensbrowser.panel.FanLensPanel;
import com.ibm.research.fanlensbrowser.panel.PropertyTablePanel;

import java.util.Observable;
import java.util.Observer;

/**
 * Observer used to facilitate changes to one or more modules
 * in reaction to changes in an observable object.
 * 
 * @see Observer
 * @see ComponentRegistry
 * @see ColoringLegendPanel
 * @see FanLensPanel
 * @see PropertyTablePanel
 * @see RadialLayout
 */
public final class PanelUpdateObserver implements Observer {
    public ComponentRegistry registry = null;
    
    
    /**
     * Creates an observer with the registry of components indicated.
     * 
     * @param registry to cache
     */
    public PanelUpdateObserver(final ComponentRegistry registry) {
        this.registry = registry;
        
    } // end of PanelUpdateObserver()
    
    
    /**
     * Performs the usual observer operation in reaction to observable objects.
     * 
     * @param o the observable object that originated the call
     * @param arg passed argument
     */
    public final void update(final Observable o, final Object arg) {
        // These lookups and casts run on every notification, even for codes that are ignored, and
        // they throw if the registry holds another type under these names.
        final FanLensPanel panel = (FanLensPanel) registry.getInstance("FANLENS_PANEL");
        final FanLensDisplay display = (FanLensDisplay) panel.getFanLensDisplay();
        final RadialLayout layout = (RadialLayout) display.getLayoutResult();
        
        // The argument's string form must parse as an int; a null argument throws
        // NullPointerException and non-numeric text throws NumberFormatException.
        switch (Integer.parseInt(arg.toString())) {
            case 0 :
                // Code 0 reloads the property table from the display's target.
                final PropertyTablePanel table = (PropertyTablePanel) registry.getInstance("PROPERTY_TABLE_PANEL");
                
                table.config(display.getTarget());
                break;
                
            case 6 :
                // Code 6 reloads the legend from the layout's current color property.
                final ColoringLegendPanel legend = (ColoringLegendPanel) registry.getInstance("COLORING_LEGEND_PANEL");
                
                legend.config(layout.colorProperty);
                break;

            default :
                // Nothing
        }

    } // end of update()


} // end of class PanelUpdateObserver
