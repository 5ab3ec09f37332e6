package com.ibm.research.ai.pretraining.explore;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ibm.bluej.util.common.Pair;
import com.ibm.bluej.util.common.Span;

import java.util.ArrayList;
import java.util.List;

/**
 * A cloze instance: a query with a blanked answer span, and a passage from another place that
 * contains the answer text.
 */
public class Instance {
	public String id;
	public String query;
	public String queryDocId;
	public String passage;
	public String passageDocId;
	public String answerText;
	/** The answer's span in query. */
	public Span blank;
	public double score;
	public boolean isImpossible;

	/** The spans of passage where the blanked text occurs, compared after normalizing both. */
	@JsonIgnore
	public List<Span> getPassageSpans() {
		Pair<String, int[]> q = normalizeWithOffsetCorrect(blank.substring(query));
		Pair<String, int[]> p = normalizeWithOffsetCorrect(passage);
		return getPassageSpans(q.first, p.first, p.second);
	}

	/**
	 * The original spans of each occurrence of normBlank in normText; both are normalized (with a
	 * space at each end) and normToOrig maps normText's indices to the original text.
	 */
	protected List<Span> getPassageSpans(String normBlank, String normText, int[] normToOrig) {
		List<Span> spans = new ArrayList<>();
		if (normBlank.trim().isEmpty())
			return spans;
		int from = 0, ndx;
		while ((ndx = normText.indexOf(normBlank, from)) != -1) {
			// leave out the spaces at both ends of the match
			int first = ndx + 1, last = ndx + normBlank.length() - 2;
			spans.add(new Span(normToOrig[first], normToOrig[last] + 1));
			from = ndx + normBlank.length() - 1;
		}
		return spans;
	}

	/** TablePretrain's normalization, which the subclasses call by this name. */
	protected static Pair<String, int[]> normalizeWithOffsetCorrect(String input) {
		return TablePretrain.normalizeWithOffsetCorrect(input);
	}

	/**
	 * Widens blank by whole words of the query, left and right, while the widened text still
	 * occurs in text (after normalizing), so the blank covers all the query shares with it there.
	 */
	public void extendSpan(String text) {
		String normText = normalizeWithOffsetCorrect(text).first;
		while (true) {
			Span wider = null;
			int end = blank.end;
			while (end < query.length() && !Character.isLetterOrDigit(query.charAt(end)))
				end++;
			if (end < query.length()) {
				while (end < query.length() && Character.isLetterOrDigit(query.charAt(end)))
					end++;
				wider = new Span(blank.start, end);
			}
			if (wider == null || !normText.contains(normalizeWithOffsetCorrect(wider.substring(query)).first)) {
				int start = blank.start;
				while (start > 0 && !Character.isLetterOrDigit(query.charAt(start - 1)))
					start--;
				wider = null;
				if (start > 0) {
					while (start > 0 && Character.isLetterOrDigit(query.charAt(start - 1)))
						start--;
					wider = new Span(start, blank.end);
				}
				if (wider == null || !normText.contains(normalizeWithOffsetCorrect(wider.substring(query)).first))
					return;
			}
			blank = wider;
		}
	}
}
