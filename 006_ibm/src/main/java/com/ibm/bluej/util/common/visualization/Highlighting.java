/*
 * Adds and removes colored background highlights and underlines on Swing text components, keeping
 * one shared painter per color in static maps so later removal can match highlights by painter
 * identity.
 */
package com.ibm.bluej.util.common.visualization;

import com.ibm.bluej.util.common.Span;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

public class Highlighting {

	private static HashMap<Color, DefaultHighlighter.DefaultHighlightPainter> painters = new HashMap<>();
	private static HashMap<Color, UnderlineHighlighter.UnderlineHighlightPainter> underlines = new HashMap<>();
	
	public static void removeAllHighlights(JTextComponent text) {
		text.getHighlighter().removeAllHighlights();
	}

	
	/**
	 * Removes only highlights whose painter is the very object cached for c by highlight;
	 * underlines and highlights drawn by other painters stay.
	 */
	public static void removeAllHighlights(JTextComponent text, Color c) {
		DefaultHighlighter.DefaultHighlightPainter painter = painters.get(c);
		if (c == null) return;
		Highlighter high = text.getHighlighter();
		for (Highlighter.Highlight h : high.getHighlights()) {
			if (h.getPainter() == painter) high.removeHighlight(h);
		}
	}


	public static void highlightAll(JTextComponent text, Map<Span, Color> highlights) {
		for (Map.Entry<Span, Color> e : highlights.entrySet()) {
			Highlighting.highlight(text, e.getKey(), e.getValue());
		}
	}

	public static Object highlight(JTextComponent text, Span span, Color c) {
		Object highlight = null;
		DefaultHighlighter.DefaultHighlightPainter painter = null;
		// Lookup and insert are synchronized so concurrent callers for the same color share a
		// single painter.
		synchronized (painters) {
			painter = painters.get(c);
			if (painter == null) {
				painter = new DefaultHighlighter.DefaultHighlightPainter(c);
				painters.put(c, painter);
			}
		}

		// Offsets outside the document are printed to stderr, and null is returned instead of a
		// highlight tag.
		try {
			highlight = text.getHighlighter().addHighlight(span.start, span.end, painter);
		} catch (BadLocationException e) {
			System.err.println(e);
		}
		return highlight;
	}

	public static Object underline(JTextComponent text, Span span, Color c) {
		Object highlight = null;
		UnderlineHighlighter.UnderlineHighlightPainter painter = null;
		// Underline painters live in their own map, separate from background painters for the same
		// color.
		synchronized (underlines) {
			painter = underlines.get(c);
			if (painter == null) {
				painter = new UnderlineHighlighter.UnderlineHighlightPainter(c);
				underlines.put(c, painter);
			}
		}

		try {
			highlight = text.getHighlighter().addHighlight(span.start, span.end, painter);
		} catch (BadLocationException e) {
			System.err.println(e);
		}
		return highlight;
	}

}
