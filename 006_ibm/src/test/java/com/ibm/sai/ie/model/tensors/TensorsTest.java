/*
 * Tests three tensor steps on small hand-built inputs: turning a tokenized document into word,
 * capitalization and position rows, collapsing argument runs into placeholder indices, and cutting
 * sentences that two mention sets share.
 */
package com.ibm.sai.ie.model.tensors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.bluej.util.common.Span;
import com.ibm.sai.ie.model.Document;
import com.ibm.sai.ie.model.types.Token;
import com.ibm.sai.ie.parse.RegexTokenize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Word-index tensors with position embeddings and their placeholder and de-duplication rewrites. */
public class TensorsTest {
	/**
	 * The vocabulary is indexed by array order, so the=0 up to mat=4. With ten position rows, an
	 * entity's own token falls in bin 5.
	 */
	static TextEmbeddings embeddings() {
		Map<String, Integer> words = new HashMap<>();
		String[] vocab = { "the", "cat", "sat", "on", "mat", "EM-A", "EM-B" };
		for (int i = 0; i < vocab.length; i++)
			words.put(vocab[i], i);
		TextEmbeddings te = new TextEmbeddings(words);
		te.positionEmbeddingRows = 10;
		return te;
	}

	@Test
	public void matrixHasWordsCapitalizationAndPositionsRelativeToEachEntity() {
		TextEmbeddings te = embeddings();
		Document doc = new Document("The cat sat on Mat");
		new RegexTokenize().process(doc);
		List<Token> toks = doc.getAnnotations(Token.class);
		// Going by the asserts, words are lowercased and then looked up. Capitalized tokens get 1
		// and lowercase ones get 2. Positions are 5 plus the offset from each entity: cat is token
		// 1, so its row starts at 4, and Mat is token 4, so its row starts at 1.
		int[][] m = te.getMatrix(doc, toks, new Span(4, 7), new Span(15, 18));
		assertArrayEquals(new int[] { 0, 1, 2, 3, 4 }, m[0]);
		assertArrayEquals(new int[] { 1, 2, 2, 2, 1 }, m[1]);
		assertArrayEquals(new int[] { 4, 5, 6, 7, 8 }, m[2]);
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5 }, m[3]);
		// A span that starts inside a token yields no matrix.
		assertNull(te.getMatrix(doc, toks, new Span(5, 7)));
		te.capitalizationEmbeddings = false;
		// With capitalization off, only the words and their offsets from the single entity are
		// shown.
		String shown = new TextEmbeddingsDisplay(te).toString(te.getMatrix(doc, toks, new Span(4, 7)));
		assertEquals(" the cat sat on mat\n  -1   0   1  2   3", shown);
	}

	@Test
	public void placeholdersReplaceArgumentRuns() {
		// words: the cat cat sat on mat, arg 1 = "cat cat", arg 2 = "mat"; 10 bins, middle 5
		int[][] m = { { 0, 1, 1, 2, 3, 4 }, { 4, 5, 5, 6, 7, 8 }, { 0, 1, 2, 3, 4, 5 } };
		TensorMentionSet ms = new TensorMentionSet(m, new int[][] { { 0, 6 } }, new int[] { 0 });
		// Bin 5 marks the arguments in rows 1 and 2. The run cat cat collapses to index 5 and mat
		// becomes 6, so every row loses one column and the pool end drops from 6 to 5.
		ConvertToPlaceholders.placeholders(ms, 10, 5);
		assertArrayEquals(new int[] { 0, 5, 2, 3, 6 }, ms.wordIndicesMatrix[0]);
		assertArrayEquals(new int[] { 4, 5, 6, 7, 8 }, ms.wordIndicesMatrix[1]);
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5 }, ms.wordIndicesMatrix[2]);
		assertArrayEquals(new int[] { 0, 5 }, ms.poolPieces[0]);
	}

	@Test
	public void sharedSentencesAreRemovedFromBothSets() {
		TensorMentionSet a = new TensorMentionSet(new int[][] { { 1, 2, 3, 4 } }, new int[][] { { 0 }, { 0 } },
				new int[] { 0, 2 });
		TensorMentionSet b = new TensorMentionSet(new int[][] { { 3, 4, 5 } }, new int[][] { { 0 }, { 1 } },
				new int[] { 0, 2 });
		// Both sets share the sentence [3,4], so a keeps [1,2] and b keeps [5] with a single
		// sentence start.
		RemoveSharedSentences.removeSharedSentences(a, b);
		assertArrayEquals(new int[] { 1, 2 }, a.wordIndicesMatrix[0]);
		assertArrayEquals(new int[] { 5 }, b.wordIndicesMatrix[0]);
		assertArrayEquals(new int[] { 0 }, b.sentStarts);
		assertArrayEquals(new int[] { 1 }, b.poolPieces[0]);
	}
}
