package com.ibm.research.time_series.transforms.reducers.math;

/**
 * Sample distance covariance and distance variance (from double-centred distance matrices).
 */
class DistanceCorrelationUtils {

    /** @return the distance covariance of two samples of equal size */
    static double dCov(double[] x, double[] y) {
        double[][] a = centredDistances(x);
        double[][] b = centredDistances(y);
        int n = x.length;
        double sum = 0;
        for (int j = 0; j < n; j++)
            for (int k = 0; k < n; k++)
                sum += a[j][k] * b[j][k];
        return Math.sqrt(Math.max(0.0, sum / ((double) n * n)));
    }

    /** @return the distance variance of a sample */
    static double dVar(double[] x) {
        return dCov(x, x);
    }

    private static double[][] centredDistances(double[] x) {
        int n = x.length;
        double[][] d = new double[n][n];
        double[] rowMean = new double[n];
        double grandMean = 0;
        for (int j = 0; j < n; j++) {
            for (int k = 0; k < n; k++) {
                d[j][k] = Math.abs(x[j] - x[k]);
                rowMean[j] += d[j][k] / n;
            }
            grandMean += rowMean[j] / n;
        }
        for (int j = 0; j < n; j++)
            for (int k = 0; k < n; k++)
                d[j][k] = d[j][k] - rowMean[j] - rowMean[k] + grandMean;
        return d;
    }
}
