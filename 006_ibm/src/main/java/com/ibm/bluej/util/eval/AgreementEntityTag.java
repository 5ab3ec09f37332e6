package com.ibm.bluej.util.eval;

import com.google.common.collect.Sets;
import com.ibm.bluej.util.common.HashMapUtil;
import com.ibm.bluej.util.common.Lang;
import com.ibm.bluej.util.common.MutableDouble;
import com.ibm.bluej.util.common.Pair;
import com.ibm.bluej.util.common.Span;
import com.ibm.bluej.util.common.SparseVectors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Computes inter-rater agreement for span tagging as pairwise F-scores over instances both raters
 * tagged, plus a per-span support fraction.
 */
public class AgreementEntityTag<Inst,Rater,Cat> {

    /**
     * When true, tp, fp and fn are pooled over all shared instances before one F is taken; when
     * false, per-instance F values are averaged.
     */
    public boolean microAvg = true;

    public enum Partial { exact, percentOverlap, anyOverlap }

    // default
    public Partial partial = Partial.exact;


    /**
     * Key for errorAnalysis; equality covers instance, category and span together, so one span
     * under two categories gives two keys. Null fields are allowed.
     */
    public static class SpanId<Inst,Cat> {
        public Inst inst;
        public Cat cat;
        public Span span;
        public SpanId(Inst i, Cat c, Span s) { inst = i; cat = c; span = s; } 
        @Override public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((cat == null) ? 0 : cat.hashCode());
            result = prime * result + ((inst == null) ? 0 : inst.hashCode());
            result = prime * result + ((span == null) ? 0 : span.hashCode());
            return result;
        }
        @Override public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Exact class match, so a subclass instance never equals a SpanId.
            if (getClass() != obj.getClass())
                return false;
            SpanId other = (SpanId) obj;
            if (cat == null) {
                if (other.cat != null)
                    return false;
            } else if (!cat.equals(other.cat))
                return false;
            if (inst == null) {
                if (other.inst != null)
                    return false;
            } else if (!inst.equals(other.inst))
                return false;
            if (span == null) {
                if (other.span != null)
                    return false;
            } else if (!span.equals(other.span))
                return false;
            return true;
        }
    }

    public static class HIT<Inst,Rater,Cat> {
        Inst instId;
        Rater rater;
        Set<Pair<Span,Cat>> annos;
        /**
         * The annotation set is held by reference, not copied; perCategoryAgreement hands many
         * HITs the same empty set, so HIT sets must not be mutated.
         */
        public HIT(Inst instId, Rater rater, Set<Pair<Span, Cat>> annos) {
            this.instId = instId;
            this.rater = rater;
            this.annos = annos;
        }
    }
    public static <Inst,Rater,Cat> HIT<Inst,Rater,Cat> makeHIT(Inst instId, Rater rater,
            Set<Pair<Span, Cat>> annos) {
        return new HIT<Inst,Rater,Cat>(instId, rater, annos);
    }


    /**
     * taggings is iterated twice, so it must be re-iterable.
     */
    public Map<Cat,Map<Rater,HashMap<Rater,MutableDouble> >> perCategoryAgreement(Iterable<HIT<Inst,Rater,Cat>> taggings) {
        Set<Cat> allCats = new HashSet<Cat>();
        for (HIT<Inst,Rater,Cat> tagging : taggings) {
            for (Pair<Span,Cat> anno : tagging.annos) {
                allCats.add(anno.second);
            }
        }
        Map<Cat,ArrayList<HIT<Inst,Rater,Cat>>> perCat = new HashMap<>();
        for (HIT<Inst,Rater,Cat> tagging : taggings) {
            Map<Cat,HashSet<Pair<Span,Cat>>>  perCatAnnos = new HashMap<>();
            for (Pair<Span,Cat> anno : tagging.annos) {
                HashMapUtil.addHS(perCatAnnos, anno.second, anno);
            }
            // Every tagging gets a HIT for every category seen anywhere, even an empty one, so a
            // rater who marked nothing of a category on an instance still counts as having tagged
            // it and adds fn or fp for that category.
            for (Cat cat : allCats) {
                Set<Pair<Span,Cat>> catAnnos = Lang.NVL(perCatAnnos.get(cat), Collections.EMPTY_SET);
                HashMapUtil.addAL(perCat, cat, makeHIT(tagging.instId, tagging.rater, catAnnos));
            }
        }
        Map<Cat,Map<Rater,HashMap<Rater,MutableDouble> >> result = new HashMap<>();
        for (Map.Entry<Cat,ArrayList<HIT<Inst,Rater,Cat>>> e : perCat.entrySet()) {
            result.put(e.getKey(), pairwiseFScore(e.getValue()));
        }
        return result;
    }


    /**
     * A match needs an equal span and category. Example: 3 annotations in a1, 2 in a2, 1 shared
     * gives tp 1, fp 1, fn 2, F = 2/5 = 0.4.
     */
    private double[] fscoreNumbersExact(Set<Pair<Span,Cat>> a1, Set<Pair<Span,Cat>> a2) {
        double tp = 0;
        for (Pair<Span,Cat> a1i : a1) {
            if (a2.contains(a1i)) {
                tp++;
            }
        }
        // p = tp / (tp + fp)
        // r = tp / (tp + fn)
        // f = 2*tp / (2*tp + fp + fn)  = 2*tp / (N1+N2)
        double fp = a2.size() - tp;  //  fp = TotAnnos2 - tp
        double fn = a1.size() - tp;  //  fn = TotAnnos1 - tp

        return new double[]{tp, fp, fn};
    }

    /**
     * Each side scores each of its annotations by its best overlap with a same-category annotation
     * on the other side; a1's best overlaps give fn, a2's give fp and the returned tp.
     */
    private double[] fscoreNumbersPartial(Set<Pair<Span,Cat>> a1, Set<Pair<Span,Cat>> a2) {
        boolean overlapMeansMatch = partial==Partial.anyOverlap;
        double tp1 = 0;
        for (Pair<Span,Cat> a1i : a1) {  // count tp from "1" set, since we count tp as 1 if recall is perfect
            double maxMatch = 0;
            for (Pair<Span,Cat> a2i : a2) {
                if (a1i.second.equals(a2i.second)) {
                    maxMatch = Math.max(maxMatch, a1i.first.overlapPercent(a2i.first));
                }
            }
            // overlapPercent must stay within [0,1]; a larger value ends the run with an Error.
            if (maxMatch > 1.0) {
                throw new Error();
            }
            // anyOverlap counts any positive overlap as one full match; percentOverlap adds the
            // fraction. Example: one span per side, best overlap 0.5 both ways: tp 0.5, fp 0.5, fn
            // 0.5, F 0.5.
            tp1 += overlapMeansMatch ? Math.signum(maxMatch) : maxMatch;
        }
        double tp2 = 0;
        for (Pair<Span,Cat> a2i : a2) {  // count tp from "2" set, since we count tp as 1 if precision is perfect
            double maxMatch = 0;
            for (Pair<Span,Cat> a1i : a1) {
                if (a2i.second.equals(a1i.second)) {
                    maxMatch = Math.max(maxMatch, a2i.first.overlapPercent(a1i.first));
                }
            }
            if (maxMatch > 1.0) {
                throw new Error();
            }
            tp2 += overlapMeansMatch ? Math.signum(maxMatch) : maxMatch;
        }
        double fp = a2.size() - tp2;  //  fp = TotAnnos2 - tp
        double fn = a1.size() - tp1;  //  fn = TotAnnos1 - tp

        // tp comes from the a2 side, so swapping a1 and a2 can change the result.
        return new double[]{tp2, fp, fn};
    }

    // Find spans/entities for which percentSupport is exactly 1.0
    public Map<SpanId<Inst, Cat>, MutableDouble> noControversy(Map<SpanId<Inst, Cat>, MutableDouble> percentSupport) {
        ArrayList<Pair<SpanId<Inst, Cat>, MutableDouble>> list = HashMapUtil.toPairs(percentSupport);
        Iterator<Pair<SpanId<Inst, Cat>, MutableDouble>> it = list.iterator();
        while(it.hasNext()) {
            Pair<SpanId<Inst, Cat>, MutableDouble> e = it.next();
            double percentSupported = e.getSecond().value;
            // Exact comparison holds up because a span marked by every tagging of its instance
            // gets a count divided by that same count, which is exactly 1.0.
            if (percentSupported != 1.0) {
                it.remove();
            }
        }
        return HashMapUtil.fromPairs(list);
    }

    // Find spans/entities for which percentSupport is not exactly 1.0
    public Map<SpanId<Inst, Cat>, MutableDouble> mostControversy(Map<SpanId<Inst, Cat>, MutableDouble> percentSupport) {
        ArrayList<Pair<SpanId<Inst, Cat>, MutableDouble>> list = HashMapUtil.toPairs(percentSupport);
        Iterator<Pair<SpanId<Inst, Cat>, MutableDouble>> it = list.iterator();
        while(it.hasNext()) {
            Pair<SpanId<Inst, Cat>, MutableDouble> e = it.next();
            double percentSupported = e.getSecond().value;
            if (percentSupported == 1.0) {
                it.remove();
            }
        }
        return HashMapUtil.fromPairs(list);
    }

    // Find all spans (named entities) of each instance and the fraction of that instance's taggings that mark them
    public Map<SpanId<Inst, Cat>, MutableDouble> errorAnalysis(Iterable<HIT<Inst,Rater,Cat>> taggings) {
        Map<SpanId<Inst, Cat>, MutableDouble> support = new HashMap<>(); // return here
        Map<Inst, MutableDouble> raters = new HashMap<>(); // remember number of raters per instance

        for (HIT<Inst, Rater, Cat> hit : taggings) { // go through all taggings
            // For each entity (anno) in this tagging for this instance (hit)
            for (Pair<Span,Cat> a : hit.annos) {
                // New spanId for this entity given this instance
                SpanId<Inst, Cat> s = new SpanId<>(hit.instId, a.second, a.first);
                // Increase this spanId's score by one
                SparseVectors.increase(support, s, 1.0);
            }
            // Each tagging annotates entities for a certain instance
            // increase instance-specific rater count
            SparseVectors.increase(raters, hit.instId, 1.0);
        }
        for (Map.Entry<SpanId<Inst, Cat>, MutableDouble> e : support.entrySet()) {
            // The divisor is never zero, since each key's instance was counted when the key was
            // added. Example: a span marked in 2 of 3 taggings gets 0.667. Instances whose
            // taggings mark nothing get no entries.
            e.getValue().value /= SparseVectors.getDefaultZero(raters, e.getKey().inst);
        }
        return support;
    }

    // For each rater to rater; f1 over the shared instances, either micro-averaged or averaged per instance
    // no entry is set for a rater pair without shared instances
    public Map<Rater,HashMap<Rater,MutableDouble>> pairwiseFScore(Iterable<HIT<Inst,Rater,Cat>> taggings) {
        // Both (r1,r2) and (r2,r1) are computed; in exact mode they agree since fp and fn just
        // swap, but partial scores may differ.
        Map<Rater,HashMap<Rater,MutableDouble>> rater2rater = new HashMap<>();
        Map<Rater, HashMap<Inst, Set<Pair<Span, Cat>>>> all = new HashMap<>(); // rater -> instance -> annotations
        for (HIT<Inst,Rater,Cat> aet : taggings) {
            // One annotation set is kept per rater and instance.
            HashMapUtil.put2(all,aet.rater,aet.instId, aet.annos);
        }
        // Only include instances shared between both raters
        for (Map.Entry<Rater,HashMap<Inst,Set<Pair<Span,Cat>>>> e1 : all.entrySet()) {
            for (Map.Entry<Rater,HashMap<Inst,Set<Pair<Span,Cat>>>> e2 : all.entrySet()) {
                if (e1.getKey().equals(e2.getKey())) {
                    continue; // exclude f1 comparison against self
                }
                HashMap<Inst,Set<Pair<Span,Cat>>> r1 = e1.getValue();
                HashMap<Inst,Set<Pair<Span,Cat>>> r2 = e2.getValue();

                int count = 0;
                double sumF = 0;
                double tp = 0, fp = 0, fn = 0;
                Set<Inst> sharedInsts = Sets.intersection(r1.keySet(),r2.keySet());
                for (Inst instance : sharedInsts) {
                    Set<Pair<Span, Cat>> a1 = r1.get(instance);
                    Set<Pair<Span, Cat>> a2 = r2.get(instance);

                    // Search for entities that have been marked up by both raters
                    double[] tp_fp_fn = null;
                    if (partial != Partial.exact) {
                        tp_fp_fn = fscoreNumbersPartial(a1,a2);// percentOverlap or anyOverlap
                    }
                    else {
                        tp_fp_fn = fscoreNumbersExact(a1,a2);
                    }
                    if (microAvg) {
                        // Collapse all pairs for each instance into a single set of members
                        tp += tp_fp_fn[0];
                        fp += tp_fp_fn[1];
                        fn += tp_fp_fn[2];
                    }
                    else {
                        // at the instance-level, Fscore 2*tp/(2*tp + fp + fn)
                        tp = tp_fp_fn[0];
                        fp = tp_fp_fn[1];
                        fn = tp_fp_fn[2];

                        double denom = 2 * tp + fp + fn;
                        // Instances where both raters marked nothing are left out of the average
                        // rather than counted as agreement.
                        if (denom <= 0.0) {
                            continue;
                        }

                        double fscore = 2 * tp / denom;
                        count++; // for computing average
                        sumF += fscore;
                    }
                }
                // Collapse all pairs for each instance into a single set of members
                // at the instance-level, Fscore 2*tp/(2*tp + fp + fn)
                if (microAvg) {
                    double denom = 2 * tp + fp + fn;
                    // If every shared instance is empty for both raters, no entry is set for this
                    // pair.
                    if (denom <= 0.0) {
                        continue;
                    }
                    double fscore = 2 * tp / denom;
                    SparseVectors.set(rater2rater, e1.getKey(), e2.getKey(), fscore);
                }
                else if (count>0){ // if sharedInsts is empty, keep count=0
                    SparseVectors.set(rater2rater, e1.getKey(), e2.getKey(), sumF/count);
                }
            }
        }
        return rater2rater;
    }
}
