package com.ibm.research.fanlensbrowser;

/**
 * Provides functionality useful for lens operations provided as an alternative
 * to abstract base classes.
 * 
 * @see Drawable
 * @see LensModel
 */
public final class LensUtil {
    /**
     * Clears and invalidates the drawable, then repaints its root.
     * 
     * @param drawable to update
     */
    public static void updateLens(final Drawable drawable) {
        // updateLens and reloadLens run the same clear, invalidate and repaint steps in the same
        // order.
        drawable.clear();
        drawable.invalidate();
        drawable.getRoot().repaint();
        
    } // end of updateLens()


    /**
     * Stamps the lens event and records it in the root's event log.
     * 
     * @param lens the source of the event
     * @param event the current lens event
     */
    public static void recordEvent(final Drawable lens, final LensEvent event) {
        // The event passed in is modified, so reusing one event object overwrites its earlier
        // timestamp and source.
        event.timestamp = System.currentTimeMillis();
        event.source = lens;
        lens.getRoot().eventLog.record(event);

    } // end of recordEvent()


    /**
     * Redraws the lens controlled by the Drawable.
     * 
     * @param drawable to use
     */
    public static void repaintLens(final Drawable drawable) {
        // Unlike updateLens and reloadLens, this only redraws and does not clear or invalidate.
        drawable.getRoot().repaint();
        
    } // end of repaintLens()
    
    
    /**
     * Refreshes the lens model and redraws the lens controlled
     * by the Drawable.
     * 
     * @param drawable to use
     */
    public static void reloadLens(final Drawable drawable) {
        drawable.clear();
        drawable.invalidate();
        drawable.getRoot().repaint();
        
    } // end of reloadLens()
    
    
    /**
     * Remove sort (or ordering).
     * 
     * @param drawable already sorted
     */
    public static void resetSort(final Drawable drawable) {
        ((Controller) drawable).sortBy(null);
        
    } // end of resetSort()
    
} // end of class LensUtil
