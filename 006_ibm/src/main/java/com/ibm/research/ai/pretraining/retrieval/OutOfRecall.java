/*
 * Interactive inspection tool: for each tab-separated line of the answer file, it prints the first
 * field as a header. Every later field is run as a BM25 query against the index, the contents of
 * the top atK hits are printed, and a console line is awaited before moving on.
 */
package com.ibm.research.ai.pretraining.retrieval;

import com.ibm.bluej.util.common.FileUtil;
import com.ibm.bluej.util.common.Lang;
import com.ibm.bluej.util.common.PropertyStruct;

public class OutOfRecall
	{
	/** Command line options */
	public static class Options extends PropertyStruct
		{
		public String	answerFile;
		public String	indexDir;
		public int		atK			= 3;
		}

	public static void main ( String[] args ) throws Exception
		{
		Options opts = new Options();
		opts.fromCommandLine ( args );
		
		SimpleSearcher searcher = new SimpleSearcher ( opts.indexDir );
		// The BM25 parameters are k1 = 1.2 and b = 0.75.
		searcher.setBM25Similarity ( 1.2f, 0.75f );
		
		for ( String line : FileUtil.getLines ( opts.answerFile ) )
			{
			boolean isQid = true;
			// Only the first field of each line is treated as an id; all later fields are queries.
			for ( String text : line.split ( "\t" ) )
				{
				if ( isQid )
					{
					System.out.println ( "\n>>> "+ text );
					isQid = false;
					}
				else
					{
					SimpleSearcher.Result[] rs = searcher.search ( text, opts.atK );
					System.out.println ( "*************************************************" );
					System.out.println ( text );
					System.out.println ( "*************************************************" );
					for ( SimpleSearcher.Result r : rs )
						{
						System.out.println ( r.content );
						System.out.println ( "=================================================" );
						}
					// This blocks until a line is entered, pausing after each query's results.
					Lang.readln();
					}
				}
			}
		}
	}
