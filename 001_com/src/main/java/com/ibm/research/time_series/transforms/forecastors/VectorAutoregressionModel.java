/*
 * Fits and runs a vector autoregression. train regresses each variable's next value on the last
 * historyLen values of every variable using ordinary least squares, and predict repeatedly applies
 * the fitted coefficients to a rolling window that is fed back after each step. The window holds
 * one contiguous block of historySize values per variable, oldest first, and shiftHistory keeps
 * that layout whenever a new vector arrives. Both predict and update change the window, so the
 * order of their calls decides later forecasts.
 */
package com.ibm.research.time_series.transforms.forecastors;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.utils.Pair;

import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;
import java.util.stream.IntStream;

import org.apache.commons.math3.stat.regression.OLSMultipleLinearRegression;

public class VectorAutoregressionModel {
    private int numVars;
    private double[] intercepts;
    private double[][] regressionParams;
    /**
     * Regressor row for the next step, made of numVars blocks of historySize values each.
     */
    private double[] latestHistory;
    private int historySize;

    private VectorAutoregressionModel(
            final double[][] history,
            final int historySize,
            final double[][] rawvector,
            final double[][] regressionParams) {
        this.historySize = historySize;
        this.numVars = rawvector.length;
        // OLS puts the intercept at index 0 of each parameter vector; the remaining entries line
        // up with latestHistory.
        this.intercepts = Arrays.stream(regressionParams)
                .mapToDouble(regressionParam -> regressionParam[0])
                .toArray();
        this.regressionParams = Arrays.stream(regressionParams)
                .map(x -> Arrays.copyOfRange(x, 1, x.length))
                .toArray(double[][]::new);
        // The last training window lacks the final sample, so shifting in the last column of
        // rawvector makes the window cover the most recent historySize values.
        this.latestHistory = history[history.length-1];

        this.shiftHistory(Arrays.stream(rawvector)
                .mapToDouble(d -> d[rawvector[0].length-1])
                .toArray());
    }

    private void shiftHistory(final double[] latestPrediction) {
        final double[] newLast = new double[this.latestHistory.length];
        int latestPredictionIndex = 0;
        for (int i = 0; i < newLast.length - 1; i++) {
            // The last slot of each block takes the new value and the other slots move one place
            // left; for example, historySize 2 with [a1,a2,b1,b2] and new values [p,q] gives
            // [a2,p,b2,q].
            if ((i+1) % this.historySize != 0) {
                newLast[i] = this.latestHistory[i+1];
            } else {
                newLast[i] = latestPrediction[latestPredictionIndex];
                latestPredictionIndex++;
            }
        }
        // The loop stops one short, so the final block's last slot is filled here.
        newLast[newLast.length-1] = latestPrediction[latestPredictionIndex];
        this.latestHistory = newLast;
    }

    public static VectorAutoregressionModel train(final double[][] vectorTS, final int historyLen) {
        if (vectorTS.length == 0) {
            throw new TSRuntimeException("vector must be of non-zero length", new IllegalArgumentException());
        }
        if (historyLen >= vectorTS[0].length) {
            throw new TSRuntimeException("your history length must be less than your vector length", new IllegalArgumentException());
        }
        // length of timestamp y values (offset by history in data)
        final double[][] yVectors = Arrays
                .stream(vectorTS)
                .map(vectorT -> IntStream
                        .range(0, vectorT.length - historyLen)
                        .mapToDouble(j -> vectorT[historyLen + j])
                        .toArray())
                .toArray(double[][]::new);
        final double[][] xHistory = new double[vectorTS[0].length-historyLen][historyLen*vectorTS.length];
        // Window w holds samples w through w+historyLen-1 of every variable; with 6 samples and
        // historyLen 1 there are 5 windows of numVars values each.
        for (int indexWindow = 0; indexWindow < (vectorTS[0].length-historyLen); indexWindow++) {
            final double[] xWindow = new double[historyLen*vectorTS.length];
            int countInWindow = 0;
            for (final double[] vectorT : vectorTS) {
                for (int j = 0; j < historyLen; j++) {
                    xWindow[countInWindow] = vectorT[indexWindow + j];
                    countInWindow++;
                }
            }
            xHistory[indexWindow] = xWindow;
        }
        // Variables are fitted in parallel and then sorted by index, so row v of regressionParams
        // belongs to variable v.
        final double[][] regressionParams = IntStream.range(0, vectorTS.length)
                .mapToObj( i -> new Pair<>(i, yVectors[i]))
                .parallel()
                .map(ys -> {
                    final OLSMultipleLinearRegression ols = new OLSMultipleLinearRegression();
                    ols.newSampleData(ys.right, xHistory);
                    return new Pair<>(ys.left, ols.estimateRegressionParameters());
                })
                .sorted(Comparator.comparing(x -> x.left))
                .map(x -> x.right)
                .toArray(double[][]::new);
        return new VectorAutoregressionModel(
                xHistory,
                historyLen,
                vectorTS,
                regressionParams);
    }

    public double[] predict(final int nSteps) {
        double[] result = null;
        for (int i = 0; i < nSteps; i++) {
            final double[] sums = new double[this.numVars];
            for (int sumI = 0; sumI < sums.length; sumI++) {
                double sum = 0;
                // Dot product of the window with variable sumI's coefficients, before its
                // intercept is added.
                for (int j = 0; j < this.regressionParams[0].length; j++) {
                    sum += this.latestHistory[j] * this.regressionParams[sumI][j];
                }
                sums[sumI] = sum;
            }
            result = sums;

            for (int j = 0; j < this.intercepts.length; j++) {
                // result and sums are the same array, so the intercepts are also part of the
                // values shifted into the window.
                result[j] += this.intercepts[j];
            }

            shiftHistory(sums);
        }
        // Only the last step's vector is returned, and it is null when nSteps is 0.
        return result;
    }

    public void update(final double[] vector) {
        this.shiftHistory(vector);
    }

    public static void main(final String... args) {
        final double[][] input = new double[][] {
        	{0.0, 1, 2, 3, 4, 5},
        	{6, 7, 8, 9, 10, 11},
        	{12, 13, 14, 15, 16, 17}
        };
        final VectorAutoregressionModel model = train(input, 1);
        // Each call advances the window, so the second line prints the step after the first.
        System.out.println(DoubleStream.of(model.predict(1)).boxed().map(x -> x.toString()).collect(Collectors.joining(",")));
        System.out.println(DoubleStream.of(model.predict(1)).boxed().map(x -> x.toString()).collect(Collectors.joining(",")));
    }
}
