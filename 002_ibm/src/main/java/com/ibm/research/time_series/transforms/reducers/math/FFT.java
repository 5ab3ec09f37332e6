/*
 * Computes the discrete Fourier transform of a segment's values, taken in stream order, with
 * commons-math; the normalization and direction are fixed at construction and reused by clone.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

class FFT extends UnaryReducer<Double, Complex[]> {
	private static final long serialVersionUID = 8709768420843348940L;
	private DftNormalization dftNormalization;
    private TransformType transformType;
    
    /**
     * STANDARD normalization leaves forward results unscaled and divides inverse results by the
     * value count.
     */
    FFT(TransformType transformType) {
        this(DftNormalization.STANDARD, transformType);
    }

    FFT(DftNormalization dftNormalization, TransformType transformType) {
        this.dftNormalization = dftNormalization;
        this.transformType = transformType;
    }
    
    @Override
    public Complex[] reduceSegment(Segment<Double> segment) {
    		FastFourierTransformer fft = new FastFourierTransformer(this.dftNormalization);
        // The library accepts only a power-of-two count of values, so a segment of, for example, 6
        // values makes transform throw.
        return fft.transform(segment.stream().mapToDouble(Observation::getValue).toArray(), this.transformType);
    }

    @Override
    public Object clone() {
      return new FFT(dftNormalization, transformType);
    }   
}
