/*
 * Renders the integer matrices that TextEmbeddings builds as aligned, readable text. The
 * constructor turns the word-to-index map into an array so each index finds its string. toString
 * then walks token columns: row zero becomes the word (OOV if negative), row one becomes U/L/N
 * when capitalization rows are on, and every later row becomes an offset from the middle position
 * row.
 */
package com.ibm.sai.ie.model.tensors;

import com.ibm.bluej.util.common.HashMapUtil;
import com.ibm.bluej.util.common.Lang;

import java.io.Serializable;

public class TextEmbeddingsDisplay implements Serializable {

	private static final long serialVersionUID = 1L;
	public String[] words;
	public TextEmbeddings te;
		
	public TextEmbeddingsDisplay(TextEmbeddings te) {
		this.te = te;
		words = HashMapUtil.indexToArray(te.wordNdx, String.class);
	}

	
	/**
	 * A convenient display format for the wordMatrix
	 * @param wordMatrix Target array
	 * @return One line per row of the matrix, with the columns aligned
	 */
	public String toString(int[][] wordMatrix) {
		String[] parts = new String[wordMatrix.length];
		StringBuilder[] buf = new StringBuilder[wordMatrix.length];
		for (int i = 0; i < buf.length; i++) buf[i] = new StringBuilder();
		for (int i = 0; i < wordMatrix[0].length; i++) {
				int ndx = wordMatrix[0][i];
				int partNum = 0;
				parts[partNum++] = (ndx < 0 ? "OOV" : words[ndx]);
				if (te.capitalizationEmbeddings) {
					String capCode = "N";
					if (wordMatrix[1][i] == TextEmbeddings.Capitalization.upper.ordinal())
						capCode = "U";					
					else if (wordMatrix[1][i] == TextEmbeddings.Capitalization.lower.ordinal())
						capCode = "L";
					parts[partNum++] = capCode;
				}
				// With 80 position rows, a value of 40 prints 0 (inside the entity) and 37 prints
				// -3.
				for ( ; partNum < wordMatrix.length; partNum++)
					parts[partNum] = String.valueOf(wordMatrix[partNum][i] - te.positionEmbeddingRows/2);
				// Every cell in this column is left-padded to the widest cell, so the rows stay
				// aligned.
				int maxLen = 0;
				for (int pi = 0; pi < parts.length; pi++) maxLen = Math.max(maxLen,parts[pi].length());
				for (int pi = 0; pi < parts.length; pi++) {
					if (!parts[pi].isEmpty()) buf[pi].append(' ');
					buf[pi].append(Lang.LPAD(parts[pi], maxLen));
				}					
		}
		// The rows are joined with newlines, so each matrix row prints as one line.
		for (int pi = 1; pi < parts.length; pi++) buf[0].append("\n"+buf[pi].toString());
		return buf[0].toString();
	}

}
