package com.ibm.bluej.util.eval;

import com.ibm.bluej.util.common.HashMapUtil;
import com.ibm.bluej.util.common.MutableDouble;
import com.ibm.bluej.util.common.Pair;
import com.ibm.bluej.util.common.SparseVectors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Things that compute the level of inter rater agreement
 *
 */
public class Agreement {
	/**
	 * Computes a confusion matrix of agreement between raters across instances
	 * @param inst2Rater2Cat instance -> rater -> category
	 * @return (cat1,cat2) -> number of times one rater said cat1 when the other chose cat2
	 */
	public static <Inst, Rater, Cat, M extends Map<Rater, Cat>> Map<Cat, HashMap<Cat, MutableDouble>> confusionMatrix(
			final Map<Inst, M> inst2Rater2Cat) {
		// Ordered pairs are visited both ways. Two raters who agree on c add 0.5 twice, a total of
		// 1.0 to (c,c). Disagreement on a/b adds 1.0 to both (a,b) and (b,a).
		Map<Cat, HashMap<Cat, MutableDouble>> conf = new HashMap<>();
		for (Map.Entry<Inst, M> e : inst2Rater2Cat.entrySet()) {
			final int n = e.getValue().size();
			// An instance with fewer than two ratings has no pair to compare.
			if (n < 2)
				continue;
			for (Map.Entry<Rater, Cat> r1 : e.getValue().entrySet()) {
				for (Map.Entry<Rater, Cat> r2 : e.getValue().entrySet()) {
					if (r1.getKey() == r2.getKey())
						continue;
					if (r1.getValue().equals(r2.getValue())) {
						SparseVectors.increase(conf, r1.getValue(), r2.getValue(), 0.5);
					} else {
						SparseVectors.increase(conf, r1.getValue(), r2.getValue(), 1.0);
					}
				}
			}
		}
		return conf;
	}

	/**
	 * Computes the variance of the Fleiss Kappa statistic
	 * 
	 * "Large sample variance of Fleiss generalized kappa" by J.L. Fleiss,
	 * J. Cohen, and B.S. Everitt
	 * 
	 * @param inst2Rater2Cat
	 *            instance -> rater -> category
	 * @return variance of the kappa statistic
	 */
	public static <Inst, Rater, Cat, M extends Map<Rater, Cat>> double fleissKappaVariance(
			final Map<Inst, M> inst2Rater2Cat) {
		double r = 0;
		for (M r2c : inst2Rater2Cat.values()) {
			r += r2c.size();
		}
		// r is the mean number of ratings per instance over all instances, and n counts all
		// instances, including those skipped in categoryProbabilities.
		r /= inst2Rater2Cat.size();
		final double n = inst2Rater2Cat.size();
		final Map<Cat, MutableDouble> pj = categoryProbabilities(inst2Rater2Cat);
		if (pj == null)
			return Double.NaN;
		// pe is the sum of squared category proportions, the chance agreement.
		double pe = SparseVectors.twoNorm(pj);
		pe *= pe;

		double pjCubed = 0;
		for (MutableDouble pjx : pj.values()) {
			pjCubed += pjx.value * pjx.value * pjx.value;
		}
		return 2 / (n) * (1 / (r * (r - 1))) * (pe - (2 * r - 3) * pe * pe + 2 * (r - 2) * pjCubed)
				/ ((1 - pe) * (1 - pe));
	}

	/**
	 * Determines the probability of a rater selecting a given category
	 */
	private static <Inst, Rater, Cat, M extends Map<Rater, Cat>> Map<Cat, MutableDouble> categoryProbabilities(
			final Map<Inst, M> inst2Rater2Cat) {
		final Map<Cat, MutableDouble> pj = new HashMap<>();
		for (Map<Rater, Cat> rc : inst2Rater2Cat.values()) {
			// Only instances with at least two ratings count toward the category proportions,
			// matching the skip in fleissKappa.
			if (rc.size() < 2)
				continue;
			for (Cat c : rc.values()) {
				SparseVectors.increase(pj, c, 1.0);
			}
		}
		double countOverlap = SparseVectors.normalizeOne(pj);
		// A zero total means no instance had two or more ratings. Callers turn the null into NaN.
		if (countOverlap == 0)
			return null;
		return pj;
	}

	/**
	 * Computes pairwise kappa coefficient between all rater pairs
	 * 
	 * @param inst2Rater2Cat
	 *            instance -> rater -> category
	 * @return (rater1, rater2) -> kappa statistic
	 */
	public static <Inst, Rater, Cat, M extends Map<Rater, Cat>> Map<Pair<Rater, Rater>, Double> pairwiseFleissKappa(
			final Map<Inst, M> inst2Rater2Cat) {
		final Map<Pair<Rater, Rater>, Double> pairwiseAgreement = new HashMap<>();

		// Make list of raters
		final HashSet<Rater> raterSet = new HashSet<>();
		for (Map<Rater, Cat> m : inst2Rater2Cat.values()) {
			raterSet.addAll(m.keySet());
		}
		final ArrayList<Rater> raters = new ArrayList<>(raterSet);

		// Each unordered rater pair is scored once. Its key order follows HashSet iteration, not
		// input order.
		for (int i = 0; i < raters.size(); i++) {
			final Rater ri = raters.get(i);
			for (int j = i + 1; j < raters.size(); j++) {
				final Rater rj = raters.get(j);
				// Instances rated by only one of the pair still get an entry but are skipped by
				// fleissKappa. A pair with no shared instance gets NaN.
				final Map<Inst, HashMap<Rater, Cat>> inst2RaterPair2Cat = new HashMap<>();
				for (Map.Entry<Inst, M> e1 : inst2Rater2Cat.entrySet()) {
					for (Map.Entry<Rater, Cat> e2 : e1.getValue().entrySet()) {
						if (e2.getKey().equals(ri) || e2.getKey().equals(rj)) {
							HashMapUtil.put2(inst2RaterPair2Cat, e1.getKey(), e2.getKey(), e2.getValue());
						}
					}
				}
				pairwiseAgreement.put(Pair.of(ri, rj), fleissKappa(inst2RaterPair2Cat));
			}
		}
		return pairwiseAgreement;
	}

	/**
	 * Computes the Fleiss kappa statistic
	 * 
	 * "Measuring nominal scale agreement among many raters" by J.L. Fleiss
	 * 
	 * @param inst2Rater2Cat
	 *            instance -> rater -> category
	 * @return kappa statistic
	 */
	public static <Inst, Rater, Cat, M extends Map<Rater, Cat>> double fleissKappa(
			final Map<Inst, M> inst2Rater2Cat) {
		final Map<Cat, MutableDouble> pj = categoryProbabilities(inst2Rater2Cat);

		if (pj == null)
			return Double.NaN;

		final Map<Inst, MutableDouble> pi = new HashMap<>();
		for (Map.Entry<Inst, M> e : inst2Rater2Cat.entrySet()) {
			final int n = e.getValue().size();
			if (n < 2)
				continue;
			final Inst id = e.getKey();
			final Map<Cat, MutableDouble> pij = new HashMap<>();
			for (Cat c : e.getValue().values()) {
				SparseVectors.increase(pij, c, 1.0);
			}
			double numer = 0.0;
			for (MutableDouble v : pij.values())
				numer += (v.value * (v.value - 1));
			// Agreement within one instance. With three ratings A, A, B the counts are 2 and 1, so
			// (2*1 + 0) / (3*2) = 0.333.
			pi.put(id, new MutableDouble(numer / ((n * (n - 1)))));
		}

		final double pbar = SparseVectors.getMean(pi);
		double pe = SparseVectors.twoNorm(pj);
		pe *= pe;
		// Kappa is 1 for full agreement and 0 for agreement at chance level.
		return (pbar - pe) / (1 - pe);
	}

	/**
	 * Measures agreement within partition labels
	 * 
	 * @param inst2Rater2Positive
	 *            map of instance -> rater -> partition labels
	 * @return mean Jaccard similarity of the label sets over all rater pairs with non-empty sets
	 */
	public static <Inst, Rater, S extends Set<?>, M extends Map<Rater, S>> double pairwiseAgreement(
			final Map<Inst, M> inst2Rater2Positive) {
		double sumJaccard = 0;
		int sizePairs = 0;
		for (Map.Entry<Inst, M> e : inst2Rater2Positive.entrySet()) {
			// Empty label sets are left out, so they neither raise nor lower the score.
			final ArrayList<Set> nonEmpty = new ArrayList<>();
			for (S s : e.getValue().values()) {
				if (!s.isEmpty())
					nonEmpty.add(s);
			}

			if (nonEmpty.size() < 2)
				continue;

			for (int i = 0; i < nonEmpty.size(); i++) {
				@SuppressWarnings("unchecked")
				final Set si = nonEmpty.get(i);
				for (int j = i + 1; j < nonEmpty.size(); j++) {
					@SuppressWarnings("unchecked")
					final Set sj = nonEmpty.get(j);
					// sjd starts as the union. After removeAll it holds sj minus si, so |sj| -
					// |sjd| is the intersection. With si {a,b} and sj {b,c}: union 3, intersection
					// 1, Jaccard 1/3.
					final HashSet sjd = new HashSet(sj);
					sjd.addAll(si);
					double union = sjd.size();
					sjd.removeAll(si);
					double intersection = sj.size() - sjd.size();
					sumJaccard += intersection / union;
					sizePairs++;
				}
			}
		}
		// If no instance has two non-empty sets, this is 0/0 and gives NaN.
		return sumJaccard / (sizePairs);
	}
}
