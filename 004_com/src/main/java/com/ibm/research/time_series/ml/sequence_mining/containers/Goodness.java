/*
 * Holds a confusion matrix of four counts and eight double measures describing how well a model's
 * score separates left series from right ones. Nothing is computed or checked here: the caller
 * supplies all twelve values, so the doubles are only as consistent with the counts as the code
 * that built them. Instances are read through public final fields and printed with toString.
 */
package com.ibm.research.time_series.ml.sequence_mining.containers;

import java.io.Serializable;

/**
 * How well a model's score separates the left series (positive) from the right ones.
 */
public class Goodness implements Serializable {
    private static final long serialVersionUID = 6121290476377622047L;
    /**
     * With the left series as the positive class, truePositives plus falseNegatives should count
     * the left series scored, and falsePositives plus trueNegatives the right ones.
     */
    public final long truePositives;
    public final long falsePositives;
    public final long trueNegatives;
    public final long falseNegatives;
    public final double precisionLeft;
    public final double precisionRight;
    public final double falseAlarmRateLeft;
    public final double falseAlarmRateRight;
    public final double oddsBeforeScore;
    public final double oddsAfterScore;
    public final double coverageLeft;
    public final double coverageRight;

    /**
     * Twelve positional arguments: four longs, then eight doubles in left/right pairs; swapping
     * two of them still compiles and silently mislabels a measure.
     */
    public Goodness(long truePositives, long falsePositives, long trueNegatives, long falseNegatives,
                    double precisionLeft, double precisionRight, double falseAlarmRateLeft, double falseAlarmRateRight,
                    double oddsBeforeScore, double oddsAfterScore, double coverageLeft, double coverageRight) {
        this.truePositives = truePositives;
        this.falsePositives = falsePositives;
        this.trueNegatives = trueNegatives;
        this.falseNegatives = falseNegatives;
        this.precisionLeft = precisionLeft;
        this.precisionRight = precisionRight;
        this.falseAlarmRateLeft = falseAlarmRateLeft;
        this.falseAlarmRateRight = falseAlarmRateRight;
        this.oddsBeforeScore = oddsBeforeScore;
        this.oddsAfterScore = oddsAfterScore;
        this.coverageLeft = coverageLeft;
        this.coverageRight = coverageRight;
    }

    @Override
    public String toString() {
        // Prints everything on one line, abbreviating the four counts as tp, fp, tn and fn.
        return "goodness(tp=" + truePositives + ", fp=" + falsePositives + ", tn=" + trueNegatives + ", fn=" + falseNegatives
                + ", precision-left=" + precisionLeft + ", precision-right=" + precisionRight
                + ", false-alarm-rate-left=" + falseAlarmRateLeft + ", false-alarm-rate-right=" + falseAlarmRateRight
                + ", odds-before-score=" + oddsBeforeScore + ", odds-after-score=" + oddsAfterScore
                + ", coverage-left=" + coverageLeft + ", coverage-right=" + coverageRight + ")";
    }
}
