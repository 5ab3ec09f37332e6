/*
 * Applies the given normalizations in the order listed; with none, the text comes back unchanged.
 */
package com.ibm.sai.ie.model;

/** Text normalizations applied in sequence. */
public class TextNormalize {
	public enum Normer {
		lowercase, whitespaceToSingle, asciiApprox, nonWordToSpace
	}

	public static String normalize(String text, Normer... normers) {
		for (Normer n : normers) {
			switch (n) {
			case lowercase:
				text = text.toLowerCase();
				break;
			case whitespaceToSingle:
				text = text.replaceAll("\\s+", " ");
				break;
			case asciiApprox:
				text = AsciiApproximation.approximate(text);
				break;
			case nonWordToSpace:
				// Each such character is replaced on its own, so "a, b" becomes "a  b";
				// whitespaceToSingle must come later to merge the spaces.
				text = text.replaceAll("[^\\p{L}\\p{N}_]", " ");
				break;
			}
		}
		return text;
	}
}
