package com.ibm.research.time_series.transforms.transformers.stats;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.SegmentTimeSeries;
import com.ibm.research.time_series.core.transform.BinaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.transforms.transformers.stats.granger.GrangerTestResult;

import org.apache.commons.math3.distribution.FDistribution;
import org.apache.commons.math3.stat.StatUtils;
import org.apache.commons.math3.stat.regression.OLSMultipleLinearRegression;

@Deprecated
class GrangerCausality extends BinaryTransform<Double, Double, GrangerTestResult> {

	private static final long serialVersionUID = 4422010704509383257L;
	private long window;
	private long step;
	private int lag;

	GrangerCausality(long window, long step, int lag) {
		this.window = window;
		this.step = step;
		this.lag = lag;
	}

	@Override
	public ObservationCollection<GrangerTestResult> evaluate(long t1, long t2, boolean inclusive) {
		SegmentTimeSeries<Double> left = getTimeSeriesLeft().segment(window, step);
		SegmentTimeSeries<Double> right = getTimeSeriesRight().segment(window, step);

		return left.<Double, Pair<Segment<Double>, Segment<Double>>>innerJoin(right, Pair::new).<GrangerTestResult>map(windows -> {
			try {
				// This check runs inside the map, and the catch below turns the exception into a
				// NaN result for every window.
				if (lag < 1) {
					throw new TSRuntimeException("lag should be 1 or greater:" + lag);
				}
				double[] x = windows.left.stream().mapToDouble(Observation::getValue).toArray();
				double[] y = windows.right.stream().mapToDouble(Observation::getValue).toArray();

				// Shorter windows, such as partial trailing segments, are rejected here and so
				// yield a NaN result.
				if (x.length < window || y.length < window) {
					throw new TSRuntimeException("incorrect window size:" + window + x.length + "," + y.length);
				}
				
		        OLSMultipleLinearRegression h0 = new OLSMultipleLinearRegression();
		        OLSMultipleLinearRegression h1 = new OLSMultipleLinearRegression();
		        double[][] laggedY = createLaggedSeries(lag, y);
		        double[][] laggedXY = createLaggedSeries(lag, x, y);
		        // n is y.length - lag, the number of samples with a full lag history.
		        int n = laggedY.length;
		        // The targets are y without its first lag values, which aligns target j with the
		        // lag rows built from indices j..j+lag-1.
		        h0.newSampleData(strip(lag, y), laggedY);
		        h1.newSampleData(strip(lag, y), laggedXY);
		        double[] rs0 = h0.estimateResiduals();
		        double[] rs1 = h1.estimateResiduals();

				double TSS1 = tss(strip(lag, y));
		        double RSS0 = sumOfSquares(rs0);
		        double RSS1 = sumOfSquares(rs1);
		        // The denominator degrees of freedom are n - 2*lag - 1. For lag 2 and window 20,
		        // n=18 and df2=13.
		        double ftest = ((RSS0 - RSS1) / lag) / (RSS1 / (n - 2 * lag - 1));
		        FDistribution fDist = new FDistribution(lag, n - 2 * lag - 1);
		        double pValue = 1 - fDist.cumulativeProbability(ftest);
		        // The second value is the R² of the model that includes lagged x.
		        return new GrangerTestResult(ftest, 1 - (RSS1 / TSS1), pValue);
			}
			catch(Exception e) {
				// Any failure, including an invalid lag or a short window, gives (NaN, NaN, NaN),
				// which no valid test result has.
				return new GrangerTestResult(Double.NaN, Double.NaN, Double.NaN);
			}
		}).getValues(t1, t2, inclusive);
	}

	private static double tss(double[] y) {
		double res = 0;
		double avg = StatUtils.mean(y);
		for (double yi : y) {
			res += (yi - avg) * (yi - avg);
		}
		return res;
	}

	/**
	 * Builds a regression design matrix: row j holds series[i][j .. j+lags-1] for each
	 * series in turn, followed by a constant 1.
	 * @param lags - number of lags to build
	 * @param series - list of series to lag
	 * @return the lagged design matrix with one row per usable sample
	 */
	private static double[][] createLaggedSeries(int lags, double[]... series) {
		// For series length 10 and lags 3 there are 7 rows, and series i fills columns i*lags to
		// i*lags+lags-1.
		int n = series[0].length - lags;
		double[][] result = new double[n][lags * series.length + 1]; // regression constants

		for (int i = 0; i < series.length; i++) {
			double[] ai = series[i];
			for (int l = 0; l < lags; l++) {
				for (int j = 0; j < n; j++) {
					result[j][i * lags + l] = ai[l + j];
				}
			}
		}
		for (int i = 0; i < n; i++) {
			result[i][lags * series.length] = 1; // for regression constant
		}
		return result;
	}

	private static double sumOfSquares(double[] values) {
		double result = 0;
		for (double v : values) {
			result += v * v;
		}
		return result;
	}

	/**
	 * Drops the first skip values; skip must not exceed values.length.
	 */
	private static double[] strip(int skip, double[] values) {
		double[] result = new double[values.length - skip];
		System.arraycopy(values, skip, result, 0, result.length);
		return result;
	}
}
