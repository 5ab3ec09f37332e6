/*
 * Runs a one-dimensional complex FFT over the values of a segment and returns the transformed
 * values as an array of Complex in the same order; the TransformType given at construction picks
 * forward or inverse.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

import java.util.Arrays;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.TransformType;
import org.jtransforms.fft.DoubleFFT_1D;

public class ComplexFFT extends UnaryReducer<Complex, Complex[]> {
    private TransformType transformType;

    ComplexFFT(final TransformType transformType) {
        this.transformType = transformType;
    }

    @Override
    public Complex[] reduceSegment(Segment<Complex> segment) {
        //Flattening the complex values into interleaved real and imaginary parts
        final double[] complexInitial = segment.toTimeSeriesStream()
                                                .flatMap(complex -> Arrays.asList(complex.getReal(), complex.getImaginary()))
                                                .collect()
                                                .stream()
                                                .mapToDouble(Observation::getValue)
                                                .toArray();
        // The plan is sized in complex points, so it works on the interleaved array of 2n doubles
        // built above; for 3 values that is 6 doubles.
        final DoubleFFT_1D doubleFFT_1D = new DoubleFFT_1D(segment.size());

        //Running the FFT instance
        switch (transformType) {
            case FORWARD:
                doubleFFT_1D.complexForward(complexInitial);
                break;
            case INVERSE:
                // Passing true scales the inverse by 1/n, so a forward transform followed by an
                // inverse one gives back the input values.
                doubleFFT_1D.complexInverse(complexInitial, true);
                break;
        }

        //Transforming the FFT output into a format of choice
        final Complex[] resultComplex = new Complex[segment.size()];
        for (int i = 0; i < resultComplex.length; ++i) {
            // Element i is read back from the real part at index 2i and the imaginary part at
            // index 2i+1.
            final Complex complex = new Complex(complexInitial[2 * i], complexInitial[2 * i + 1]);
            resultComplex[i] = complex;
        }
        return resultComplex;
    }

    @Override
    public Object clone() {
        return new ComplexFFT(this.transformType);
    }
}
