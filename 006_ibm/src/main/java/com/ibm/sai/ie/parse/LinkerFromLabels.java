/*
 * Links entity-like annotations to knowledge-base ids by looking up their text, after
 * normalization, in a label table. The constructor reads popularity.tsv(.gz) and labels.tsv(.gz)
 * from the KB directory into id2pop and text2id. initialize must run next: it adds normalized
 * label keys using the popularity order and then drops id2pop. process then looks up each
 * annotation of the configured types and sets or attaches the found id.
 */
package com.ibm.sai.ie.parse;

import com.ibm.bluej.util.common.FileUtil;
import com.ibm.bluej.util.common.HashMapUtil;
import com.ibm.bluej.util.common.Pair;
import com.ibm.bluej.util.common.PropertyStruct;
import com.ibm.bluej.util.common.SecondPairComparator;
import com.ibm.sai.ie.model.Annotation;
import com.ibm.sai.ie.model.Annotator;
import com.ibm.sai.ie.model.Document;
import com.ibm.sai.ie.model.DocumentSerialize;
import com.ibm.sai.ie.model.TextNormalize;
import com.ibm.sai.ie.model.types.Entity;
import com.ibm.sai.ie.model.types.EntityWithId;
import com.ibm.sai.ie.model.types.TermAnnotation;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class LinkerFromLabels implements Annotator {
	private static final long serialVersionUID = 1L;

	//label text (and its normalized forms) mapped to KB id
	protected Map<String,String> text2id;
	//KB id to a popularity score (for post-processing the mappings)
	protected Map<String,Double> id2pop = new HashMap<String,Double>();
	
	/**
	 * When a text is already mapped, the more popular id keeps it; on equal scores the later id
	 * wins, e.g. two ids both at the default 0.1 leave the text with the one from the later line
	 * in labels.tsv.
	 */
	protected void addMapping(String text, String id) {
		String otherId = text2id.put(text,id);
		if (otherId != null) {
			//the same text is a label for two ids - use the more popular one
			double p = id2pop.get(id);
			double op = id2pop.get(otherId);
			if (op > p) {
				text2id.put(text, otherId);
			}
		}
	}
	
	public LinkerFromLabels(File kbDir) {
		File popularity = new File(kbDir,"popularity.tsv.gz");
		if (!popularity.exists()) {
			popularity = new File(kbDir,"popularity.tsv");
		}
		if (popularity.exists()) {
			for (String line : FileUtil.getLines(popularity.getAbsolutePath())) {
				// Each popularity line is an id, a tab, then a numeric score.
				String[] parts = line.split("\t");
				String id = parts[0];
				double pop = Double.parseDouble(parts[1]);
				id2pop.put(id, pop);
			}
		}
		
		File labels = new File(kbDir,"labels.tsv.gz");
		if (!labels.exists()) {
			labels = new File(kbDir,"labels.tsv");
		}
		text2id = new HashMap<String,String>();
		for (String line : FileUtil.getLines(labels.getAbsolutePath())) {
			// Each label line is an id followed by tab-separated label texts; a line holding only
			// an id adds no mapping.
			String[] parts = line.split("\t");
			// Ids missing from the popularity file default to 0.1, so every id that reaches
			// addMapping has a score to compare.
			if (!id2pop.containsKey(parts[0])) {
				id2pop.put(parts[0], 0.1);
			}
			for (int i = 1; i < parts.length; ++i) {
				addMapping(parts[i],parts[0]);
			}
		}
	}
	
	
	public static class Config extends PropertyStruct {
		private static final long serialVersionUID = 1L;
		/**
		 * Applied cumulatively in this order: whitespace collapse, ASCII approximation,
		 * lowercasing, then non-word characters to spaces.
		 */
		public TextNormalize.Normer[] linkNormers = new TextNormalize.Normer[]{
				TextNormalize.Normer.whitespaceToSingle, TextNormalize.Normer.asciiApprox,
				TextNormalize.Normer.lowercase, TextNormalize.Normer.nonWordToSpace
		};
		/**
		 * Canonical class names, resolved to classes at process time through
		 * DocumentSerialize.annotationClassName.
		 */
		public String[] forEntityAnnotations = new String[]{TermAnnotation.class.getCanonicalName(),Entity.class.getCanonicalName()};
	}
	protected Config config;

	
	@Override
	public void initialize(Properties config) {
		this.config = new Config();
		this.config.fromProperties(config);
		
		List<Pair<String,Double>> idpops = HashMapUtil.toPairs(id2pop);
		Map<String,ArrayList<String>> id2texts = HashMapUtil.reverseDuplicateValues(text2id);
		
		//add additional text mappings for each prefix of the normers, in order of decreasing popularity
		SecondPairComparator.sortR(idpops);
		for (int ni = 0; ni < this.config.linkNormers.length; ++ni) {
			TextNormalize.Normer[] normers = Arrays.copyOf(this.config.linkNormers,ni+1);
			for (Pair<String,Double> p : idpops) {
				List<String> texts = id2texts.get(p.first);
				if (texts != null) {
					for (String text : texts) {
						text = TextNormalize.normalize(text, normers);
						if (!text2id.containsKey(text)) {
							text2id.put(text, p.first);
						}
					}
				}
			}
		}
		
		// Popularity scores are only used while building text2id above.
		id2pop = null;
	}


	@Override
	public void process(Document doc) {
		//have to store these in a separate structure because annotation Set
		//doesn't provide an iterator that lets you safely remove and add stuff
		Map<Annotation,String> toSetId = new IdentityHashMap<Annotation,String>();
		for (String etype : config.forEntityAnnotations) {
			Class<? extends Annotation> cls = DocumentSerialize.annotationClassName(etype);
			for (Annotation e : doc.getAnnotations(cls)) {
				String text = e.coveredText(doc);
				// The text is normalized one stage further on each pass, the same cumulative
				// prefixes indexed in initialize, and the first stage with a hit decides the id.
				for (int ni = 0; ni < config.linkNormers.length; ++ni) {
					text = TextNormalize.normalize(text,config.linkNormers[ni]);
					String id = text2id.get(text);
					if (id != null) {
						toSetId.put(e,id);
						break;
					}
				}
			}
		}
		for (Map.Entry<Annotation, String> e : toSetId.entrySet()) {
			Annotation a = e.getKey();
			String id = e.getValue();
			
			// An EntityWithId is updated in place, a plain Entity is copied into a new
			// EntityWithId, and any other annotation is replaced by an EntityWithId holding only
			// its span and the id.
			if (a instanceof EntityWithId) {
				((EntityWithId)a).id = id;
			} else if (a instanceof Entity) {
				EntityWithId eid = new EntityWithId((Entity)a);
				eid.id = id;
				doc.replaceAnnotation(a,eid);
			} else {
				EntityWithId eid = new EntityWithId(null,a.start,a.end,null,id);
				doc.replaceAnnotation(a,eid);
			}
		}
	}

}
