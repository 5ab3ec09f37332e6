/*
 * Splits the document text into Sentence annotations. process skips a leading byte-order mark,
 * then splitByPattern cuts at each match of the main delimiter pattern. Any piece longer than the
 * maximum length is cut again by splitByLength at the backup delimiter or, failing that, at fixed
 * length. addSentenceAnnotation trims leading and trailing whitespace, control characters and long
 * repeated-character runs, then drops pieces that are too short or match the ignorable pattern.
 */
package com.ibm.research.trl.jsa;

import com.ibm.lal.Sentence;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.uima.analysis_engine.ResultSpecification;
import org.apache.uima.analysis_engine.annotator.AnnotatorConfigurationException;
import org.apache.uima.analysis_engine.annotator.AnnotatorContext;
import org.apache.uima.analysis_engine.annotator.AnnotatorContextException;
import org.apache.uima.analysis_engine.annotator.AnnotatorInitializationException;
import org.apache.uima.analysis_engine.annotator.AnnotatorProcessException;
import org.apache.uima.analysis_engine.annotator.JTextAnnotator_ImplBase;
import org.apache.uima.jcas.JCas;

public class SentenceAnnotator extends JTextAnnotator_ImplBase {

	private Pattern delimiterPattern = null;
	private Pattern backupDelimiterPattern = null;
	/**
	 * Maximum characters per sentence before it is split again; overwritten from
	 * MaximumSentenceLength in initialize.
	 */
	private int maxSentenceLength = 511;
	private int minSentenceLength = 1;
	private Pattern ignorableSentencePattern = null;
	private Pattern leadingSpaceAndControlChars = null;
	private Pattern trailingSpaceAndControlChars = null;
	private int verbose = 0;

	public void initialize(AnnotatorContext aContext)
	throws AnnotatorInitializationException,
	AnnotatorConfigurationException {
		super.initialize(aContext);
		try {
			String patternString = (String) aContext.getConfigParameterValue("SentenceDelimiterPattern");
			delimiterPattern = Pattern.compile(patternString);
			String backupPatternString = (String) aContext.getConfigParameterValue("BackupSentenceDelimiterPattern");
			backupDelimiterPattern = Pattern.compile(backupPatternString);
			maxSentenceLength = (Integer) aContext.getConfigParameterValue("MaximumSentenceLength");
			String ignorableSentencePatternString = (String) aContext.getConfigParameterValue("IgnorableSentencePattern");
			ignorableSentencePattern = Pattern.compile(ignorableSentencePatternString);
			minSentenceLength = (Integer) aContext.getConfigParameterValue("MinimumSentenceLength");
			// Each trim pattern takes either a run of control or space characters or one character
			// repeated at least 11 times, anchored at the start or the end, but not both kinds in
			// one pass.
			leadingSpaceAndControlChars = Pattern.compile("\\A(?:[\\p{Cntrl}\\p{Space}]+|(?:(.)\\1{10,}))");
			trailingSpaceAndControlChars = Pattern.compile("(?:(?:[\\p{Cntrl}\\p{Space}]+)|(?:(.)\\1{10,}))\\z");
			Integer _verbose = (Integer)aContext.getConfigParameterValue("Verbose");
			if (_verbose != null) {
				verbose = _verbose.intValue();
			}
		} catch (AnnotatorContextException e) {
			throw new AnnotatorInitializationException(e);
		}
	}

	public void process(JCas aJCas, ResultSpecification aResultSpec)
	throws AnnotatorProcessException {
		String text = aJCas.getDocumentText();
		if (text != null && text.length() > 0) {
			if (isBOM(text.charAt(0))) {
				if (verbose > 0)
					System.err.println("BOM skipped");
				// Splitting starts at index 1, so the mark is never inside a sentence.
				splitByPattern(aJCas, 1, aJCas.getDocumentText().length());
			}
			else {
				splitByPattern(aJCas, 0, aJCas.getDocumentText().length());
			}
		}
	}

	private boolean isBOM(char c) {
		if (c == 0xFEFF) {
			return true;
		}
		return false;
	}

	private void splitByPattern(JCas aJCas, int start, int end) throws AnnotatorProcessException {
		String text = aJCas.getDocumentText();
		Matcher matcher = delimiterPattern.matcher(text);
		int pos = start;
		// Each segment runs from the previous delimiter's end through this match's end, so a
		// delimiter stays in the sentence it closes; text after the last match forms a final
		// segment.
		while(matcher.find(pos)) {
			if (isTooLong(matcher.end()-pos)) {
				splitByLength(aJCas, pos, matcher.end());
			}
			else {
				addSentenceAnnotation(aJCas, pos, matcher.end());
			}
			pos = matcher.end();	
		}	
		if (isTooLong(end-pos)) {
			splitByLength(aJCas, pos, end);
		}
		else if (pos < end) {
			addSentenceAnnotation(aJCas, pos, end);
		}
	}

	private boolean isTooLong(int length) {
		if (length > maxSentenceLength) {
			return true;
		}
		return false;
	}

	private void splitByLength(JCas aJCas, int start, int end) throws AnnotatorProcessException {
		String text = aJCas.getDocumentText();
		Matcher matcher = backupDelimiterPattern.matcher(text);
		int pos = start;
		// Each pass takes the longest prefix ending at a backup delimiter that fits the maximum;
		// when none fits, it cuts a hard block of maxSentenceLength characters. With max 511, 1200
		// chars from 0 and no backup match give [0,511), [511,1022) and [1022,1200).
		while(pos < end) {
			int matchedEnd = findLastBackupPatternPosition(matcher, pos, end);
			if (matchedEnd != pos) {
				addSentenceAnnotation(aJCas, pos, matchedEnd);
				pos = matchedEnd;
			}
			else {
				if (pos+maxSentenceLength < end) {
					addSentenceAnnotation(aJCas, pos, pos+maxSentenceLength);
				}
				else {
					addSentenceAnnotation(aJCas, pos, end);
				}
				pos += maxSentenceLength;
			}
		}	
	}

	/**
	 * Returns the end of the furthest backup match reachable from start within the maximum length,
	 * end if matching reaches end, or start if there is no match or the first one is already too
	 * long; e.g. from 0 with max 511 and matches ending at 200, 450 and 700, it returns 450.
	 */
	private int findLastBackupPatternPosition(Matcher matcher, int start, int end) throws AnnotatorProcessException {
		int pos = start;
		int matchedEnd = start;
		while(matcher.find(pos) && pos < end) {
			matchedEnd = matcher.end();
			if (isTooLong(matchedEnd-start)) {
				break;
			}
			pos = matchedEnd;
		}
		if (pos >= end) {
			return end;
		}
		return pos;
	}

	private void addSentenceAnnotation(JCas aJCas, int start, int end) throws AnnotatorProcessException {
		// The trailing trim works on the range already trimmed at the front; e.g. "  abc\n" at
		// [10,16) becomes [12,15).
		start = trimLeadingWhitespace(aJCas, start, end);
		end = trimTrailingWhitespace(aJCas, start, end);
		if (isIgnorableSentence(aJCas, start, end)) {
			if (verbose > 0)
				System.err.println(new StringBuffer("Ignored sentence[").append(start).append(",").append(end).append("]").toString());
			return;
		}

		Sentence annotation = new Sentence(aJCas);
		annotation.setBegin(start);
		annotation.setEnd(end);

		annotation.setChildren(aJCas.getFSArray0L());
		annotation.setModifiers(aJCas.getFSArray0L());

		annotation.addToIndexes();
		if (verbose > 1)
			System.err.println(new StringBuffer("s[").append(start).append(",").append(end).append("]=\"").append(aJCas.getDocumentText().subSequence(start, end)).append("\"").toString());
	}

	/**
	 * A piece is dropped if it is shorter than minSentenceLength, which covers one trimmed to
	 * nothing when that minimum is at least 1, or if the whole piece matches the ignorable
	 * pattern.
	 */
	private boolean isIgnorableSentence(JCas aJCas, int start, int end) {
		//check min length
		if (end-start < minSentenceLength) return true;
		//check pattern
		CharSequence text = aJCas.getDocumentText().subSequence(start, end);
		Matcher matcher = ignorableSentencePattern.matcher(text);
		if (matcher.matches()) return true;
		return false;
	}

	private int trimLeadingWhitespace(JCas aJCas, int start, int end) {
		CharSequence text = aJCas.getDocumentText().subSequence(start, end);
		Matcher matcher = leadingSpaceAndControlChars.matcher(text);
		if (matcher.find()) {
			if (verbose > 1)
				System.err.println(new StringBuffer("Trimed leading [").append(start).append(",").append(start+matcher.end()).append("]").toString());
			// matcher.end() is relative to the substring, so start is added back;
			// trimTrailingWhitespace does the same with matcher.start().
			return start+matcher.end();
		}
		return start;
	}

	private int trimTrailingWhitespace(JCas aJCas, int start, int end) {
		CharSequence text = aJCas.getDocumentText().subSequence(start, end);
		Matcher matcher = trailingSpaceAndControlChars.matcher(text);
		if (matcher.find()) {
			if (verbose > 1)
				System.err.println(new StringBuffer("Trimed trailing [").append(start+matcher.start()).append(",").append(end).append("]").toString());
			return start+matcher.start();
		}
		return end;
	}

}
