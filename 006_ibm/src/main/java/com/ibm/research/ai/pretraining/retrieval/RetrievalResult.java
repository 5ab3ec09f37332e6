/*
 * JSON record of a question and its passages, each with an answer-bearing flag and optional
 * features.
 */
package com.ibm.research.ai.pretraining.retrieval;

public class RetrievalResult
	{
	public String				qid;
	public String				question;
	public String				answer;
	public Passage[]			passages;

	public static class Passage
		{
		public String				id;
		public boolean				answer_bearing;
		public String[]				feature_names;
		public float[]				feature_values;
		}
	}
