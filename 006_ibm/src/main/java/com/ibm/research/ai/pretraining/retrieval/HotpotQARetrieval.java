/*
 * Reads a JSON array of question records, skips those whose answer is "yes" or "no", and writes
 * one JSON line per remaining question listing its context passages. Each passage is flagged as
 * answer-bearing when the space-padded normalized answer occurs inside the space-padded normalized
 * passage text. Counts of skipped, kept and covered questions are printed at the end. When a
 * corpus path is given, the passage ids gathered from all questions are compared with the ids in
 * that corpus, one JSON document per line, and the sizes of both set differences are printed.
 */
package com.ibm.research.ai.pretraining.retrieval;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Sets;
import com.ibm.bluej.util.common.FileUtil;
import com.ibm.bluej.util.common.Lang;
import com.ibm.bluej.util.common.PropertyStruct;
import com.ibm.bluej.util.io.LineCorpus;
import com.ibm.sai.ie.model.JSONUtil;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HotpotQARetrieval
	{

	/** Command line options */
	public static class Options extends PropertyStruct
		{
		private static final long serialVersionUID = 1L;

		public String	in;
		public String	out;
		public String	corpus;
		}
	
	public static void main ( String[] args ) throws Exception
		{
		Options opts = new Options();
		opts.fromCommandLine ( args );
		
		ObjectMapper objectMapper = new ObjectMapper();
		// The whole input is read into memory as one tree, and its root is iterated as an array of
		// question objects.
		JsonNode rootNode =
			objectMapper.readTree ( FileUtil.readFileAsString ( opts.in ) );
		
		int ynCount = 0;
		int shortAnswer = 0;
		int inRecall = 0;
		Set<String> passageIds = new HashSet<>();
		// The try-with-resources closes the output before the summary is printed.
		try ( PrintStream out = FileUtil.getFilePrintStream ( opts.out ) )
			{
			for ( JsonNode qaInst : rootNode )
				{
				// Read the QA info
				String question = qaInst.get ( "question" ).asText();
				String answer = qaInst.get ( "answer" ).asText();
				
				// Skip yes/no questions
				if ( answer.equalsIgnoreCase ( "yes" ) ||
					answer.equalsIgnoreCase ( "no" ) )
					{
					ynCount++;
					continue;
					}
				
				shortAnswer++;
				
				// Check each passage
				String normAnswer = " "+
					AnswerChecker.normalize ( answer )+ " ";
				String qid = qaInst.get ( "_id" ).asText();
				List<RetrievalResult.Passage> passages = new ArrayList<>();
				boolean hasRecall = false;
				for ( JsonNode passage : qaInst.get ( "context" ) )
					{
					// Element 0 of each context entry is taken as the passage id and element 1 as
					// its array of sentences.
					String pid = passage.get ( 0 ).asText();
					// The set gathers ids across all questions, so an id shared by several
					// questions counts once in the corpus comparison.
					passageIds.add ( pid );
					List<String> sentences = new ArrayList<>();
					for ( JsonNode sent : passage.get ( 1 ) )
						sentences.add ( sent.asText() );
					String text = Lang.stringList ( sentences, "\n" );
					String normText = " "+
						AnswerChecker.normalize ( text )+ " ";
					RetrievalResult.Passage p =
						new RetrievalResult.Passage();
					p.id = pid;
					p.answer_bearing = normText.contains ( normAnswer );
					if ( p.answer_bearing ) hasRecall = true;
					passages.add ( p );
					}
				// inRecall counts questions with at least one answer-bearing passage, not
				// passages.
				if ( hasRecall ) inRecall++;
				RetrievalResult r = new RetrievalResult();
				r.qid = qid;
				r.question = question;
				r.answer = answer;
				// The feature names and values of each passage are left null.
				r.passages =
					passages.toArray (
						new RetrievalResult.Passage[passages.size()] );
					
				// Write the result
				out.println ( JSONUtil.toJSON ( r ) );
				}
			}
		System.out.println (
			"Skipped "+ ynCount+
			" yes/no questions. "+ shortAnswer+
			" normal questions with "+ inRecall+
			" having an answer-bearing passage." );
		
		// Check corpus overlap
		if ( opts.corpus != null )
			{
			Set<String> corpusPassageIds = new HashSet<>();
			for ( String line : new LineCorpus ( opts.corpus ) )
				{
				// Only the id of each corpus document is kept.
				HotpotQACorpus.AnseriniDoc ad =
					JSONUtil.fromJSON ( line, HotpotQACorpus.AnseriniDoc.class );
				corpusPassageIds.add ( ad.id );
				}
			// Both differences are computed over the full sets, so the corpus ids must all fit in
			// memory.
			System.out.println (
				"In question set but not corpus = "+
					Sets.difference ( passageIds, corpusPassageIds ).size() );
			System.out.println (
				"In corpus but not question set = "+
					Sets.difference ( corpusPassageIds, passageIds ).size() );
			}
		}
	}
