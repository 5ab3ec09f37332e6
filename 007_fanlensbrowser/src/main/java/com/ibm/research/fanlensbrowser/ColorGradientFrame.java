package com.ibm.research.fanlensbrowser;

import java.awt.Color;

/**
 * The colour ramp shared by the sectors and the colouring legend.
 */
public class ColorGradientFrame {

	public static Color gradientColor(float h, float s, float b) {
		return Color.getHSBColor(h, s, b);
	}

	public static Color interpolate(float h, float s, float b) {
		return Color.getHSBColor(h, s, b);
	}
}
