/*
 * Holds the settings for drawing one class of annotation: the annotation class, an optional
 * predicate that narrows which annotations of it apply, a color, a label and a short label.
 */
package com.ibm.sai.ie.model;

import com.ibm.bluej.util.common.Lang;

import java.awt.Color;
import java.io.Serializable;
import java.util.function.Predicate;

/** <p>Use to render an annotation, e.g. in brat.
**/
public class AnnotationVisualizer implements Serializable {
	private static final long serialVersionUID = 1L;
	public Class<? extends Annotation> forType;
	public Predicate<Annotation> appliesTo;
	public Color color;
	public String label;
	public String shortLabel;
	
	public AnnotationVisualizer(Class<? extends Annotation> forType, Color c) {
		// Passes null for the predicate, label and short label, so only the class and color are
		// set by the caller.
		this(forType, null,c,null,null);
	}
	
	public AnnotationVisualizer(Class<? extends Annotation> forType, Predicate<Annotation> appliesTo, Color color, String label, String shortLabel) {
		// The class and color must be given, because the label is taken from the class and every
		// rendering needs a color.
		if (forType == null || color == null) throw new IllegalArgumentException();
		this.forType = forType;
		this.appliesTo = appliesTo;
		this.color = color;
		this.label = Lang.NVL(label,forType.getSimpleName());
		this.shortLabel = shortLabel;
	}
}
