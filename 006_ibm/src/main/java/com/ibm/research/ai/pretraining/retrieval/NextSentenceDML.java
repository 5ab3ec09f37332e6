/*
 * Cuts documents into passages of roughly a target character length and writes them in groups, one
 * group per document, followed by a blank line, into ".txt.gz" files under the output path. main
 * reads serialized documents line by line from every file under the corpus path and hands each to
 * a five-thread executor. There it is segmented into paragraphs and sentences, and toPassages
 * splits each paragraph into non-overlapping, sentence-aligned spans. Only documents that yield at
 * least two passages reach the shared Writer, which caps how many passages the current file
 * receives.
 */
package com.ibm.research.ai.pretraining.retrieval;

import com.ibm.bluej.util.common.FileUtil;
import com.ibm.bluej.util.common.PeriodicChecker;
import com.ibm.bluej.util.common.PropertyStruct;
import com.ibm.bluej.util.io.MultiFileWriter;
import com.ibm.bluej.util.parallel.BlockingThreadedExecutor;
import com.ibm.sai.ie.model.Annotator;
import com.ibm.sai.ie.model.Document;
import com.ibm.sai.ie.model.DocumentSerialize;
import com.ibm.sai.ie.model.Pipeline;
import com.ibm.sai.ie.model.ResettingAnnotator;
import com.ibm.sai.ie.model.types.Paragraph;
import com.ibm.sai.ie.model.types.Sentence;
import com.ibm.sai.ie.parse.OpenNLPSentence;
import com.ibm.sai.ie.parse.RegexParagraph;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class NextSentenceDML
	{
	public static class Options extends PropertyStruct
		{private static final long serialVersionUID = 1L;
	
		public String corpus;
		public String out;
		
		/**
		 * minLength is a character count applied to both paragraphs and passages, and targetLength
		 * is the desired passage length in characters.
		 */
		public int		minLength		= 30;
		public int		targetLength	= 300;
		}
	
	/**
	 * A passage is dropped when it is shorter than minLength or equal to the one just added; only
	 * consecutive duplicates are suppressed.
	 */
	static void mayAddPassage ( List<String> passages, String ptext, int minLength )
		{
		if ( ptext.length() < minLength ) return;
		if ( passages.isEmpty() || !passages.get ( passages.size() - 1 ).equals ( ptext ) )
			passages.add ( ptext );
		}
	
	static List<String> toPassages ( Document doc, Options opts )
		{
		List<String> passages = new ArrayList<>();
		for ( Paragraph p : doc.getAnnotations ( Paragraph.class ) )
			{
			if ( p.length() < opts.minLength ) continue;
			List<Sentence> sents = doc.getAnnotations ( Sentence.class, p );
			for ( int nextSentNdx = 0; nextSentNdx < sents.size(); )
				{
				int nextStart = sents.get ( nextSentNdx ).start;

				// The rest of the paragraph becomes one final passage when only one sentence is
				// left or when the remainder is under 1.7 times the target. With a target of 300,
				// a remainder of 500 characters stays whole (under 510), while 600 is split
				// further.
				if ( nextSentNdx + 1 == sents.size() ||
					(p.end - nextStart) <
						1.7 * opts.targetLength )
					{
					String ptext = doc.text.substring ( nextStart, p.end )
						.replaceAll ( "\\s+", " " );
					mayAddPassage ( passages, ptext, opts.minLength );
					break;
					}
				
				int endSentNdx;
				// Extends the span one sentence at a time while the next sentence's end lies
				// closer to nextStart plus targetLength than the current end does. It stops at the
				// first end that is not beaten by the next one. With relative ends of 120, 280 and
				// 410 and a target of 300, the distances are 180, 20 and 110, so the span ends at
				// 280.
				for ( endSentNdx = nextSentNdx;
					endSentNdx +1 < sents.size() &&
						Math.abs ( sents.get ( endSentNdx ).end - nextStart -
							opts.targetLength ) >
						Math.abs ( sents.get ( endSentNdx +1 ).end - nextStart -
							opts.targetLength );
					endSentNdx++ )
						;
				String ptext = doc.text
					.substring ( nextStart, sents.get ( endSentNdx ).end )
					.replaceAll ( "\\s+", " " );
				mayAddPassage ( passages, ptext, opts.minLength );
				// The next passage starts at the sentence after the chosen end, so passages never
				// overlap.
				nextSentNdx = endSentNdx +1;
				}
			}
		return passages;
		}
	
	public static class Writer extends MultiFileWriter <PrintStream,List<String>>
		{
		Options		opts;
		public Writer ( Options opts )
			{
			super ( new File ( opts.out ), 200_000, false );
			this.opts = opts;
			}
		@Override
		protected String getExt() { return ".txt.gz"; }
		@Override
		protected void write ( PrintStream stream, List<String> passages ) throws IOException
			{
			// A group that would overflow the file is truncated. With itemsPerFile 200000,
			// itemsInFile 199999 and five passages, 5 + 199998 exceeds the cap, so only 200000 −
			// 199999 + 1 = 2 passages are kept.
			if ( passages.size() + (itemsInFile - 1) > itemsPerFile )
				passages = passages.subList ( 0, itemsPerFile - itemsInFile + 1 );
			// Fewer than two passages after truncation raises an exception, for example when
			// itemsInFile has already reached itemsPerFile and only one passage is left.
			if ( passages.size() < 2 ) throw new IllegalStateException();
			for ( String passage : passages )
				stream.println ( passage );
			// The blank line marks the end of one document's group.
			stream.println ();
			// The counter is raised by size minus two here, so a two-passage group leaves it
			// unchanged in this method.
			itemsInFile = itemsInFile + passages.size() - 2;
			}
		@Override
		protected PrintStream getStream ( File f ) throws IOException
			{
			return FileUtil.getFilePrintStream ( f.getAbsolutePath() );
			}
		}
	
	public static void main ( String[] args )
		{
		Options opts = new Options();
		opts.fromCommandLine ( args );
		
		Annotator segmenter =
			new Pipeline (
				new ResettingAnnotator(),
				new RegexParagraph(),
				new OpenNLPSentence() );
		// The pipeline is initialized once and then shared by all worker threads.
		segmenter.initialize ( new Properties() );
		try ( Writer writer = new Writer ( opts ) )
			{
			BlockingThreadedExecutor threads = new BlockingThreadedExecutor ( 5 );
			PeriodicChecker report = new PeriodicChecker ( 600 );
			for ( File f : new FileUtil.FileIterable ( new File ( opts.corpus ) ) )
				for ( String line : FileUtil.getLines ( f.getAbsolutePath() ) )
					{
					if ( report.isTime() )
						System.out.println (
							"On document "+ report.checkCount() );
					// Each task captures its own line, while the segmenter, opts and writer are
					// shared by all tasks.
					threads.execute ( () ->
						{
						Document doc = DocumentSerialize.fromString ( line );
						segmenter.process ( doc );
						List<String> passages = toPassages ( doc, opts );
						// This filter matches Writer's requirement of at least two passages per
						// group.
						if ( passages.size() >= 2 ) writer.write ( passages );
						} );
					}
			// All tasks must finish before the try-with-resources closes the writer.
			threads.awaitFinishing();
			}
		}
	}
