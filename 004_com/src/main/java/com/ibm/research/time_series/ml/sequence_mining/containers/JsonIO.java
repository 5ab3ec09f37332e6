/*
 * Contract for writing an object's JSON form into a caller-supplied Jackson generator, alongside
 * Java serialization.
 */
package com.ibm.research.time_series.ml.sequence_mining.containers;

import java.io.IOException;
import java.io.Serializable;

import org.codehaus.jackson.JsonGenerator;

public interface JsonIO extends Serializable {
	public void writeJson(JsonGenerator jsonGen) throws IOException;
}
