package com.ibm.sai.ie.model;

import com.google.common.collect.Ordering;
import com.ibm.bluej.util.common.Span;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/** A utility class that alignes Spans with a given set of segments.
 * <p>
 * This class changes a character offset specification to match a class of
 * segmentation e.g. at a sentence boundary. Such alignment at the sentence
 * level, for example, provides the context to which annotations truly apply.
 * 
**/
public class SegmentAligner implements Serializable {
	private static final long serialVersionUID = 1L;
	protected int[] segStarts;
	protected int[] segEnds;

	/** Constructor: segments must be in order. */
	public SegmentAligner(List<? extends Span> segments) {
		if (!Ordering.natural().isOrdered(segments)) 
			throw new IllegalArgumentException("Segments must be sorted!");
		segStarts = new int[segments.size()];
		segEnds = new int[segments.size()];
		for (int i=0; i < segments.size(); i++) {
			segStarts[i] = segments.get(i).start;
			segEnds[i] = segments.get(i).end;
			if (i > 0 && segStarts[i] < segEnds[i-1])
				throw new IllegalArgumentException(
					"Segmentation overlaps: "+segments.get(i-1)+" and "+segments.get(i));
		}
	}
	
	/** Find the span over segments that most closely approximates the
	 * character-level span given by charSpan. This performs a binary search to do the
	 * matching, always returns a reasonable match but does not guarantee it is the best.
	**/
	public Span spanOverSegmentsClosest(Span charSpan) {
		Span segSpan = new Span();
		int segNdx = Arrays.binarySearch(segStarts, charSpan.start);
		if (segNdx < 0) segNdx = -(segNdx+1) -1;
		if (segNdx < 0) segNdx = 0; // has to be the first
		// If we are closer to the next, then pick this.
		if (segNdx + 1 < segStarts.length
				&& Math.abs(charSpan.start-segStarts[segNdx+1]) < Math.abs(charSpan.start-segStarts[segNdx]))
			segNdx++;
		segSpan.start = segNdx;
		segNdx = Arrays.binarySearch(segEnds, charSpan.end);
		if (segNdx < 0) segNdx = -(segNdx+1);
		if (segNdx >= segEnds.length) segNdx = segEnds.length-1;
		if (segNdx-1 >= 0 && Math.abs(charSpan.end-segEnds[segNdx-1]) < Math.abs(charSpan.end-segEnds[segNdx]))
			segNdx--;
		segSpan.end = segNdx + 1;	
		return segSpan;
	}
	
	/** See {@link #spanOverSegmentsClosest(Span)}, and convert back.
	**/
	public void alignAsClosestSpan(Span window) {
		Span segSpan = spanOverSegmentsClosest(window);
		window.start = segStarts[segSpan.start];
		if (segSpan.start == segSpan.end) {
			window.end = segEnds[segSpan.end];			
		} else {
			window.end = segEnds[segSpan.end-1];			
		}
	}	
	
	/** Find the span over segments that contains the given character span.
	 * This performs a binary search to do the aligning. This prevents loss of any
	 * context, but does not guarantee optimum alignment if some overshoot is acceptable.
	 * 
	**/
	public Span spanOverSegmentsSuper(Span charSpan) {
		Span segSpan = new Span();		
		int segNdx = Arrays.binarySearch(segStarts, charSpan.start);
		if (segNdx < 0) segNdx = -(segNdx+1) -1;
		if (segNdx < 0) segNdx = 0;
		segSpan.start = segNdx;
		segNdx = Arrays.binarySearch(segEnds, charSpan.end);
		if (segNdx < 0) segNdx = -(segNdx+1);
		if (segNdx >= segEnds.length) segNdx = segEnds.length-1;
		segSpan.end = segNdx + 1;
		return segSpan;
	}	

	/** See {@link #spanOverSegmentsSuper(Span)}. This sets window to the
	 * character span of the segments that contain it.
	 */
	public void alignAsSuperSpan(Span window) {
		Span segSpan = spanOverSegmentsSuper(window);
		window.start = segStarts[segSpan.start];
		if (segSpan.start == segSpan.end) {
			window.end = segEnds[segSpan.end];			
		} else {
			window.end = segEnds[segSpan.end-1];			
		}
	}

	
}
