package com.ibm.research.fanlensbrowser;

import java.util.Observable;

/**
 * Observable base of the canvas.
 */
public class ObservableMap extends Observable {
}
