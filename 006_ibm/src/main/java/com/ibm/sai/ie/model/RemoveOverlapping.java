package com.ibm.sai.ie.model;

import com.ibm.bluej.util.common.NonOverlappingSpans;
import com.ibm.bluej.util.common.PropertyStruct;
import com.ibm.sai.ie.model.types.Entity;
import com.ibm.sai.ie.model.types.EntityWithId;
import com.ibm.sai.ie.model.types.TermAnnotation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/** <p>Use the given rules to remove overlapping annotations, favoring Annotations higher in the list. This
 * can be used, for example, to remove TermAnnotations that overlap with higher 
 * priority EntityWithId i.e. exact matches. This is applied when there are more
 * than one of the same kind (e.g. because of a tolerance in the Query, or because
 * the corpus had duplicates), uses the length of the span of the annotation as the 
 * measure to keep the larger.
 * <p>
 * Note any classes used for the patterns must be loaded *before* this Task, because 
 * the classes need to be loaded for the annotations. 
**/
public class RemoveOverlapping implements Annotator {
	private static final long serialVersionUID = 1L;
	public static class Config extends PropertyStruct {
		private static final long serialVersionUID = 1L;
		public String[] typePreference = new String[] {
			EntityWithId.class.getName(), 
			Entity.class.getName(),
			TermAnnotation.class.getName()
		};
	}
	
	protected Config config;
	@Override
	public void initialize(Properties config) {
		this.config = new Config();
		this.config.fromProperties(config);
	}
	
	@Override
	public void process(Document doc) {
		Set<Annotation> toRemove = new HashSet<Annotation>();
		Set<Annotation> toKeep = new HashSet<Annotation>();
		NonOverlappingSpans nos = new NonOverlappingSpans();
		for (String tp : config.typePreference) {
			Class<? extends Annotation> cls = DocumentSerialize.annotationClassName(tp);
			List<? extends Annotation> annos = new ArrayList<>(doc.getAnnotations(cls));
			Collections.sort(annos, new Comparator<Annotation>() {
				@Override
				public int compare(Annotation first, Annotation second) {
					return second.length() - first.length(); // longest first
				}			
			});
			for (Annotation a : annos) {
				if (toKeep.contains(a)) continue; // already claimed, skip
				if (nos.addSpan(a)) toKeep.add(a);
				else toRemove.add(a);
			}
		}
		for (Annotation a : toRemove) {
			doc.removeAnnotation(a);
		}
	}
	
}
