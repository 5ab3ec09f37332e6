/*
 * Colour constants for implementers; FILL_HIGHLIGHT is the pale yellow (255, 255, 200).
 */
package com.ibm.research.fanlensbrowser;

import java.awt.Color;

/**
 * Colours of outlines and fills.
 */
public interface Theme {
	Color LIGHT_GRAY = Color.lightGray;
	Color DARK_GRAY = Color.darkGray;
	Color WHITE = Color.white;
	Color FILL_HIGHLIGHT = new Color(255, 255, 200);
}
