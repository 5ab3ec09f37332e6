package com.ibm.watson.pm.timeseries;

import java.io.Serializable;

/**
 * Opaque handle of a series in a series provider. Its toString() names the series, and model
 * repositories key their models by it.
 */
public interface ITSDescriptor extends Serializable {
}
