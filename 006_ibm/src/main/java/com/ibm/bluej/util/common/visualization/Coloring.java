/*
 * Turns colors into hex strings and maps a number onto a color by straight-line blending between
 * neighbours in one of several fixed color arrays, each ordered from one end of its spectrum to
 * the other.
 */
package com.ibm.bluej.util.common.visualization;

import java.awt.Color;

/**
 * Tools for color spectrums
 */
public class Coloring {
	/**
	 * Formats each channel as two uppercase hex digits and drops alpha, e.g. Color(255, 0, 16)
	 * gives "#FF0010".
	 */
	public static String toHexStr(Color c) {
		return String.format("#%02X%02X%02X", c.getRed(), c.getGreen(), c.getBlue());
	}
	
	public static final Color[] redToBlue = { new Color(0xB2182B), new Color(0xD6604D), new Color(0xF4A582), new Color(0xFDDBC7),
			new Color(0xF7F7F7), new Color(0xD1E5F0), new Color(0x92C5DE), new Color(0x4393C3), new Color(0x2166AC), };
	public static final Color[] blueToRed = { new Color(0x2166AC), new Color(0x4393C3), new Color(0x92C5DE), new Color(0xD1E5F0),
			new Color(0xF7F7F7), new Color(0xFDDBC7), new Color(0xF4A582), new Color(0xD6604D), new Color(0xB2182B), };
	public static final Color[] blueToPurple = { new Color(0xEDF8FB), new Color(0xBFD3E6), new Color(0x9EBCDA), new Color(0x8C96C6),
			new Color(0x8856A7), new Color(0x810F7C), };
	public static final Color[] yellowOrangeRed = { new Color(0xFEF0D9), new Color(0xFDD49E), new Color(0xFDBB84), new Color(0xFC8D59),
			new Color(0xE34A33), new Color(0xB30000), };
	public static final Color[] yellowGreenBlue = { new Color(0xFFFFCC), new Color(0xC7E9B4), new Color(0x7FCDBB), new Color(0x41B6C4),
			new Color(0x2C7FB8), new Color(0x253494), };
	public static final Color[] greenToWhite = { new Color(0x2ca25f), new Color(0x99d8c9), new Color(0xe5f5f9) };
	public static final Color[] greenToRed = { new Color(0x1A9641), new Color(0xA6D96A), new Color(0xFFFFBF), new Color(0xFDAE61),
			new Color(0xD7191C) };

	/**
	 * Interpolate a color along a linear spectrum
	 * 
	 * @param min
	 *            min of value range
	 * @param max
	 *            max of value range
	 * @param v
	 *            value to color
	 * @param colors
	 *            color spectrum, linear in order
	 * @return interpolated color
	 */
	public static Color interpolated(double min, double max, double v, Color[] colors) {
		// Out-of-range values are clamped, so anything below min gets the first color and anything
		// above max the last.
		if (v < min)
			v = min;
		if (v > max)
			v = max;
		// Scales v to a fractional index into colors; e.g. min 0, max 1, v 0.3 over five colors
		// gives 1.2, so nv is 1, l2h is 0.2 and each channel moves a fifth of the way from
		// colors[1] to colors[2].
		v = (v - min) / (max - min) * (colors.length - 1);
		final int nv = (int) v;
		final Color low = colors[nv];
		// At v equal to max, nv is the last index, and Math.min keeps high in bounds so the last
		// color comes back unchanged.
		final Color high = colors[Math.min(colors.length - 1, nv + 1)];
		final double l2h = v - nv;
		int red = (int) (low.getRed() + l2h * (high.getRed() - low.getRed()));
		int green = (int) (low.getGreen() + l2h * (high.getGreen() - low.getGreen()));
		int blue = (int) (low.getBlue() + l2h * (high.getBlue() - low.getBlue()));
		return new Color(red, green, blue);
	}
}
