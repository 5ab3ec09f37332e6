/*
 * Converts SQuAD-style JSON files into JSON-lines query files, writing each question as a QueryDoc
 * with its normalized answer texts. The question number keeps counting across input files, so ids
 * are unique over the whole run.
 */
package com.ibm.research.ai.pretraining.retrieval;

import com.ibm.bluej.util.common.FileUtil;
import com.ibm.bluej.util.common.PropertyStruct;
import com.ibm.research.ai.pretraining.SQuAD2Format;
import com.ibm.sai.ie.model.JSONUtil;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

public class SQuAD2jsonl
	{
	public static class Options extends PropertyStruct
		{
		private static final long serialVersionUID = 1L;

		public String[]		in;
		public String[]		out;
		}

	public static void main ( String[] args )
		{
		Options opts = new Options();
		opts.fromCommandLine ( args );
		
		// Input and output files are paired by index.
		if ( opts.in == null || opts.out == null || opts.in.length != opts.out.length )
			throw new IllegalArgumentException ( "Supply --in and --out" );

		long qnum = 0;
		for ( int fi = 0; fi < opts.in.length; fi++ )
			{
			PrintStream out = FileUtil.getFilePrintStream ( opts.out[fi] );
			SQuAD2Format sf = JSONUtil.fromJSON (
				FileUtil.readFileAsString ( opts.in[fi] ), SQuAD2Format.class );
			for ( SQuAD2Format.Datum d : sf.data )
				for ( SQuAD2Format.Paragraph p : d.paragraphs )
					for ( SQuAD2Format.QAS q : p.qas )
						{
						// The set removes answers that become equal after normalization and does
						// not keep their order; a question with no answers gets an empty array.
						Set<String> answers = new HashSet<>();
						for ( int ai = 0; ai < q.answers.length; ai++ )
							answers.add (
								AnswerChecker.normalize ( q.answers[ai].text ) );
						// The post-increment makes the first id 0.
						QueryDoc ad = new QueryDoc ( qnum++, q.question,
							answers.toArray ( new String[answers.size()] ) );
						String json = JSONUtil.toJSON ( ad );
						out.println ( json );
						}
			out.close();
			}
		}
	}
