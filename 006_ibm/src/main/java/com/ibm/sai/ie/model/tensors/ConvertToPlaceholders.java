package com.ibm.sai.ie.model.tensors;

import java.util.Arrays;

/**
 * Rewrites a mention set in place so each run of tokens in one structural arg becomes a single
 * placeholder token, and rebuilds the position rows relative to those placeholders.
 */
public class ConvertToPlaceholders {

	/**
	 * Update the given mention set so that instead of having the arguments actually represented 
	 * in the data, each run of tokens of a positional argument is replaced by a single <em>placeholder</em> symbol
	 * (such as <code>EM-A</code>). Then an additional vector of <em>token position embeddings relative to the
	 * placeholder</em> is computed, specific to each argument.
	 * 
	 * @param ms The {@link TensorMentionSet} to modify. This arg is modified "in place"
	 * @param maxPositionEmbeddings The max number of position embeddings bins, relative to each arg in turn. The same
	 * number of embeddings before and after the structural arg. Words beyond this distance are set to this max distance.
	 * @param minPlaceholder The vocab ndx of the minimum placeholder, such as <code>EM-A</code>
	 */
	public static void placeholders(TensorMentionSet ms, int maxPositionEmbeddings, int minPlaceholder) {
		// This must run first because it reads the original position rows, which
		// createPositionIndices later overwrites. The positions array it returns is then compacted
		// in place alongside the words.
		int[] positions = getArgPositions(ms.wordIndicesMatrix, maxPositionEmbeddings);
		// Now replace all the words for the args with placeholders (but keep the index), 
		// and build a new wordIndices matrix		
		int len = replaceWithPlaceholders(ms.wordIndicesMatrix[0], ms.poolPieces, ms.sentStarts, positions, minPlaceholder);
		// Final task is to replace position embeddings with something relative to the structural args
		createPositionIndices(ms.wordIndicesMatrix, positions, ms.sentStarts, len, maxPositionEmbeddings);
	}
	
	/**
	 * Compute a vector of offsets for each token in the document that says whether the token is 
	 * part of a structural arg, and which structural arg it is
	 * @param wordIndicesMatrix A matrix of word indices and embeddings; the first row is the word indices
	 * @param maxPositionEmbeddings The max number of position embeddings bins, relative to each arg in turn. 
	 * @return A vector of integers with one value per token in the document. Values of 0 mean the token is not
	 * in a structural arg, a value of n means that the token is in the structural arg of row n
	 */
	static int[] getArgPositions(int[][] wordIndicesMatrix, int maxPositionEmbeddings) {
		//   mark any words that are in structural args with >0 offsets
		int[] positions = new int[wordIndicesMatrix[0].length];							
		// Row 0 holds word indices, so only rows 1 and up are read as arg rows. A token counts as
		// inside arg n when row n holds the middle bin. With 80 bins that value is 40.
		for (int i = 0; i < positions.length; i++) {
			// If a token sits in several args, the highest row number wins, because later rows
			// overwrite earlier ones.
			for (int argNum = 1; argNum < wordIndicesMatrix.length; argNum++) {
				if (wordIndicesMatrix[argNum][i] == maxPositionEmbeddings/2)
					positions[i] = argNum;
			}
		}
		return positions;
	}
	
	/**
	 * Replace all of the words from POSITIONAL ARGS in the given sent segments with special
	 * placeholder words that match words from the arg type name, such as <code>EM-A</code>
	 * @param wordIndices From a {@link TensorMentionSet#wordIndicesMatrix}, the word indices part
	 * @param poolPieces From a {@link TensorMentionSet#poolPieces}
	 * @param sentStarts From a {@link TensorMentionSet#sentStarts}
	 * @param positions {@link #getArgPositions(int[][], int)}
	 * @param minPlaceholder The first index for placeholder tokens. Given a structual arg number, placeholder 
	 * will be minPlaceholder + that number - 1
	 * @return The new length of the wordIndices vec
	 */
	static int replaceWithPlaceholders(int[] wordIndices, int[][] poolPieces, int[] sentStarts, int[] positions, int minPlaceholder) {
		// Now replace all the words for args with the matching placeholder token (probably a string like
		// 'EM-A') NOTE: we don't just skip over words in the sent seg: if any word occurs BETWEEN args
		// (not part of any args) we want these to end up in the first spot.
		// And at the same time, if a sent seg loses words we need to adjust poolPieces accordingly.
		// AND, as soon as we start changing words, we need to start changing sentStarts too.
		int wpos = 0;
		// The array is compacted in place. Each input token writes at most one output, so wpos
		// never passes wi and never overwrites an unread entry.
		for (int si = 0; si < sentStarts.length; si++) {
			int ostart = sentStarts[si];
			int oend = si+1 < sentStarts.length? sentStarts[si+1] : wordIndices.length;
			// sentStarts[si] is read into ostart before this write. sentStarts[si+1] is still the
			// old value when oend is read.
			sentStarts[si] = wpos;
			// This goes down once per dropped token. A 3-token arg run gives -2.
			int posCorrect = 0;	// Subtracted from the second poolPieces entry
			int prevArg = -1;
			for (int wi = ostart; wi <oend; wi++) {
				// Only adjacent tokens of the same arg collapse. Arg 1 directly followed by arg 2
				// gives two placeholders, and the same arg in two separate runs also gives two.
				// prevArg resets for each sentence.
				if (positions[wi] != 0) {     
					//   when we hit words that are part of an arg, 
					// copy over a placeholder for the ndx, and keep its arg number
					if (positions[wi] == prevArg) {
						posCorrect--;
					} else {
						// For example, with minPlaceholder 100, arg 2 becomes token 101.
						wordIndices[wpos] = minPlaceholder + positions[wi] - 1;
						positions[wpos] = positions[wi];
						wpos++;
					}
				} else {
					wordIndices[wpos] = wordIndices[wi];
					positions[wpos] = positions[wi];
					wpos++;
				}
				// This still reads the input slot. When wpos equals wi the write above stored the
				// same value, so the read is unchanged.
				prevArg = positions[wi];
			} // End of word pos loop
			poolPieces[si][1] += posCorrect;			
		} // End of sentseg with loop
		// Entries from this length on in wordIndices and positions are stale. Callers must pass it
		// on as len.
		return wpos;
	}
	

	/**
	 * Compute position embeddings for each token relative to the argument, and place them in indicesMatrix.
	 * Also truncates indicesMatrix to len;
	 * @param wordIndicesMatrix The matrix of embeddings values. Modified "in place"
	 * @param positions {@link #getArgPositions(int[][], int)}; argument membership vector
	 * @param sentStarts The start offsets of each sentence
	 * @param len The new "shorter" length (used by {@link #replaceWithPlaceholders(int[], int[][], int[], int[], int)} upstream)
	 * @param maxPositionEmbeddings Number of position embeddings
	 */
	static void createPositionIndices(int[][] wordIndicesMatrix, int[] positions, int[] sentStarts, int len, int maxPositionEmbeddings) {
		// Final task is to replace position embeddings with something relative to the structual args
		for (int si = 0; si < sentStarts.length; si++) {
			// These are the compacted offsets, so the last sentence ends at len, not at the old
			// array length.
			int ostart = sentStarts[si];
			int oend = si+1 < sentStarts.length? sentStarts[si+1] : len;
			for (int argNum = 1; argNum < wordIndicesMatrix.length; argNum++) {
				// The first token in the sentence that carries argNum is the anchor, normally its
				// single placeholder, which gets the middle bin.
				int whereIsArg = -1;
				for (int pi = ostart; pi < oend; pi++) {
					if (positions[pi] == argNum) {
						whereIsArg = pi;
						break;
					}
				}
				// Every sentence must contain every arg row's placeholder, otherwise this throws.
				if (whereIsArg == -1) throw new Error("NO ARG!");
				for (int pi = ostart; pi < oend; pi++) {
					// With 80 bins and the anchor at 5, token 2 gets 37 and token 50 gets 85,
					// which is clamped to 79.
					int posNdx = (pi - whereIsArg) + maxPositionEmbeddings/2;   
					// posNdx == maxPositionEmbeddings/2: means it's part of the arg
					if (posNdx < 0) posNdx = 0;   // Clamp to min/max values
					if(posNdx >= maxPositionEmbeddings) posNdx = maxPositionEmbeddings-1;
					wordIndicesMatrix[argNum][pi] = posNdx;
				}
			} // End of argNum loop
		}
		// Truncation comes last because the loops above index the old-length rows. Each row is
		// replaced by a new array.
		for (int i = 0; i < wordIndicesMatrix.length; i++) {
			wordIndicesMatrix[i] = Arrays.copyOf(wordIndicesMatrix[i], len);
		}
	}


}
