package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.Arrays;

/**
 * Symbolic Aggregate approXimation transform.
 *
 */
@SuppressWarnings("serial")
class SAXTransform extends UnaryTransform<Double, Integer> {

    /**
     * Ascending inner boundaries. Symbol i covers values from bins[i-1] to bins[i], so symbols run
     * from 0 to bins.length.
     */
    private double[] bins;

    /**
     * Specify the number of approximations
     *
     * @param min
     *            the minimum bound
     * @param max
     *            the maximum bound
     * @param numBins
     *            number of bins for transform to combine to
     *
     */
    SAXTransform(double min, double max, int numBins) {
        // numBins - 1 evenly spaced inner boundaries. min 0, max 10, numBins 5 gives binSize 2 and
        // bins {2, 4, 6, 8}.
        bins = new double[numBins - 1];
        double binSize = (max - min) / (numBins);
        for (int i = 0; i < bins.length; i++) {
            bins[i] = min + binSize * (i + 1);
        }
    }

    /**
     * Specify the boundaries between bins for the SAX mapping. The number of bins is assumed to be equal to boundaries.length + 1
     *
     * @param boundaries
     *            the bins' boundaries
     *
     */
    SAXTransform(double[] boundaries) {
        // The array is used as given. Arrays.binarySearch requires it sorted ascending.
        this.bins = boundaries;
    }

    /**
     * Returns the lower and upper bounds of the bin represented by the given symbolIndex
     *
     * @param symbolIndex
     *            SAX index
     * @return lower and upper bounds for the symbol
     *
     */
    public double[] getBounds(int symbolIndex) {
        double[] result = new double[2];
        // The lowest and highest symbols are open-ended.
        result[0] = (symbolIndex > 0) ? bins[symbolIndex - 1] : Double.NEGATIVE_INFINITY;
        result[1] = (symbolIndex < bins.length) ? bins[symbolIndex] : Double.POSITIVE_INFINITY;
        return result;
    }

    @Override
    public ObservationCollection<Integer> evaluate(long t1, long t2, boolean inclusive) {
        MutableObservationCollection<Integer> resultingTimeSeries = new MutableObservationCollection<>();
        ObservationCollection<Double> values = this.getTimeSeries().getValues(t1, t2, inclusive);
        for (Observation<Double> value : values) {
            int index = Arrays.binarySearch(bins, value.getValue());
            // A value equal to a boundary goes to the bin above it. With bins {1, 2, 3, 4}, the
            // value 2 is found at 1 and gives symbol 2. The value 2.5 returns -3, which also gives
            // symbol 2.
            index = index >= 0 ? index + 1 : -index - 1;
            resultingTimeSeries.add(new Observation<Integer>(value.getTimeTick(), index));
        }
        return resultingTimeSeries;
    }

    @Override
    public Object clone() {
        // The clone shares the same boundary array.
        return new SAXTransform(bins);
    }

    public static void main(String[] args) {
        /* bins = [-Infinity, 1, 2, 3, 4, Infinity] */
        double[] bins = new double[] { 1, 2, 3, 4 };
        TSBuilder<Double> tsBuilder = new TSBuilder<>();
        for (int i = 0; i < 10; i++) {
            double value = Math.random() * 6;
            tsBuilder.add(i, value);
        }
        SAXTransform saxTransform = new SAXTransform(bins);
        TimeSeries<Double> ts = tsBuilder.result().toTimeSeriesStream();
        TimeSeries<Integer> saxTs = ts.transform(saxTransform);
        ts.print();
        saxTs.print();
    }

}
