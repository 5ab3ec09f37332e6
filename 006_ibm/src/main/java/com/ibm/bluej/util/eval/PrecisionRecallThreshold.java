/*
 * Accumulates answered items as pairs of correctness and confidence, plus a count of gold items
 * never answered, and summarises them in toString. Recall's denominator is the number of correct
 * answers plus outOfRecall. Every method is synchronized, so adding and reporting may run from
 * several threads.
 */
package com.ibm.bluej.util.eval;

import com.ibm.bluej.util.common.Lang;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects answers with their correctness and confidence, plus items that were never answered,
 * and reports precision and recall overall and at the confidence threshold with the best F1.
 */
public class PrecisionRecallThreshold {
	private final List<double[]> answered = new ArrayList<>();
	private int outOfRecall = 0;

	public synchronized void addAnswered(boolean correct, double confidence) {
		answered.add(new double[] { correct ? 1 : 0, confidence });
	}

	public synchronized void addOutOfRecall(int count) {
		outOfRecall += count;
	}

	private static double f1(double p, double r) {
		return p + r == 0 ? 0 : 2 * p * r / (p + r);
	}

	@Override
	public synchronized String toString() {
		List<double[]> sorted = new ArrayList<>(answered);
		// Sorting by confidence, highest first, makes each prefix the set of answers accepted at a
		// threshold equal to the last row's confidence.
		sorted.sort((a, b) -> Double.compare(b[1], a[1]));
		double totalCorrect = 0;
		for (double[] a : sorted)
			totalCorrect += a[0];
		double gold = totalCorrect + outOfRecall;
		// bestT stays NaN when no prefix has F1 above 0, for example when nothing is correct.
		double bestF = 0, bestP = 0, bestR = 0, bestT = Double.NaN;
		double correct = 0;
		for (int i = 0; i < sorted.size(); i++) {
			correct += sorted.get(i)[0];
			// a threshold sits only between different confidences
			if (i + 1 < sorted.size() && sorted.get(i + 1)[1] == sorted.get(i)[1])
				continue;
			// Example: confidences 0.9 (correct), 0.8 (wrong) and 0.8 (correct), with outOfRecall
			// 1, give gold 3. Index 0 gives p 1, r 1/3 and F1 0.5. Index 1 is skipped as a tie.
			// Index 2 gives p and r of 2/3 and F1 0.667, so the best threshold is 0.8.
			double p = correct / (i + 1), r = gold == 0 ? 0 : correct / gold;
			// The strict comparison keeps the higher threshold when two give equal F1.
			if (f1(p, r) > bestF) {
				bestF = f1(p, r);
				bestP = p;
				bestR = r;
				bestT = sorted.get(i)[1];
			}
		}
		double p = sorted.isEmpty() ? 0 : totalCorrect / sorted.size();
		double r = gold == 0 ? 0 : totalCorrect / gold;
		return "answered " + sorted.size() + ", correct " + (int) totalCorrect + ", out of recall " + outOfRecall
				+ "\nprecision " + Lang.dblStr(p) + " recall " + Lang.dblStr(r) + " F1 " + Lang.dblStr(f1(p, r))
				+ "\nbest threshold " + Lang.dblStr(bestT) + ": precision " + Lang.dblStr(bestP) + " recall "
				+ Lang.dblStr(bestR) + " F1 " + Lang.dblStr(bestF);
	}
}
