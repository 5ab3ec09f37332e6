package com.ibm.sai.ie.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.bluej.util.common.Span;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A text with its annotations and document structures. */
public class Document implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String text;
	@JsonProperty
	protected List<Annotation> annotations = new ArrayList<>();
	@JsonProperty
	protected Map<String, DocumentStructure> structures = new HashMap<>();
	/** Whether annotations is in span order (start, then end). */
	private transient boolean sorted;

	public Document(String text) {
		this(null, text);
	}

	@JsonCreator
	public Document(@JsonProperty("id") String id, @JsonProperty("text") String text) {
		this.id = id;
		this.text = text;
	}

	private void sort() {
		if (!sorted) {
			Collections.sort(annotations);
			sorted = true;
		}
	}

	/** The annotations of the class or its subclasses, in span order. */
	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> getAnnotations(Class<T> cls) {
		sort();
		List<T> result = new ArrayList<>();
		for (Annotation a : annotations)
			if (cls.isInstance(a))
				result.add((T) a);
		return result;
	}

	/** The annotations of the class or its subclasses that lie within the span, in span order. */
	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> getAnnotations(Class<T> cls, Span within) {
		sort();
		int lo = 0, hi = annotations.size();
		while (lo < hi) {
			int mid = (lo + hi) >>> 1;
			if (annotations.get(mid).start < within.start)
				lo = mid + 1;
			else
				hi = mid;
		}
		List<T> result = new ArrayList<>();
		for (int i = lo; i < annotations.size(); i++) {
			Annotation a = annotations.get(i);
			if (a.start > within.end || (a.start == within.end && a.end > a.start))
				break;
			if (a.end <= within.end && cls.isInstance(a))
				result.add((T) a);
		}
		return result;
	}

	public synchronized boolean hasAnnotations(Class<? extends Annotation> cls) {
		for (Annotation a : annotations)
			if (cls.isInstance(a))
				return true;
		return false;
	}

	public synchronized void addAnnotation(Annotation a) {
		if (sorted && !annotations.isEmpty() && a.compareTo(annotations.get(annotations.size() - 1)) < 0)
			sorted = false;
		annotations.add(a);
	}

	/** Removes this very annotation. */
	public synchronized boolean removeAnnotation(Annotation a) {
		for (int i = 0; i < annotations.size(); i++)
			if (annotations.get(i) == a) {
				annotations.remove(i);
				return true;
			}
		return false;
	}

	/** Removes the annotations of the class and its subclasses. */
	public synchronized void removeAnnotations(Class<? extends Annotation> cls) {
		annotations.removeIf(a -> cls.isInstance(a));
	}

	public synchronized void replaceAnnotation(Annotation old, Annotation replacement) {
		removeAnnotation(old);
		addAnnotation(replacement);
	}

	public String coveredText(Span s) {
		return text.substring(s.start, s.end);
	}

	/**
	 * The annotations of the first listed class the document has; the whole text as one span if
	 * it has none of them.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Iterable<Span> getSegmentation(Class... segmentClasses) {
		for (Class cls : segmentClasses)
			if (hasAnnotations(cls))
				return getAnnotations(cls);
		return Collections.singletonList(new Span(0, text.length()));
	}

	public String[] toStringArray(List<? extends Span> spans) {
		String[] strs = new String[spans.size()];
		for (int i = 0; i < strs.length; i++)
			strs[i] = coveredText(spans.get(i));
		return strs;
	}

	/** The text with each annotation marked as "[Label text]". */
	public synchronized String toSimpleInlineMarkup() {
		Map<Integer, StringBuilder> opens = new HashMap<>();
		Map<Integer, StringBuilder> closes = new HashMap<>();
		// longer spans open first at one position, so their brackets nest outside
		List<Annotation> order = new ArrayList<>(annotations);
		order.sort((a, b) -> a.start != b.start ? a.start - b.start : b.end - a.end);
		for (Annotation a : order) {
			if (a.end == a.start) {
				opens.computeIfAbsent(a.start, k -> new StringBuilder()).append('[').append(a.highlightLabel()).append(" ]");
				continue;
			}
			opens.computeIfAbsent(a.start, k -> new StringBuilder()).append('[').append(a.highlightLabel()).append(' ');
			closes.computeIfAbsent(a.end, k -> new StringBuilder()).append(']');
		}
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i <= text.length(); i++) {
			if (closes.containsKey(i))
				buf.append(closes.get(i));
			if (opens.containsKey(i))
				buf.append(opens.get(i));
			if (i < text.length())
				buf.append(text.charAt(i));
		}
		return buf.toString();
	}

	@SuppressWarnings("unchecked")
	public synchronized <T extends DocumentStructure> T getDocumentStructure(Class<T> cls) {
		return (T) structures.get(cls.getName());
	}

	public synchronized void setDocumentStructure(DocumentStructure ds) {
		structures.put(ds.getClass().getName(), ds);
	}
}
