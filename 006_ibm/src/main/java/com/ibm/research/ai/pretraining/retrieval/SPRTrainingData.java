/*
 * Reads JSON training instances, searches the passage index with each query, and writes each
 * instance back out with texts built from the top setSize passages. Searches run on five threads
 * that all print to one shared stream, so output order may differ from input order. Instances with
 * fewer than setSize hits are counted and dropped.
 */
package com.ibm.research.ai.pretraining.retrieval;

import com.ibm.bluej.util.common.FileUtil;
import com.ibm.bluej.util.common.Lang;
import com.ibm.bluej.util.common.PeriodicChecker;
import com.ibm.bluej.util.common.PropertyStruct;
import com.ibm.bluej.util.parallel.BlockingThreadedExecutor;
import com.ibm.sai.ie.model.JSONUtil;

import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicInteger;

public class SPRTrainingData
	{
	public static class Options extends PropertyStruct
		{private static final long serialVersionUID = 1L;
	
		public String		passageIndex;
		public String		inputInstances;
		public String		outputInstances;
		
		public int			setSize				= 5;
		}
	
	public static class Instance
		{
		public String			id;
		public String			query;
		public int				label;
		public double			score;
		public double[]			other_scores;
		public String[]			texts;
		
		/**
		 * results must hold at least topK entries. A query "a [SEP] b" with hit "p" gives the text
		 * "a * b [SEP] p".
		 */
		public void addTexts ( SimpleSearcher.Result[] results, int topK )
			{
			this.texts = new String[topK];
			for ( int i = 0; i < this.texts.length; i++ )
				this.texts[i] = query.replace ( " [SEP] ", " * " ) +
					" [SEP] " + results[i].content;
			}
		
		/**
		 * The search query keeps the query parts but drops their separators.
		 */
		public String normalizedQuery ()
			{
			return query.replace ( " [SEP] ", " " );
			}
		}

	public static void main ( String[] args ) throws Exception
		{
		Options opts = new Options();
		opts.fromCommandLine ( args );
		
		SimpleSearcher searcher =
			new SimpleSearcher ( opts.passageIndex );
		PeriodicChecker				report		= new PeriodicChecker ( 100 );
		BlockingThreadedExecutor	threads		= new BlockingThreadedExecutor ( 5 );
		
		PrintStream out = FileUtil.getFilePrintStream ( opts.outputInstances );
		AtomicInteger skipCount = new AtomicInteger ( 0 );
		for ( String line : FileUtil.getLines ( opts.inputInstances ) )
			{
			if ( report.isTime() )
				System.out.println ( "On instance "+ report.checkCount() );
			Instance inst = JSONUtil.fromJSON ( line, Instance.class );
			
			threads.execute ( () ->
				{
				try
					{
					SimpleSearcher.Result[] results = searcher.search (
						inst.normalizedQuery(), opts.setSize );
					// This check guarantees that addTexts has enough results.
					if ( results.length < opts.setSize )
						{
						skipCount.addAndGet ( 1 );
						return;
						}
					inst.addTexts ( results, opts.setSize );
					out.println ( JSONUtil.toJSON ( inst ) );
					}
				catch ( Exception e )
					{
					Lang.error ( e );
					}
				} );
			}
		// All tasks must finish before the stream is closed and the skip count is read.
		threads.awaitFinishing();
		out.close();
		System.out.println ( "Skipped "+ skipCount.get() +
			" instances for lack of results" );
		}
	}
