/*
 * A plain data holder that mirrors the SQuAD JSON nesting: titled articles hold paragraphs, each
 * with its context and questions, and each question holds its answers.
 */
package com.ibm.research.ai.pretraining;

/** The SQuAD (1.1 and 2.0) JSON format, read as a bean. */
public class SQuAD2Format {
	public Datum[] data;
	public String version;

	public static class Datum {
		public String title;
		public Paragraph[] paragraphs;
	}

	public static class Paragraph {
		public String context;
		public QAS[] qas;
	}

	public static class QAS {
		public String id;
		public String question;
		public Answer[] answers;
		public boolean is_impossible;
	}

	public static class Answer {
		public String text;
		/**
		 * A character offset of text within the enclosing paragraph's context.
		 */
		public int answer_start;
	}
}
