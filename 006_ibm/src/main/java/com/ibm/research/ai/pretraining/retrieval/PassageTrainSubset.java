/*
 * Selects passages from a collection and writes them to a subset. A passage is kept when it
 * contains at least one rare answer or when its id is among the top BM25 hits of the given query
 * files. Rare answers come from a TSV of answer and count, keeping those whose count is at most
 * maxAnswerBearing. Passages are checked on three worker threads that share one writer, atomic
 * counters and a synchronized per-answer tally. Totals and the 20 most frequent matched answers
 * are printed last.
 */
package com.ibm.research.ai.pretraining.retrieval;

import com.ibm.bluej.util.common.Distribution;
import com.ibm.bluej.util.common.FileUtil;
import com.ibm.bluej.util.common.MutableDouble;
import com.ibm.bluej.util.common.PeriodicChecker;
import com.ibm.bluej.util.common.PropertyStruct;
import com.ibm.bluej.util.common.SparseVectors;
import com.ibm.bluej.util.parallel.BlockingThreadedExecutor;
import com.ibm.sai.ie.formats.SimpleTsvIterable;
import com.ibm.sai.ie.model.JSONUtil;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class PassageTrainSubset
	{
	public static class Options extends PropertyStruct
		{
		private static final long serialVersionUID = 1L;
		
		public String		passages;
		public String		passageSubset;
		public String[]		queries;
		public String		inRecall;
	
		/**
		 * A value of 0 turns off BM25 inclusion, and then the query files are never read.
		 */
		public int			topKBM25			= 0;
		public int			maxAnswerBearing	= 5;
		}

	public static void run ( Options opts )
		{
		// Get any top K as passage IDs from questions
		Set<Long> bm25passageIds = new HashSet<>();
		if ( opts.topKBM25 > 0 )
			{
			for ( String queryFile : opts.queries )
				for ( String line : FileUtil.getLines ( queryFile ) )
					{
					QueryDoc qd = JSONUtil.fromJSON ( line, QueryDoc.class );
					// Math.min handles queries with fewer than K ids; with K = 3 and two ids, both
					// are taken. The ids must parse as longs.
					for ( int i = 0; i < Math.min (
						qd.bm25pids.length, opts.topKBM25 ); i++ )
						bm25passageIds.add ( Long.parseLong ( qd.bm25pids[i] ) );
					}
			System.out.println ( bm25passageIds.size() + " passages from BM25" );
			}
		
		// Load rare answers
		Distribution answerFreq = new Distribution ( 1, 100, 20 );
		Set<String> rareAnswers = new HashSet<>();
		int sumCount = 0;
		for ( String[] parts : new SimpleTsvIterable ( opts.inRecall ) )
			{
			int count = Integer.parseInt ( parts[1] );
			answerFreq.add ( count );
			// With the default of 5, an answer seen 5 times is kept and one seen 6 times is
			// dropped; sumCount adds up only the kept counts.
			if ( count <= opts.maxAnswerBearing )
				{
				rareAnswers.add ( parts[0] );
				sumCount += count;
				}
			}
		System.out.println ( "Found "+ rareAnswers.size()+
			" answers, total passage count is "+ sumCount );
		System.out.println ( "Answer frequencies:"+
			"\n"+ answerFreq.toString() );
		
		// Check all passages for answer-bearing status
		AnswerChecker checker = new AnswerChecker ( rareAnswers );
		PeriodicChecker				report		= new PeriodicChecker ( 100 );
		BlockingThreadedExecutor	threads		= new BlockingThreadedExecutor ( 3 );
		AtomicLong					total		= new AtomicLong ( 0 );
		AtomicLong					subset		= new AtomicLong ( 0 );
		AtomicLong					bm25subset	= new AtomicLong ( 0 );
		Map<String,MutableDouble> answerCount = new HashMap<> ();
		try ( AnseriniDoc.Writer writer =
				new AnseriniDoc.Writer ( new File ( opts.passageSubset ) ) )
			{
			for ( File f :
				new FileUtil.FileIterable ( new File ( opts.passages ) ) )
				for ( String line : FileUtil.getLines ( f.getAbsolutePath() ) )
					{
					if ( report.isTime() )
						System.out.println ( "On passage "+ report.checkCount() );
					// total is counted on the reading thread before the task is queued, so it
					// includes every line whether or not the passage is kept.
					total.addAndGet ( 1 );
					threads.execute ( () ->
						{
						AnseriniDoc d = JSONUtil.fromJSON ( line, AnseriniDoc.class );
						// Passage ids must be numeric, because they are compared as longs against
						// the BM25 set.
						Long id = Long.parseLong ( d.id );
						Set<String> answers = checker.bearsAnswersForQIDs ( d.contents );
						// A passage is dropped only when it is neither a BM25 hit nor contains any
						// rare answer.
						if ( !bm25passageIds.contains ( id ) && answers.isEmpty() )
							return;
						writer.write ( d );
						subset.addAndGet ( 1 );
						if ( bm25passageIds.contains ( id ) )
							bm25subset.addAndGet ( 1 );
						// answerCount is a plain HashMap updated from several threads, so every
						// update happens under its lock.
						synchronized ( answerCount )
							{
							for ( String answer : answers )
								SparseVectors.increase ( answerCount, answer, 1 );
							}
						});
					}
			// Waiting here ensures every write is done before the writer closes and the counters
			// are printed.
			threads.awaitFinishing();
			}
		System.out.println ( "Subset is "+ subset.get() +
			" with "+ bm25subset.get() +" from search results, out of "+ total.get() +
			" total passages" );
		SparseVectors.trimToTopN ( answerCount, 20 );
		System.out.println ( SparseVectors.toString ( answerCount ) );
		}

	public static void main ( String[] args )
		{
		Options opts = new Options();
		opts.fromCommandLine ( args );
		run ( opts );
		}
	}
