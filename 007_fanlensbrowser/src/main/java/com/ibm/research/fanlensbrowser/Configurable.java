/*
 * Contract for components that rebuild their state from one untyped object.
 */
package com.ibm.research.fanlensbrowser;

public interface Configurable {

    public abstract void config(Object obj);
    
}
