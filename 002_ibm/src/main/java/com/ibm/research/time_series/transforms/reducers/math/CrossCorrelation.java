package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.BinaryReducer;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Segment;

import edu.emory.mathcs.jtransforms.fft.DoubleFFT_1D;

import java.util.Arrays;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.math3.stat.descriptive.moment.Mean;

class CrossCorrelation extends BinaryReducer<Double, Double, Segment<Double>> {

	@Override
  public Segment<Double> reduceSegment(Segment<Double> left, Segment<Double> right) {
	      

	  		// Only values are used and timestamps are ignored, so both segments are treated as
	  		// evenly spaced samples.
	  		double[] leftArray = left.stream().mapToDouble(Observation::getValue).toArray(); 
	        double[] rightArray = right.stream().mapToDouble(Observation::getValue).toArray(); 
	        
	        //lengths should be the same, otherwise only warn
	        if (leftArray.length!=rightArray.length) {
	        		System.out.println("WARNING: series lengths are different. Consider padding for accurate results");
	        }
	        
	        
	        int originalLengthLeft = leftArray.length;
	        
	        //subtract the mean and do scaling $X = \dfrac {X - \mu} { sigma X  }$

	        double meanX = new Mean().evaluate(leftArray);
	        double meanY = new Mean().evaluate(rightArray);
	        
	        
	        // Commons-math StandardDeviation is the bias-corrected (n-1) form. A constant segment
	        // gives 0 here, which turns every normalized value into NaN.
	        double sdX = new org.apache.commons.math3.stat.descriptive.moment.StandardDeviation().evaluate(leftArray);
	        double sdY = new org.apache.commons.math3.stat.descriptive.moment.StandardDeviation().evaluate(rightArray);

	        for(int i=0; i< leftArray.length; i++)
	        	leftArray[i] = (leftArray[i] - meanX)/sdX; 

	        for(int i=0; i< rightArray.length; i++)
	        		rightArray[i] = (rightArray[i] - meanY)/sdY; 

	        
	        //this is mandatory to avoid aliasing
	        int fftSize =  (leftArray.length*2 -1) ;
	        
	        //need to make complex as jtransform does that way
	        double[] leftComplexArray = new double[fftSize*2];
	        // JTransforms complex arrays interleave values: real part at even index, imaginary
	        // part at odd index. Unset slots stay 0 and act as zero padding.
	        double[] rightComplexArray = new double[fftSize*2];
	        
	        
	        
	        for (int i = 0; i < leftArray.length ; i++) {
				//real
				leftComplexArray[2*i]=leftArray[i];
	        }
	        
	        for (int i = 0; i < Math.min(rightArray.length, fftSize) ; i++) {
				//real
				rightComplexArray[2*i]=rightArray[i];
	        }
		  
	        DoubleFFT_1D doubleFFT_1D = new DoubleFFT_1D(fftSize);
	        doubleFFT_1D.complexForward(leftComplexArray) ;	     	
	        doubleFFT_1D.complexForward(rightComplexArray) ;
	        	       	        
	        //multiply X(f) by the complex conjugate of Y(f)
	        double[] resultComplex= new double[rightComplexArray.length];
	        
	        for (int i =0; i < resultComplex.length; i+=2) {
	        	
	        	// For X = a+bi and conj(Y) = c-di, the product is (ac+bd) + (bc-ad)i; conj holds
	        	// -d.
	        	double conj = rightComplexArray[i+1] * (-1);
	        	
				double real = (leftComplexArray[i] * rightComplexArray[i] - leftComplexArray[i + 1] * conj);
	        	
				double imaginary = leftComplexArray[i] * conj + leftComplexArray[i + 1] * rightComplexArray[i] ;
	        	
	        	resultComplex[i] = real;
	        	resultComplex[i+1] = imaginary;
	        }
	        
	        // Passing true makes the inverse divide by fftSize, so only the (n-1) scaling below
	        // remains.
	        doubleFFT_1D.complexInverse(resultComplex, true) ;
	       
	        
	        //get the real portion
	        double[] resultReals = new double[fftSize];
	        
	        
	        // Dividing by n-1 matches the sample standard deviation, making the zero-lag value the
	        // Pearson correlation. A single-point segment divides by 0.
	        for(int i = 0; i< fftSize; i++)
	        	resultReals[i] = resultComplex[i*2]/(originalLengthLeft -1);
	       
	        //swap the two halves of resultReals so that zero lag sits in the middle
	        
	        
	        double[] end = Arrays.copyOfRange(resultReals, (fftSize/2 +1), fftSize);
	        // For n = 4 (fftSize 7), end holds indices 4..6 (negative lags) and start holds 0..3.
	        // This puts zero lag at index 3 of finalArray.
	        double[] start = Arrays.copyOfRange(resultReals, 0, (fftSize/2 +1)) ;
	      
	        
	        double[] finalArray = (double[]) ArrayUtils.addAll(end, start); 
	        
	        //now make Observations out of this and create a ObservationCollection out of this
	        ObservationCollection<Double>  series = Observations.empty(); 
	        
	        int count=0;
	        
	        // finalArray always has odd length 2n-1, so half is n-1.
	        long half = finalArray.length/2;
	        
	        // For length 7 and half 3, timestamps run from start-4 to start+2, giving exactly 7
	        // points; index 3 (zero lag) lands at start-1.
	        for (long ts= left.start-half-1; ts< left.start+half;ts++) {
	        		series.add(new Observation<Double>(ts, finalArray[count++]));
	        }
	        
	        
	        //now create a segment out of it;
	       
	        return Segment.fromSeries(left.start-half-1, left.start+half-1, series);

   }
}
