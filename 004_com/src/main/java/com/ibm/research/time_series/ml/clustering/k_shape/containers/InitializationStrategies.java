/*
 * Enumerates the initialization strategies that can be chosen: Random, PlusPlus and Zero.
 */
package com.ibm.research.time_series.ml.clustering.k_shape.containers;

public enum InitializationStrategies{
    Random,
    PlusPlus,
    Zero
}
