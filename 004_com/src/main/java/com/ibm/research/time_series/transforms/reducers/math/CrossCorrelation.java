/*
 * Computes the normalized cross-correlation of two segments over all lags with FFTs. Both value
 * arrays are standardized and zero-padded to 2n-1 complex points. They are then transformed,
 * multiplied with the right spectrum conjugated, inverted and divided by n-1. The lags are rotated
 * so negative ones come first and are stamped with consecutive timestamps around the left
 * segment's start. Series whose values never vary skip the FFT and give all zeros over the same
 * span.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.BinaryReducer;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.Arrays;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;
import org.jtransforms.fft.DoubleFFT_1D;

class CrossCorrelation extends BinaryReducer<Double, Double, Segment<Double>> {
	@Override
	public Segment<Double> reduceSegment(Segment<Double> left, Segment<Double> right) {
		double[] leftArray = left.stream().mapToDouble(Observation::getValue).toArray();
		double[] rightArray = right.stream().mapToDouble(Observation::getValue).toArray();

		if (leftArray.length != rightArray.length)
			System.out.println("WARNING: series lengths are different. Consider padding for accurate results");

		// A full linear correlation of two length-n arrays has 2n-1 lags, so padding to this size
		// keeps the circular FFT product from wrapping around.
		final int fftSize = 2*leftArray.length-1;
		final int originalLengthLeft = leftArray.length;

		final double meanX = (new Mean()).evaluate(leftArray);
		final double meanY = (new Mean()).evaluate(rightArray);

		final double sdX = (new StandardDeviation()).evaluate(leftArray);
		final double sdY = (new StandardDeviation()).evaluate(rightArray);

		// A zero standard deviation would divide by zero while standardizing. Here 2n-1 zeros are
		// returned instead; for n=3 they sit at timestamps start-3 to start+1.
		if (sdX == 0 || sdY == 0) {
			TSBuilder<Double> tsBuilder = Observations.<Double>newBuilder();
			for (long i = left.start - fftSize / 2 - 1; i <= (left.start + fftSize / 2) - 1; i++)
				tsBuilder.add(new Observation<Double>(i, 0d));

			return Segment.fromSeries(left.start - fftSize / 2 - 1, (left.start + fftSize / 2) - 1, tsBuilder.result());
		}

		//Standardize the arrays
		for (int i = 0; i < leftArray.length; i++)
			leftArray[i] = (leftArray[i] - meanX) / sdX;
		for (int i = 0; i < rightArray.length; i++)
			rightArray[i] = (rightArray[i] - meanY) / sdY;

		//Add padding
		double[] leftComplexArray = new double[2 * fftSize];
		double[] rightComplexArray = new double[2 * fftSize];
		for (int i = 0; i < leftArray.length; i++)
			leftComplexArray[2 * i] = leftArray[i];
		// The loop is bounded by fftSize because the right array may be longer than the left. Only
		// even slots are set, so the imaginary parts stay zero.
		for (int i = 0; i < Math.min(rightArray.length, fftSize); i++)
			rightComplexArray[2 * i] = rightArray[i];


		//Creating the FFT instance
		final DoubleFFT_1D doubleFFT_1D = new DoubleFFT_1D(fftSize);

		//Running a forward FFT in place on leftComplexArray.
		//The size of leftComplexArray is 2*fftSize.
		doubleFFT_1D.complexForward(leftComplexArray);

		//Running a forward FFT in place on rightComplexArray.
		//The size of rightComplexArray is 2*fftSize.
		doubleFFT_1D.complexForward(rightComplexArray);

		//Complex Multiply
		double[] resultComplex = new double[rightComplexArray.length];
		for (int i = 0; i < resultComplex.length; i += 2) {
			// Multiplies left by the conjugate of right: (a+bi)(c-di) gives real part ac+bd and
			// imaginary part bc-ad.
			double conj = rightComplexArray[i + 1] * -1;
			double real = (leftComplexArray[i] * rightComplexArray[i]) - (leftComplexArray[i + 1] * conj);
			double imaginary = (leftComplexArray[i] * conj) + (leftComplexArray[i + 1] * rightComplexArray[i]);
			resultComplex[i] = real;
			resultComplex[i + 1] = imaginary;
		}

		//Running an inverse FFT in place on resultComplex.
		//If scale equals true, the data is scaled by a factor of 1/fftSize
		doubleFFT_1D.complexInverse(resultComplex, true);

		//Get real numbers and normalize
		double[] resultReals = new double[fftSize];
		for (int i = 0; i < fftSize; i++) {
			// Dividing by n-1 matches the sample standard deviation used for standardizing, so
			// identical inputs give 1 at lag 0.
			resultReals[i] = resultComplex[i * 2] / (originalLengthLeft - 1);
		}

		//Rotate the result so that the negative lags come first
		double[] end = Arrays.copyOfRange(resultReals,(fftSize / 2) + 1, fftSize);
        double[] start = Arrays.copyOfRange(resultReals,0, (fftSize / 2) + 1);
        // For n=3 and fftSize 5, end holds entries 3 and 4 and start holds entries 0 to 2. Lag 0
        // therefore lands at index 2, which gets timestamp start-1.
        double[] finalArray = ArrayUtils.addAll(end, start);
        
        TSBuilder<Double> tsBuilder =  Observations.newBuilder();

        long half = finalArray.length / 2;
        int count = 0;
        for (long ts = (left.start - half) - 1; ts < left.start + half; ts++) {
            tsBuilder.add(new Observation<Double>(ts, finalArray[count]));
            count++;
		}
        
        return Segment.fromSeries((left.start - half) - 1
                , (left.start + half) - 1
                , tsBuilder.result());
	}
}
