package com.ibm.sai.ie.model.tensors;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Removes sentences whose word-index sequence appears in both mention sets.
 */
public class RemoveSharedSentences {

	/**
	 * Given two TensorMentionSet objects, remove any sentences that are tokenwise identical between the two.
	 * @param ms1 One of the mention sets
	 * @param ms2 Other mention set
	 */
	public static void removeSharedSentences(TensorMentionSet ms1, TensorMentionSet ms2) {
		// First, map set1 words to their sent num for quick lookup
		Map<String,Integer> words2sentNum = new HashMap<>();
		boolean[] del1 = new boolean[ms1.sentStarts.length];
		boolean[] del2 = new boolean[ms2.sentStarts.length];
		// If ms1 has duplicate sentences, the later index overwrites the earlier one, so only its
		// last copy gets marked.
		for (int si = 0; si < ms1.sentStarts.length; si++) {
			// The key uses only row 0. Sentences with the same words but different position rows
			// still count as shared.
			words2sentNum.put(toKey(ms1,si), si);
		}
		for (int si = 0; si < ms2.sentStarts.length; si++) {
			String k = toKey(ms2,si);
			Integer sndx1 = words2sentNum.get(k);	// Is the same sentence in both sets
			// Every duplicate in ms2 matches the same ms1 sentence, so all of those duplicates are
			// deleted.
			if (sndx1 != null) {
				del1[sndx1] = true;
				del2[si] = true;
			}
		}
		// Compaction happens only after all marking, because it shifts sentence numbers that the
		// map relies on.
		clearRemovedSentences(ms1,del1);
		clearRemovedSentences(ms2,del2);
	}
	
	/**
	 * Get the unique string representing a single sentence
	 * @param ms The mention set
	 * @param si The sent index
	 * @return The unique string
	 */
	static String toKey(TensorMentionSet ms, int si) {
		int start = ms.sentStarts[si];
		int end = si+1 < ms.sentStarts.length? ms.sentStarts[si+1] : ms.wordIndicesMatrix[0].length;
		return toKey(ms.wordIndicesMatrix[0], start, end);
	}
	
	/**
	 * Get the unique string representing a chunk of the word vector
	 * @param wordIndices A 1d array of word indices
	 * @param start Start offset in wordIndices
	 * @param end End offset in wordIndices
	 * @return The unique string
	 */
	static String toKey(int[] wordIndices, int start, int end) {
		StringBuilder buf = new StringBuilder();
		for (int i = start; i < end; i++) {
			// The comma after each index keeps [1,23] and [12,3] distinct. Every empty sentence
			// gives the same empty key.
			buf.append(wordIndices[i] + ",");
		}
		return buf.toString();
	}
		
	/**
	 * Delete all sentences for which delete is true
	 * @param ms The mention set to fix
	 * @param delete The sentences (by sentence num) to delete
	 */
	static void clearRemovedSentences(TensorMentionSet ms, boolean[] delete) {
		// Sentences only move left (wndx <= wstart), and System.arraycopy copes with overlap
		// inside one array.
		int wndx = 0;	// The working word index
		int sndx = 0;
		for (int si = 0; si < ms.sentStarts.length; si++) {
			if (!delete[si]) {
				int wstart = ms.sentStarts[si];
				// sndx <= si, so sentStarts[si+1] has not been overwritten yet.
				int wend = si+1 < ms.sentStarts.length? ms.sentStarts[si+1] : ms.wordIndicesMatrix[0].length;
				for (int w = 0; w < ms.wordIndicesMatrix.length; w++) {
					System.arraycopy(ms.wordIndicesMatrix[w], wstart, ms.wordIndicesMatrix[w], wndx, wend-wstart);
				}
				ms.sentStarts[sndx] = wndx;
				// Pool bounds are relative to the sentence start, so moving a sentence leaves them
				// valid.
				ms.poolPieces[sndx] = ms.poolPieces[si];
				wndx += (wend-wstart);
				sndx++;
			}
		} // End of sentseg loop
		// Trim down the arrays to the new length
		if (sndx < ms.sentStarts.length) {
			ms.sentStarts = Arrays.copyOf(ms.sentStarts, sndx);
			ms.poolPieces = Arrays.copyOf(ms.poolPieces, sndx);
			for (int w = 0; w < ms.wordIndicesMatrix.length; w++) {
				ms.wordIndicesMatrix[w] = Arrays.copyOf(ms.wordIndicesMatrix[w], wndx);
			}
		}
	}

}
