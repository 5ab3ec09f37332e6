/*
 * Filters query files. It loads ids from the first column of the out-of-recall TSV, then copies
 * each queries[i] file to recallQueries[i], omitting every query whose id is in that set.
 */
package com.ibm.research.ai.pretraining.retrieval;

import com.ibm.bluej.util.common.FileUtil;
import com.ibm.bluej.util.common.PropertyStruct;
import com.ibm.sai.ie.formats.SimpleTsvIterable;
import com.ibm.sai.ie.model.JSONUtil;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

public class QuerySubset
	{
	public static class Options extends PropertyStruct
		{
		private static final long serialVersionUID = 1L;
		
		public String[]		queries;
		public String[]		recallQueries;
		public String		outOfRecall;
		}

	public static void run ( Options opts )
		{
		// Load bad IDs
		Set<String> outOfRecall = new HashSet<>();
		for ( String[] parts : new SimpleTsvIterable ( opts.outOfRecall ) )
			outOfRecall.add ( parts[0] );
		
		// The two arrays are paired by index, so recallQueries needs at least as many entries as
		// queries.
		for ( int i = 0; i < opts.queries.length; i++ )
			try ( PrintStream out =
				FileUtil.getFilePrintStream ( opts.recallQueries[i] )  )
				{
				for ( String line : FileUtil.getLines ( opts.queries[i] ) )
					{
					QueryDoc q = JSONUtil.fromJSON ( line, QueryDoc.class );
					if ( outOfRecall.contains ( q.id ) ) continue;
					// Each kept line is re-serialized, so JSON fields that QueryDoc does not
					// declare are dropped.
					out.println ( JSONUtil.toJSON ( q ) );
					}
				}
		}

	public static void main ( String[] args )
		{
		Options opts = new Options();
		opts.fromCommandLine ( args );
		run ( opts );
		}
	}
