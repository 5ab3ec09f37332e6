package com.ibm.research.time_series.transforms.interpolators;

import com.ibm.research.time_series.core.functions.Interpolator;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;

import java.util.stream.Stream;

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
    // Only the nearest element of each side is used: history.last() is the left neighbour and
    // future.first() the right one.
    return (history, future, timestamp) -> {
      if(history.isEmpty() && future.isEmpty()) 
        return Double.NaN;
      
      // With only one side present, the nearest known value is carried over unchanged.
      if(history.isEmpty())
        return future.first().getValue();
      
      if(future.isEmpty())
        return history.last().getValue();
      
     // For example, neighbours (10, 2.0) and (20, 4.0) at timestamp 15 give 2.0 + 2.0 * 0.5 = 3.0.
     return history.last().getValue() + (future.first().getValue() - history.last().getValue()) *
          (((double) timestamp - history.last().getTimeTick()) / ((double) future.first().getTimeTick() - history.last().getTimeTick()));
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
          result = history.last().getValue();
        }
        else if(history.size() == 0 && future.size() != 0) {
          result = future.first().getValue();
        }
        else if(history.size() + future.size() <= 2) {
          result = linear().interpolate(history, future, timestamp); 
        }
        else {
          SplineInterpolator spline = new SplineInterpolator();
          // The spline is fitted over both sides as one sequence of points.
          double[] timestamps = Stream.concat(history.stream(), future.stream()).mapToDouble(Observation::getTimeTick).toArray();
          double[] values = Stream.concat(history.stream(), future.stream()).mapToDouble(Observation::getValue).toArray();
          // SplineInterpolator requires strictly increasing x values, so duplicate timestamps make
          // it throw.
          result = spline.interpolate(timestamps, values).value(timestamp);
        }
        
        return result;  
    };
  }
  
  /**
   * @return linear interpolation over up to historySize / futureSize neighbours, fill where there are none
   */
  public static Interpolator<Double> linear(double fill, int historySize, int futureSize) {
    return sized(linear(), fill, historySize, futureSize);
  }

  /**
   * @return cubic spline interpolation over up to historySize / futureSize neighbours, fill where there are none
   */
  public static Interpolator<Double> cubic(double fill, int historySize, int futureSize) {
    return sized(cubic(), fill, historySize, futureSize);
  }

  private static Interpolator<Double> sized(Interpolator<Double> interpolator, double fill, int historySize, int futureSize) {
    return new Interpolator<Double>() {
      private static final long serialVersionUID = 2164738413627419083L;

      @Override
      public Double interpolate(ObservationCollection<Double> history, ObservationCollection<Double> future, long timeTick) {
        return history.isEmpty() && future.isEmpty() ? fill : interpolator.interpolate(history, future, timeTick);
      }

      @Override
      public int getHistorySize() {
        return historySize;
      }

      @Override
      public int getFutureSize() {
        return futureSize;
      }
    };
  }

}
