package com.ibm.research.time_series.transforms.reducers.math;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CDF implements Serializable {
    private static final long serialVersionUID = -433978592259890684L;
    private List<Double> cdfBuckets;

    /**
     * Running sum of the bucket values. For example, {0.2, 0.3, 0.5} becomes {0.2, 0.5, 1.0}, so
     * the list is non-decreasing when the inputs are non-negative.
     */
    CDF(List<Double> bucketsNormalizedCounts) {
        cdfBuckets = new ArrayList<>(bucketsNormalizedCounts.size());

        double sum = 0;
        for (Double c : bucketsNormalizedCounts) {
            sum += c;
            cdfBuckets.add(sum);
        }
    }

    public List<Double> getBuckets() {
        return cdfBuckets;
    }

    /**
     * @param percentile (0 to 100)
     * @return the cumulative value of the bucket at the given percentile
     */
    public double percentile(double percentile) {
        // The percentile is scaled to a fraction, so 50 searches for 0.5.
        return cdfBuckets.get(getCeilingIndex(percentile / 100.0));
    }

    /**
     * Implements binary search for the first index greater than the target.
     * @param target must be between 0 and 1.
     * @return if there is an exact match, i.e., cdfBuckets[k] == target then the k-th index is
     * returned. Otherwise, the smallest index i such that cdfBuckets[i] > target is returned, or the
     * last index if no such index exists.
     */
    private int getCeilingIndex(double target) {
        int l = 0;
        int r = cdfBuckets.size() - 1;
        int result = cdfBuckets.size() - 1;
        while (l <= r) {
            final int m = (l + r) / 2;
            if (cdfBuckets.get(m) == target) return m;
            else if (cdfBuckets.get(m) < target) l = m + 1;
            else {
                // Keep the latest index above the target while narrowing left. With {0.2, 0.5,
                // 1.0}, a target of 0.3 gives 1, and 0.5 matches exactly at 1.
                result = m;
                r = m - 1;
            }
        }
        return result;
    }
}
