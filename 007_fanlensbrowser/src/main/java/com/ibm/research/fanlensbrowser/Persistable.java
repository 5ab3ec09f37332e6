package com.ibm.research.fanlensbrowser;

import java.io.Serializable;

/**
 * Provides an interface for data heavy object capable of being serialized.
 * 
 * @see PropertyBag
 * @see Serializable
 */
public interface Persistable extends PropertyBag, Serializable {
    
} // end of interface Persistable
