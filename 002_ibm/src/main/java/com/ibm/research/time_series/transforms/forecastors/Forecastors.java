package com.ibm.research.time_series.transforms.forecastors;

import com.ibm.research.time_series.core.forecasting.ObservationForecastingModel;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.watson.pm.PMException;
import com.ibm.watson.pm.algorithms.arima.RegularARIMAAlgorithm;
import com.ibm.watson.pm.algorithms.average.RegularAveraging;
import com.ibm.watson.pm.algorithms.linear.RegularLinear;
import com.ibm.watson.pm.models.ForecastingModel;
import com.ibm.watson.pm.models.IForecastingModel;
import com.ibm.watson.pm.timeseries.TimeUnits;

/**
 * Forecastors are implementations of the {@link ObservationForecastingModel} interface <br>
 * using different models to predict future points in the time-series.
 *
 */
public class Forecastors {
  
  /**
   * Forecast using a general forecasting model
   * 
   * @param fm the forecasting model, such as IBM Predictive Modeling models
   * @param confidence the forecast confidence (between 0 and 1, 0.95 is a good value to start with)
   * @return the general forecastor
   */
  public static ObservationForecastingModel<Double> general(
      final IForecastingModel fm, double confidence) {
    // The model takes its confidence in predict, so confidence is not kept here; this is the only
    // factory here that takes a caller-built model.
    return new DoubleObservationForecastingModel(fm);
  }
  
  /**
   * Forecast using a averaging model
   * 
   * @return the average forecastor
   */
  public static ObservationForecastingModel<Double> average() {
    // The model starts untrained, so it has seen no data until observations are fed to the
    // returned forecastor.
    return new DoubleObservationForecastingModel(new ForecastingModel(new RegularAveraging()));
  }
  
  
  /**
   * Forecast using a averaging model, trained on the supplied training dataset
   * 
   * @param trainingData the data to train the model with
   * @return the average forecastor
   */
  public static ObservationForecastingModel<Double> average(Iterable<Observation<Double>> trainingData) {
    ForecastingModel fm = new ForecastingModel(new RegularAveraging());
    // Observations are fed one at a time in the order the Iterable yields them. An empty Iterable
    // returns an untrained model.
    trainingData.forEach(obs -> {
      try {
        fm.updateModel(TimeUnits.Undefined, obs.getTimeTick(), obs.getValue());
      } catch (PMException e) {
        // A PMException on one observation is printed, that observation is skipped, and training
        // continues with the rest.
        e.printStackTrace();
      }
    });
    
    return new DoubleObservationForecastingModel(fm);
  }
  
  /**
   * Forecast using an ARIMA model
   * 
   * @return the ARIMA forecastor
   */
  public static ObservationForecastingModel<Double> arima() {
    // The ARIMA model starts untrained, like the averaging one.
    return new DoubleObservationForecastingModel(new ForecastingModel(new RegularARIMAAlgorithm()));
  }
  
  /**
   * Forecast using an ARIMA model, trained on the supplied training dataset
   * 
   * @param trainingData the data to train the model with
   * @return the ARIMA forecastor
   */
  public static ObservationForecastingModel<Double> arima(Iterable<Observation<Double>> trainingData) {
    ForecastingModel fm = new ForecastingModel(new RegularARIMAAlgorithm());
    // The training loop is the same as in average(Iterable): iteration order, TimeUnits.Undefined,
    // and a failing observation is printed and skipped.
    trainingData.forEach(obs -> {
      try {
        fm.updateModel(TimeUnits.Undefined, obs.getTimeTick(), obs.getValue());
      } catch (PMException e) {
        e.printStackTrace();
      }
    });
    
    return new DoubleObservationForecastingModel(fm);
  }
  
  /**
   * Forecast using an linear model
   * 
   * @return the linear forecastor
   */
  public static ObservationForecastingModel<Double> linear() {
    return new DoubleObservationForecastingModel(new ForecastingModel(new RegularLinear()));
  }
  
  
  /**
   * Forecast using a linear model, trained on the supplied training dataset
   * 
   * @param trainingData the data to train the model with
   * @return the linear forecastor
   */
  public static ObservationForecastingModel<Double> linear(Iterable<Observation<Double>> trainingData) {
    // This follows the same pattern as the other trained factories, with only the algorithm
    // swapped.
    ForecastingModel fm = new ForecastingModel(new RegularLinear());
    trainingData.forEach(obs -> {
      try {
        fm.updateModel(TimeUnits.Undefined, obs.getTimeTick(), obs.getValue());
      } catch (PMException e) {
        e.printStackTrace();
      }
    });
    
    return new DoubleObservationForecastingModel(fm);
  }
  
  
}
