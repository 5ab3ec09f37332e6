/*
 * Holds one question record for JSON lines; unknown JSON properties are ignored when reading.
 */
package com.ibm.research.ai.pretraining.retrieval;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A question with its answers and passage retrieval information.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class QueryDoc
	{
	public String		id;
	public String		contents;
	public String[]		answers;
	
	public String[]		relevant_pids;
	public float[]		relevant_scores;
	public String[]		pids;
	public String[]		retrieved_pids;
	public float[]		retrieved_scores;
	public String[]		relevant_docids;
	public String[]		bm25pids;
	public float[]		bm25scores;
	
	
	/**
	 * Only the id, text and answers are set, with the numeric id stored as its decimal string; all
	 * retrieval arrays stay null.
	 */
	public QueryDoc ( long id, String text, String[] answers )
		{
		this.id = String.valueOf ( id );
		this.contents = text;
		this.answers = answers;
		}
	/**
	 * Jackson needs this no-argument constructor to deserialize records.
	 */
	public QueryDoc () {}
	}
