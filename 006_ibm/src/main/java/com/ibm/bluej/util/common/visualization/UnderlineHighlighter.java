/*
 * Supplies a Swing highlight painter that draws a line under highlighted text instead of filling
 * its background. As a LayeredHighlighter.LayerPainter, its drawing happens in paintLayer, which
 * is called per view, so a highlight spanning several lines is underlined on each.
 */
package com.ibm.bluej.util.common.visualization;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.View;

/** Highlighting by a line under the text. */
public class UnderlineHighlighter {
	/** Paints a line of the given color under the highlighted text. */
	public static class UnderlineHighlightPainter extends LayeredHighlighter.LayerPainter {
		protected final Color color;

		public UnderlineHighlightPainter(Color color) {
			this.color = color;
		}

		@Override
		public void paint(Graphics g, int p0, int p1, Shape bounds, JTextComponent c) {
			// Painting is done per view in paintLayer.
		}

		@Override
		public Shape paintLayer(Graphics g, int p0, int p1, Shape viewBounds, JTextComponent c, View view) {
			// A null color falls back to the component's selection color.
			g.setColor(color == null ? c.getSelectionColor() : color);
			Rectangle r;
			try {
				// The Forward and Backward biases give just the p0 to p1 extent inside this view;
				// a shape that is not a Rectangle is reduced to its bounds.
				Shape shape = view.modelToView(p0, Position.Bias.Forward, p1, Position.Bias.Backward, viewBounds);
				r = shape instanceof Rectangle ? (Rectangle) shape : shape.getBounds();
			} catch (BadLocationException e) {
				// Positions the view cannot map draw nothing and report no painted area.
				return null;
			}
			// The two lines fill the last two pixel rows of the text box, for example rows 24 and
			// 25 when r.y is 10 and r.height is 16.
			int y = r.y + r.height - 2;
			g.drawLine(r.x, y, r.x + r.width, y);
			g.drawLine(r.x, y + 1, r.x + r.width, y + 1);
			return r;
		}
	}
}
