/*
 * Converts annotated documents into per-worker entity sets so that different annotators' work on
 * the same documents can be compared. Each (worker id, document) pair becomes one
 * AgreementEntityTag.HIT keyed by document id and worker id. The HIT holds the worker's Entity
 * annotations as (character span, type) pairs.
 */
package com.ibm.sai.ie.model;

import com.ibm.bluej.util.common.Pair;
import com.ibm.bluej.util.common.Span;
import com.ibm.bluej.util.eval.AgreementEntityTag;
import com.ibm.sai.ie.model.types.Entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/** Measures of agreement between annotations */
public class AgreementMeasures {

	public static ArrayList<AgreementEntityTag.HIT<String, String, String>> getEntityAgreement(Collection<Pair<String,Document>> workerAndDoc) {
		ArrayList<AgreementEntityTag.HIT<String, String,String>> allAnnos = new ArrayList<AgreementEntityTag.HIT<String,String,String>>();
		for (Pair<String,Document> wd : workerAndDoc) {
			String workerId = wd.first;
			Document doc = wd.second;
			Set<Pair<Span,String>> entities = new HashSet<Pair<Span,String>>();
			String docId = doc.id;
			for (Entity e : doc.getAnnotations(Entity.class)) {
				entities.add(Pair.of(new Span(e.start,e.end), e.type));
			}
			// One HIT is added per input pair, in input order, so a worker who tagged nothing
			// still contributes a HIT with an empty set.
			allAnnos.add(new AgreementEntityTag.HIT<String,String,String>(docId,workerId,entities));
		}
		return allAnnos;
	}
	
}
