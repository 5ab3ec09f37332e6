package com.ibm.sai.ie.model.tensors;

/**
 * The TMS is a raw storage unit for a batch of sentences, along with any pool bounds
 * we have. The primary word indices and position embedding vectors
 * are represented by {@link #wordIndicesMatrix}.
 */
public class TensorMentionSet {
	/**
	 * Row 0 holds word indices. Each later row holds one value per token, such as position bins,
	 * and must be as long as row 0.
	 */
	public int[][] wordIndicesMatrix;
	/** What are the bounds of each pool (relative to the sentence start, not absolute to doc)*/
	public int[][] poolPieces;
	/** Array of the starting offsets for each sentence*/
	public int[] sentStarts;
	
	/**
	 * The arrays are stored as given. The tensor helpers here mutate and replace them.
	 */
	public TensorMentionSet(int[][] wordIndicesMatrix, int[][] poolPieces, int[] sentStarts) {
		this.wordIndicesMatrix = wordIndicesMatrix;
		this.poolPieces = poolPieces;
		this.sentStarts = sentStarts;
	}
	
	/**
	 * Lists the relation types whose ground-truth entry is above 0, leaving a trailing ", " before
	 * the newline. relationTypes must be at least as long as groundTruth.
	 */
	static String gtStr(String[] relationTypes, int[] groundTruth) {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < groundTruth.length; i++) {
			if (groundTruth[i] > 0) buf.append(relationTypes[i]).append(", ");
		}
		buf.append('\n');
		return buf.toString();
	}
	
	
	/**
	 * A somewhat compact string dump, doesn't include rawcorpus stuff
	 * @param words The text strings for each word index
	 * @param maxPositionEmbeddings The number of position embeddings; the middle value marks arg tokens
	 * @param maxSentsToShow How many sentences max to show?
	 * @return A string dump
	 */
	public String toString(String[] words, int maxPositionEmbeddings, int maxSentsToShow) {
		StringBuilder buf = new StringBuilder();
		
		for (int si = 0; si < Math.min(sentStarts.length,maxSentsToShow); si++) {
			int sentStarti = sentStarts[si];
			int sentEndi = -1;
			if (si < sentStarts.length-1) sentEndi = sentStarts[si+1]; else sentEndi = wordIndicesMatrix[0].length;

			//   mark the start and end of each arg
			boolean prevWasArg = false;
			// Mark the pool piece boundaries with |||
			int[] pieces = poolPieces[si];
			// Pieces are matched in order, so they must be ascending sentence-relative offsets. A
			// piece that is skipped past blocks all later marks.
			int pieceNdx = 0;
			for (int wi = sentStarti; wi < sentEndi; wi++) {
				String pieceMark = "";
				if (pieceNdx < pieces.length && wi-sentStarti == pieces[pieceNdx]) {
					pieceMark = " |||";
					pieceNdx++;
				}
				String w = "UNK"; if (wordIndicesMatrix[0][wi] >= 0) w = words[wordIndicesMatrix[0][wi]];
				// Only rows 1 and 2 are checked for the middle bin.
				boolean isArg = (wordIndicesMatrix[1][wi] == maxPositionEmbeddings/2 || (wordIndicesMatrix.length > 2 && wordIndicesMatrix[2][wi] == maxPositionEmbeddings/2));
				// "<<<" opens an arg run and ">>>" closes it, with the pool mark placed beside
				// them.
				if (isArg != prevWasArg) {
					if (prevWasArg)
						buf.append(">>>"+pieceMark+" ");
					else
						buf.append(pieceMark+" <<<");
				} else {
					buf.append(pieceMark+" ");
				}
				prevWasArg = isArg;
				buf.append(w);						
			}
			// Closes an arg that runs to the end of the sentence.
			if (prevWasArg) buf.append(">>>");
			buf.append('\n');

		} // End of sentSegs loop
		
		return buf.toString();
	}
	
}
