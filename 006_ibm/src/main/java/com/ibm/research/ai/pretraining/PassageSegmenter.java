package com.ibm.research.ai.pretraining;

import com.ibm.bluej.util.common.PropertyStruct;
import com.ibm.sai.ie.model.Annotator;
import com.ibm.sai.ie.model.Document;
import com.ibm.sai.ie.model.types.Paragraph;
import com.ibm.sai.ie.model.types.Section;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Adds a Section for each passage. In document style the whole text is one passage; in
 * multiParagraph style consecutive Paragraphs are grouped until the passage is as close as it
 * gets to the target length.
 */
public class PassageSegmenter implements Annotator {
	private static final long serialVersionUID = 1L;
	public static final String SOURCE = PassageSegmenter.class.getSimpleName();

	public enum Style {
		document, multiParagraph
	}

	public static class Options extends PropertyStruct {
		private static final long serialVersionUID = 1L;
		public Style style = Style.multiParagraph;
		/** A passage is closed before it would hold more newlines than this. */
		public int maxNewlines = 4;
		/** A passage is closed before it would be longer than this (in characters). */
		public int maxPassageLength = 2000;
		/** Shorter paragraphs are left out. */
		public int minParagraphLength = 0;
		/** Shorter passages are dropped. */
		public int minPassageLength = 30;
		public int targetPassageLength = 400;
	}

	protected Options opts = new Options();

	@Override
	public void initialize(Properties config) {
		opts = new Options();
		opts.fromProperties(config);
	}

	protected void addPassage(Document doc, int start, int end) {
		if (end - start >= opts.minPassageLength)
			doc.addAnnotation(new Section(SOURCE, start, end));
	}

	@Override
	public void process(Document doc) {
		if (opts.style == Style.document) {
			int start = 0, end = doc.text.length();
			while (start < end && Character.isWhitespace(doc.text.charAt(start)))
				start++;
			while (end > start && Character.isWhitespace(doc.text.charAt(end - 1)))
				end--;
			addPassage(doc, start, end);
			return;
		}
		List<Paragraph> paras = new ArrayList<>();
		for (Paragraph p : doc.getAnnotations(Paragraph.class))
			if (p.length() >= opts.minParagraphLength)
				paras.add(p);
		int start = -1;
		for (int pi = 0; pi < paras.size(); pi++) {
			Paragraph p = paras.get(pi);
			if (start == -1)
				start = p.start;
			if (pi == paras.size() - 1) {
				addPassage(doc, start, p.end);
				break;
			}
			Paragraph next = paras.get(pi + 1);
			int len = p.end - start;
			int withNext = next.end - start;
			boolean tooBig = withNext > opts.maxPassageLength
					|| PassageIndex.countNewlines(doc.text.substring(start, next.end)) > opts.maxNewlines;
			// close here when the target is reached or adding the next paragraph lands further from it
			if (tooBig || len >= opts.targetPassageLength
					|| opts.targetPassageLength - len <= withNext - opts.targetPassageLength) {
				addPassage(doc, start, p.end);
				start = -1;
			}
		}
	}
}
