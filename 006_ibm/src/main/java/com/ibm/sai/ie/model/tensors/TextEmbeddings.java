package com.ibm.sai.ie.model.tensors;

import com.ibm.bluej.util.common.Lang;
import com.ibm.bluej.util.common.Span;
import com.ibm.sai.ie.model.Document;
import com.ibm.sai.ie.model.TextNormalize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TextEmbeddings implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * With 80 rows the middle row 40 marks entity tokens, and bins range over 0..79.
	 */
	public int positionEmbeddingRows = 80;
	public boolean capitalizationEmbeddings = true;

	public Map<String,Integer> wordNdx;
	/**
	 * The single-argument constructor keeps this lowercase default.
	 */
	public TextNormalize.Normer[] normalize = new TextNormalize.Normer[] { TextNormalize.Normer.lowercase};
	
	public TextEmbeddings(Map<String,Integer> wordNdx, TextNormalize.Normer[] normalize) {
		this.wordNdx = wordNdx;
		this.normalize = normalize;
	}
	
	public TextEmbeddings(Map<String,Integer> wordNdx) {
		this.wordNdx = wordNdx;
	}
	
	
	/** 
	 * Get the word indices that match the given strings in the given embedding set, if the
	 * string matches. -1 for missing
	 * @param tokStrs The token strings to search for; they are normalized before lookup
	 * @return A vector of word indices (like <code>[ 42 34 66 ]</code>)
	 */
	public int[] getWordIndices(List<String> tokStrs) {
		int[] indices = new int[tokStrs.size()];
		for (int i = 0; i < tokStrs.size(); i++) {
			// Tokens not in wordNdx after normalizing get -1.
			indices[i] = Lang.NVL(wordNdx.get(TextNormalize.normalize(tokStrs.get(i),normalize)),-1);
		}
		return indices;
	}
	
	/**
	 * The ordinals are the stored values (na 0, upper 1, lower 2), so reordering changes the data.
	 */
	public enum Capitalization {
		na, upper, lower;
	}
	
	public int[] capitalizationIndices(List<String> tokStrs) {
		int[] caps = new int[tokStrs.size()];
		for (int i = 0; i < tokStrs.size(); i++) {
			String tok = tokStrs.get(i);
			// Only the first character counts. An empty token string makes charAt throw.
			if (Character.isUpperCase(tok.charAt(0))) {
				caps[i] = Capitalization.upper.ordinal();
			} else if (Character.isLowerCase(tok.charAt(0))) {
				caps[i] = Capitalization.lower.ordinal();
			} else {
				caps[i] = Capitalization.na.ordinal();
			}
		}
		return caps;
	}

	/**
	 * Convert tpos to a row
	 * @param estart Start of entity, token position
	 * @param eend End of entity, token position 
	 * @param tpos Desired token pos
	 * @return The embedding row, clamped to the available rows
	 */
	protected int toEmbeddingRow(int estart, int eend, int tpos) {
		// Return positionEmbeddingRows / 2 when tpos would lie under
		// the entity itself
		if(estart <= tpos && tpos < eend) {
			// The span end is exclusive. Every entity token gets the middle row.
			return positionEmbeddingRows / 2;
		} else if(tpos < estart) {
			// With 80 rows and the entity at [5,8), token 2 gets 37, and far-away tokens clamp to
			// 0.
			return Math.max(0, positionEmbeddingRows / 2 - (estart - tpos));
		} else if(tpos >= eend) {
			// Distance is counted from the last entity token. Token 8 gets 41, and token 100
			// clamps to 79.
			return Math.min(positionEmbeddingRows - 1, positionEmbeddingRows / 2 + (tpos - (eend - 1)));
		} else {
			// This is unreachable, because the three branches cover every tpos.
			throw new Error();
		}
	}

	/**
	 * Construct a vector of embedding row offsets. Embedding rows are chosen
	 * so that as you vary the token position, you get to rows that are
	 * successively higher / lower than the middle row.
	 * 
	 * @param s The entity span, in token positions
	 * @param len The number of tokens
	 * @return The embedding row for each token position
	 */
	public int[] positionEmbeddings(Span s, int len) {
		int[] pos = new int[len];
		for (int i = 0; i < pos.length; i++) {
			pos[i] = toEmbeddingRow(s.start,s.end,i);
		}
		return pos;
	}

	
	/**
	 * Get the token-wise embedding indices for a given document, set of tokens, and entity spans. 
	 * The entity spans are given in char ndx "units" but converted to token indices.
	 * @param doc Document text
	 * @param tokSpans All tokens
	 * @param entitySpans Desired entity spans that must also be tokens
	 * @return The matrix, or null if an entity boundary does not match a token boundary
	 */
	public int[][] getMatrix(Document doc, List<? extends Span> tokSpans, Span... entitySpans) {
		// Convert the token strings to simple strings
		List<String> tokStrs = new ArrayList<>();
		for (Span s: tokSpans) {
			tokStrs.add(s.substring(doc.text));
		}
		// Convert the character-level entity span start and ends to token spans
		List<Span> entTokSpans = Span.toSegmentSpans(Arrays.asList(entitySpans), tokSpans);
		// If we have any nulls we got a non-token entity boundary, which screws up the matching 
		// we're doing (e.g. if a token starts the sentence but the entity is "egal", which is 
		// not a token, the entity fail to match the token at start of seg)
		for (Span s: entTokSpans) {
			// One misaligned entity abandons the whole matrix.
			if (s == null) return null;
		}
		Span[] entityTokSpans = entTokSpans.toArray(new Span[entTokSpans.size()]);
		
		return getMatrix(tokStrs, entityTokSpans);
	}
			
	/**
	 * Construct a total matrix from a series of tokens and a series of entity spans, and a wordIndexLookup
	 * table. 
	 * @param tokStrs The token strings
	 * @param tokenSpans The entity spans, in token positions
	 * @return The matrix: word indices, optional capitalization, then one position row per span
	 */
	public int[][] getMatrix(List<String> tokStrs, Span... tokenSpans) {
		// Layout is row 0 words, then row 1 capitalization if enabled, then one position row per
		// span in argument order. Each row has one entry per token.
		int[][] emb = new int[1 + (capitalizationEmbeddings?1:0)+tokenSpans.length][];
		int endx = 0;
		emb[endx++] = getWordIndices(tokStrs);
		if (capitalizationEmbeddings) emb[endx++] = capitalizationIndices(tokStrs);
		for (Span tokenSpan: tokenSpans) emb[endx++] = positionEmbeddings(tokenSpan, tokStrs.size());
		return emb;
	}

	
}
