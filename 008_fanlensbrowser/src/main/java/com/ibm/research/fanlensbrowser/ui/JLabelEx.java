/*
 * JLabel with a constructor that sets foreground, background and opacity together; opacity is
 * needed for the background to paint.
 */
package com.ibm.research.fanlensbrowser.ui;

import java.awt.Color;

import javax.swing.JLabel;

public class JLabelEx extends JLabel {
	
	private static final long serialVersionUID = 1L;

	public JLabelEx(String text, Color fg, Color bg, boolean isOpaque) {
		super(text);
		setForeground(fg);
		setBackground(bg);
		setOpaque(isOpaque);
	}
	
	public JLabelEx(String text) {
		super(text);
	}
}
