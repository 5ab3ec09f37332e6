/*
 * Reduces two segments of doubles to the best normalised mutual information over grids of
 * equal-width bins. Values are paired by position up to the shorter length. Every grid from 2x2 up
 * to the bin limits is tried while nx * ny stays within max(4, n^exp), and the highest score is
 * returned along with its grid sizes.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.BinaryReducer;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.transforms.reducers.math.containers.MutualInformationCriterionResult;

import java.util.Iterator;

/**
 * The maximal information criterion of two series' values, paired by position: over every grid of
 * nx by ny equal-width bins (on [xMin, xMax] and [yMin, yMax], nx * ny at most n^exp), the mutual
 * information of the binned values divided by log2(min(nx, ny)); the largest wins.
 */
class MutualInformationCriterion extends BinaryReducer<Double, Double, MutualInformationCriterionResult> {
    private static final long serialVersionUID = 5590125493493413637L;
    private final double xMin, xMax, yMin, yMax, exp;
    private final int maxXBins, maxYBins;

    /**
     * The bin ranges are fixed per instance; the six-argument constructor sets exp to 0.6.
     */
    MutualInformationCriterion(double xMin, double xMax, int maxXBins, double yMin, double yMax, int maxYBins, double exp) {
        this.xMin = xMin;
        this.xMax = xMax;
        this.maxXBins = maxXBins;
        this.yMin = yMin;
        this.yMax = yMax;
        this.maxYBins = maxYBins;
        this.exp = exp;
    }

    MutualInformationCriterion(double xMin, double xMax, int maxXBins, double yMin, double yMax, int maxYBins) {
        this(xMin, xMax, maxXBins, yMin, yMax, maxYBins, 0.6);
    }

    /**
     * Maps a value to a bin by linear scaling, clamped to [0, bins-1]. For example, 7.5 on [0,10]
     * with 4 bins gives (int) 3.0 = 3. A value of 10 or more also lands in bin 3, and values below
     * min land in bin 0.
     */
    private static int bin(double v, double min, double max, int bins) {
        int b = (int) ((v - min) / (max - min) * bins);
        return Math.max(0, Math.min(bins - 1, b));
    }

    @Override
    public MutualInformationCriterionResult reduceSegment(Segment<Double> left, Segment<Double> right) {
        int n = Math.min(left.size(), right.size());
        double[] x = new double[n], y = new double[n];
        Iterator<Observation<Double>> l = left.iterator(), r = right.iterator();
        for (int i = 0; i < n; i++) {
            x[i] = l.next().getValue();
            y[i] = r.next().getValue();
        }
        // The floor of 4 keeps the 2x2 grid allowed for small n. For example, n=100 and exp=0.6
        // give about 15.8, so grids such as 2x7 and 3x5 qualify but 2x8 does not.
        double limit = Math.max(4, Math.pow(n, exp));
        // Starts at 0 with no grid, so a result with 0 bins means no grid scored above 0, for
        // instance when a bin limit is below 2.
        MutualInformationCriterionResult best = new MutualInformationCriterionResult(0.0, 0, 0);
        for (int nx = 2; nx <= maxXBins; nx++) {
            // The ny loop ends at the first ny whose product with nx exceeds the limit.
            for (int ny = 2; ny <= maxYBins && nx * ny <= limit; ny++) {
                double[][] joint = new double[nx][ny];
                double[] px = new double[nx], py = new double[ny];
                for (int i = 0; i < n; i++) {
                    int bx = bin(x[i], xMin, xMax, nx), by = bin(y[i], yMin, yMax, ny);
                    // Each pair adds 1/n to its cell and to both marginals, so each table sums to
                    // 1.
                    joint[bx][by] += 1.0 / n;
                    px[bx] += 1.0 / n;
                    py[by] += 1.0 / n;
                }
                double mi = 0.0;
                for (int i = 0; i < nx; i++)
                    for (int j = 0; j < ny; j++)
                        if (joint[i][j] > 0) mi += joint[i][j] * Math.log(joint[i][j] / (px[i] * py[j]));
                // Dividing by ln(min(nx, ny)) cancels the log base, which makes the score equal to
                // the bit-valued information over log2 of the smaller bin count.
                double normalised = mi / Math.log(Math.min(nx, ny));
                // The strict > keeps the first grid reached among equal scores, meaning the
                // smallest nx, then the smallest ny.
                if (normalised > best.mic) best = new MutualInformationCriterionResult(normalised, nx, ny);
            }
        }
        return best;
    }
}
