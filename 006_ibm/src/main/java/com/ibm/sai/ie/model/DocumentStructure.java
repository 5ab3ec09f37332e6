package com.ibm.sai.ie.model;

import java.io.Serializable;

/** Some DocumentStructure annotation classes can be used extract out a specific 
 * structural element such as sentence. */
public interface DocumentStructure extends Serializable {};
