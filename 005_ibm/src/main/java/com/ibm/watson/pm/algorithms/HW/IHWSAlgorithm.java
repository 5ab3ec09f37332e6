package com.ibm.watson.pm.algorithms.HW;

import com.ibm.watson.pm.algorithms.IRegularOnlineAlgorithm;

/**
 * Marks the Holt-Winters seasonal algorithms.
 */
public interface IHWSAlgorithm extends IRegularOnlineAlgorithm {
}
