package com.ibm.research.fanlensbrowser;

/**
 * Holds a primary and a secondary value.
 * 
 * @see Visualizable
 */
public class ValueHolder extends ObservableBase implements Visualizable {
    /**
     * Both values start as null and are stored as given.
     */
    private Object primary = null;
    private Object secondary = null;
    

    /**
     * Creates a holder with no values.
     */
    public ValueHolder() {
        
    } // end of ValueHolder()
    
    
    /**
     * Sets the primary properties.
     * 
     * @param primary properties
     */
    public final void setPrimary(final Object primary) {
        // Neither setter notifies observers, even though the class extends ObservableBase.
        this.primary = primary;
        
    } // end of setPrimary()
    
    
    /**
     * Sets the secondary properties.
     * 
     * @param secondary properties
     */
    public final void setSecondary(final Object secondary) {
        this.secondary = secondary;
        
    } // end of setSecondary()
    
    
    /**
     * Returns the primary properties.
     * 
     * @return the primary properties
     */
    public final Object getPrimary() {
        return primary;
        
    } // end of getPrimary()
    
    
    /**
     * Returns the secondary properties.
     * 
     * @return the secondary properties
     */
    public final Object getSecondary() {
        return secondary;
        
    } // end of getSecondary()
    
} // end of class ValueHolder
