package com.ibm.research.time_series.transforms.interpolators;

import com.ibm.research.time_series.core.functions.Interpolator;
import com.ibm.research.time_series.core.observation.Observation;

import org.apache.commons.math3.analysis.interpolation.SplineInterpolator;

/**
 * Interpolators are the default {@link Interpolator} implementations. Implementations are provided for
 * Java Double numerical values. The interface still allows for implementations across data types.
 *
 */
public class Interpolators {

 
  /**
   * Linearly interpolates, returning NaN when both sequences are empty
   * 
   * @return the linear interpolation method
   */
  public static Interpolator<Double> linear() {
    // Only the first element of each side is used. history.first() is taken as the left neighbour
    // and future.first() as the right one.
    return (history, future, timestamp) -> {
      if(history.isEmpty() && future.isEmpty()) 
        return Double.NaN;
      
      // With only one side present, the nearest known value is carried over unchanged.
      if(history.isEmpty())
        return future.first().getValue();
      
      if(future.isEmpty())
        return history.first().getValue();
      
     // For example, neighbours (10, 2.0) and (20, 4.0) at timestamp 15 give 2.0 + 2.0 * 0.5 = 3.0.
     return history.first().getValue() + (future.first().getValue() - history.first().getValue()) *
          (((double) timestamp - history.first().getTimestamp()) / ((double) future.first().getTimestamp() - history.first().getTimestamp()));
    };
  }
  
  /**
   * Cubically interpolates, returning NaN when both sequences are empty
   * 
   * @return the cubic interpolation method
   */
  public static Interpolator<Double> cubic() {
    return (history, future, timestamp) -> {
        double result;
        if(history.size() == 0 && future.size() == 0) {
          result = Double.NaN;
        }
        else if(history.size() != 0 && future.size() == 0) {
          result = history.first().getValue();
        }
        else if(history.size() == 0 && future.size() != 0) {
          result = future.first().getValue();
        }
        else if(history.size() + future.size() <= 2) {
          result = linear().interpolate(history, future, timestamp); 
        }
        else {
          SplineInterpolator spline = new SplineInterpolator();
          // This appends the future points into the history collection itself, so the spline is
          // fitted over both sides as one sequence of points.
          history.addAll(future);
          double[] timestamps = history.stream().mapToDouble(Observation::getTimestamp).toArray();
          double[] values = history.stream().mapToDouble(Observation::getValue).toArray();
          // SplineInterpolator requires strictly increasing x values, so duplicate timestamps make
          // it throw.
          result = spline.interpolate(timestamps, values).value(timestamp);
        }
        
        return result;  
    };
  }
  
}
