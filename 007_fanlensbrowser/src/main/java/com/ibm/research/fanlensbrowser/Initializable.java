/*
 * Contract for objects that perform a setup step through initialize.
 */
package com.ibm.research.fanlensbrowser;

public interface Initializable {

    public abstract void initialize();
}
