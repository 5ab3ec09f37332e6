package com.ibm.research.fanlensbrowser;

/**
 * Visualization component to a Lens Model
 */
public interface LensView extends Drawable {
    
} // end of interface LensView
