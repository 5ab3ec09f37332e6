package com.ibm.research.ai.pretraining.retrieval;

/** The HotpotQA passage corpus in Anserini's JSON form. */
public class HotpotQACorpus {
	/** One passage: id and contents. */
	public static class AnseriniDoc {
		public String id;
		public String contents;
	}
}
