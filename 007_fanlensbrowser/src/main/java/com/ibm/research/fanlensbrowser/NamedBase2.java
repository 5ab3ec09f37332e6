package com.ibm.research.fanlensbrowser;

/**
 * Default implementation for a Object with a String-based name. Overrides
 * to provide specificity.
 * 
 * @see BaseLabel
 */
public abstract class NamedBase2 extends BaseLabel {
    /**
     * Creates an unnamed instance.
     */
    public NamedBase2() {
        
    } // end of NamedBase2()
    
    
    /**
     * Creates an instance with the name specified.
     * 
     * @param name used to initialize the object
     */
    public NamedBase2(String name) {
        // The name goes to BaseLabel; the no-argument constructor leaves naming to BaseLabel's own
        // no-argument constructor.
        super(name);
        
    } // end of NamedBase2()
    
} // end of class NamedBase2
