/*
 * Maps a fraction to a colour on a dark-blue-to-dark-red scale by linear interpolation between
 * fixed control colours; fractions outside 0..1 clamp to the end colours.
 */
package com.ibm.research.fanlensbrowser.util;

import java.awt.Color;

public class ColorBar {
	// dark blue -> dark red
		private static final double[] controlPoints = { 0.0, 0.125, 0.375, 0.625, 0.875, 1.0 };
		/**
		 * Each row is the RGB colour at the matching entry of controlPoints, so both arrays must
		 * keep the same length.
		 */
		private static final int[][] controlColors = { {0, 0, 143},{0, 0, 255},{ 0, 255, 255 }, { 255, 255, 0 }, { 255, 0, 0 }, { 128, 0, 0 } };
        
	public static Color getInterpolatedColor(double frac) {
		final int length = controlPoints.length;
		int r, g, b;
		if (frac <= 0.0) {
			r = controlColors[0][0];
			g = controlColors[0][1];
			b = controlColors[0][2];
		} else if (frac >= 1.0) {
			r = controlColors[length - 1][0];
			g = controlColors[length - 1][1];
			b = controlColors[length - 1][2];
		} else {
			int i;
			// Stops at the first point not below frac; since frac > 0 and the first point is 0.0,
			// i is at least 1. Example: 0.25 stops at i=2, d=(0.25-0.125)/0.25=0.5, giving (0,
			// 127, 255) after truncation.
			for (i = 0; i < length; i++) {
				if (frac <= controlPoints[i]) {
					break;
				}
			}
			double d = (frac - controlPoints[i - 1]) / (controlPoints[i] - controlPoints[i - 1]);
			r = (int) (controlColors[i - 1][0] + d * (controlColors[i][0] - controlColors[i - 1][0]));
			g = (int) ((controlColors[i - 1][1] + d * (controlColors[i][1] - controlColors[i - 1][1])));
			b = (int) ((controlColors[i - 1][2] + d * (controlColors[i][2] - controlColors[i - 1][2])));
		}
		return new Color(r, g, b);
	}

}
