/*
 * Paints a vertical colour legend: thin horizontal bands that get darker from bottom to top,
 * numeric labels to their right, and a centred caption near the top. Labels run linearly from
 * start at the bottom to end at the top, and their count depends on the available height, so they
 * stay at least MIN_TEXT_SPACE pixels apart.
 */
package com.ibm.research.fanlensbrowser.ui;


import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JPanel;

public class JColorBar extends JPanel {
	private static final long serialVersionUID = -3208549042707068538L;

	private double start, end;
	private String caption = null;
	
	private Font defaultCaptionFont = new Font("Times New Roman", Font.BOLD, 24);
	
	private static final int LEFT_OFFSET = 50;
	private static final int TOP_OFFSET = 50, BOTTOM_OFFSET = 25;
	private static final int RIGHT_OFFSET = 50;

	private static final int COLOR_COUNT = 1000;
	private static final int MIN_TEXT_SPACE = 36;
	
	public JColorBar(String caption, double start, double end) {
		setRange(start, end);
		setCaption(caption);
	}
	
	public void paint(Graphics g) {
		
		super.paint(g);
		
		int scrWidth = getSize().width;
		int scrHeight = getSize().height;
		
		// The legend takes half the width between the margins, leaving the rest for labels; a
		// width of 400 gives (400-100)/2 = 150.
		int legendWidth = (scrWidth - LEFT_OFFSET - RIGHT_OFFSET) / 2;
		int legendHeight = Math.max(0, scrHeight - TOP_OFFSET - BOTTOM_OFFSET);
		
		double frac;
		double topPos = scrHeight - BOTTOM_OFFSET;
		
		// Each band fills the space from the previous top edge up to the new one, so the rounded
		// rectangles stack without gaps.
		for (int i = 1; i < COLOR_COUNT; i++) {
			frac = (double)i / (COLOR_COUNT - 1);
			
			float b = 1 - 0.75f * (float)frac;
			Color color = Color.getHSBColor(0.8f, 0.1f, b);
			g.setColor(color);
			
			double newTopPos = scrHeight - BOTTOM_OFFSET - frac * legendHeight;
			g.fillRect(LEFT_OFFSET, (int)(newTopPos + 0.5), legendWidth, (int)(topPos - newTopPos + 0.5));
			topPos = newTopPos;
		}

		int tickTop, tickLeft;
		// A legend 300 pixels high gives (int)(300/36.1)+1 = 9 ticks.
		int tickCount = getTickCount(legendHeight);
		g.setColor(Color.black);
		
		tickLeft = LEFT_OFFSET + legendWidth + 5;
		int textHeight = g.getFont().getSize();
		
		for (int i = 0; i < tickCount; i++) {
			frac = tickCount > 1 ? (double)i / (tickCount -1.0) : 0;
			// Adding half the font size puts the text baseline about level with the tick position.
			tickTop = (int)(scrHeight - BOTTOM_OFFSET - frac * legendHeight + 0.5) + textHeight/2;
			
			// frac 0 gives start at the bottom, frac 1 gives end at the top.
			double tickValue = start - (start - end) * frac;
			
			g.drawString(String.valueOf(tickValue), tickLeft, tickTop);
		}
		
		Font origFont = g.getFont();
		g.setFont(defaultCaptionFont);
		
		textHeight = g.getFont().getSize();
		// Baseline for the caption, measured from the top of the panel.
		tickTop = BOTTOM_OFFSET + textHeight/2;
		tickLeft = (scrWidth - g.getFontMetrics().stringWidth(caption))/2;
		
		g.drawString(caption, tickLeft, tickTop);
		g.setFont(origFont);
	}
	
	public void setRange(double start, double end) {
		this.start = start;
		this.end = end;
	}
	
	public void setCaption(String caption) {		
		this.caption = caption;
	}

	private int getTickCount(int height) {
		return (int)(height / (MIN_TEXT_SPACE + 0.1)) + 1;
	}
}
