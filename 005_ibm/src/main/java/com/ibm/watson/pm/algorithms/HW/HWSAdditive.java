/*
 * Additive Holt-Winters forecaster. Each new sample updates a level, a trend and one slot of a
 * seasonal buffer held in the inherited modelComponents. A forecast adds the level, the trend
 * times the horizon and the matching seasonal value. The constructors only choose between a fixed
 * season length and a season found by a selector, and pass that choice on to HWSAlgorithm.
 * updateInitializedModel advances totalSamples, which forecastAhead uses to find the newest season
 * in the buffer. errorAhead widens the parent's one-step error for longer horizons using the
 * smoothing weights.
 */
package com.ibm.watson.pm.algorithms.HW;

import com.ibm.watson.pm.PMException;
import com.ibm.watson.pm.algorithms.HW.internal.HWSModelComponents;
import com.ibm.watson.pm.util.CircularBuffer;
import com.ibm.watson.pm.util.IRegularSeasonSelector;
import com.ibm.watson.pm.util.PMLogger;
import com.ibm.watson.pm.util.RegularFFTSeasonSelector;

/**
 * Implementation of Additive Holt-Winters algorithm.<br>
 * Computes a confidence interval for multi-step forecasts.
 */
public class HWSAdditive extends HWSAlgorithm implements IHWSAlgorithm {

	private static final long serialVersionUID = 8792719078229393888L;

	public HWSAdditive(final int samplesPerSeason, final int initialTrainingSeasons) {
	    // A season length of zero or less turns on seasonality computation, and its absolute value
	    // is passed on: -12 becomes (true, 12) and 12 becomes (false, 12).
	    this(samplesPerSeason <= 0, Math.abs(samplesPerSeason), initialTrainingSeasons);
    }

    public HWSAdditive(final boolean computeSeasonality, final int samplesPerSeason, final int initialTrainingSeasons) {
        super(1, true, computeSeasonality, samplesPerSeason, initialTrainingSeasons);
    }

    public HWSAdditive(final int errorHistoryLength, final boolean useFullErrorHistory, final boolean computeSeasonality, final int samplesPerSeason, final int initialTrainingSeasons) {
        super(errorHistoryLength, useFullErrorHistory, computeSeasonality, samplesPerSeason, initialTrainingSeasons);
    }

    public HWSAdditive(final IRegularSeasonSelector seasonSelector, final int maxSeasonLength, final int initialTrainingSeasons) {
        super(1, true, seasonSelector, maxSeasonLength, initialTrainingSeasons);
    }

    public HWSAdditive(final IRegularSeasonSelector seasonSelector, final int maxSeasonLength) {
    	this(seasonSelector, maxSeasonLength, HWConstants.DEFAULT_INIT_SEASONS);
    }

    public HWSAdditive(final int n) {
        // A positive n is taken as a fixed season length; a zero or negative n goes to the
        // selector branch with the absolute value of n as the sample count.
        this(n > 0, Math.abs(n));
    }

    public HWSAdditive(final boolean isSeasonLength, final int numberOfSamples) {
        // With a fixed length, the season is numberOfSamples and DEFAULT_INIT_SEASONS seasons are
        // trained with no selector. Otherwise a RegularFFTSeasonSelector is used, the season
        // length and season count are 0, and numberOfSamples goes in the last argument.
        super(1, true, 0, isSeasonLength? null : new RegularFFTSeasonSelector(), isSeasonLength ? numberOfSamples : 0, isSeasonLength ? HWConstants.DEFAULT_INIT_SEASONS:0, isSeasonLength? 0: numberOfSamples);
    }

    HWSAdditive(final IRegularSeasonSelector seasonSelector, final int samplesPerSeason, final int initialTrainingSeasons, final int minTrainingSamples) {
        super(0, false, 0, seasonSelector, samplesPerSeason, initialTrainingSeasons, minTrainingSamples);
    }

	@Override
	public double forecastAhead(final int stepsAhead) {
		if (!isInitialized()) { 
			PMLogger.logger.severe("model is not initialized");
			return Double.NaN; // model is not initialized
		}
		final double levelEstimate = modelComponents.level;
		final double slopeEstimate = modelComponents.trend;
		final CircularBuffer seasonalComponentEstimates = modelComponents.seasonality;
		// The newest season's estimates start at totalSamples - samplesPerSeason, and the offset
		// repeats every season. With 12 samples per season and totalSamples 100, steps 1 and 13
		// both read index 88.
		final int seasonIndex = totalSamples - samplesPerSeason + ((stepsAhead - 1) % samplesPerSeason);
		return levelEstimate + (slopeEstimate*stepsAhead) + seasonalComponentEstimates.getValue(seasonIndex);
	}

	@Override
	public double errorAhead( final int stepsAhead ) {
		// calculate the variance step loop
        final double rmsError = super.errorAhead(1);
        // One step ahead needs no scaling, so the parent's error is returned unchanged.
        if ( stepsAhead == 1 ) {
        	return ( rmsError );
        }
        
        // g holds the smoothing weights for a state vector of level, trend and samplesPerSeason
        // seasonal slots; every entry past index 2 stays 0.
        final double[] g = new double[2 + samplesPerSeason];
        g[0] = alphaLevel;
        g[1] = betaSlope;
        g[2] = gammaSeasonal;
        
        double scale = 1;
        double[] Fg = g;
        // scale is 1 plus the sum, over i = 0..stepsAhead-2, of (level + trend + last seasonal
        // entry of F^i g) squared. With alpha 0.3, beta 0.1 and 12 slots, two steps give 1 + 0.4^2
        // = 1.16, so the error grows by sqrt(1.16).
        for ( int i = 0; i <= stepsAhead-2; i++ ) {
        	if ( i>0 ) {
        		Fg = multipleByF(Fg);
        	}
        	final double wFg = Fg[0] + Fg[1] + Fg[Fg.length-1];
        	scale += Math.pow(wFg, 2);
        }
        return Math.sqrt(rmsError*rmsError*scale);
	}
    
	/**
	 * Applies one state transition: the level gains the trend, the trend is kept, and the seasonal
	 * entries rotate one place, with the last entry moving to index 2.
	 */
	private static double[] multipleByF( final double[] x ) {
		final double[] y = new double[x.length];
		y[0] = x[0] + x[1];
		y[1] = x[1];
		y[2] = x[x.length-1];
		for ( int i = 3; i < x.length; i++ ) {
			y[i] = x[i-1];
		}
		return ( y );
	}
    
	// y is an actual measurement of the observed quantity
    @Override
    protected void updateInitializedModel(final double y) throws PMException {
        double levelEstimate = modelComponents.level;
        double slopeEstimate = modelComponents.trend;
        final CircularBuffer seasonalComponentEstimates = modelComponents.seasonality;

        // The counter advances even for invalid samples, so the buffer indexes derived from it
        // still move on by one per call.
        totalSamples++;

        if (isValid(y)) {
        	// After the increment, this is the seasonal estimate from one season before the
        	// current sample; it is read first and overwritten below.
        	final double seasonalValue = seasonalComponentEstimates.getValue(totalSamples - samplesPerSeason - 1);
            // With alpha 0.3, beta 0.1, gamma 0.3, level 100, trend 2, seasonal 5 and y 110: level
            // becomes 102.9, trend 2.09, and seasonal 0.3*7.1 + 3.5 = 5.63. The seasonal update
            // uses the new level, not the old one.
            final double oldLevelEstimate = levelEstimate;
            
        	/*We have an estimate of the level of the univariate time series from previous period*/
        	levelEstimate = alphaLevel * (y - seasonalValue) + (1.0 - alphaLevel) * (oldLevelEstimate + slopeEstimate);
    
        	/*Trend is updated using exponential smoothing and the last change in estimated level*/
        	slopeEstimate = (betaSlope * (levelEstimate - oldLevelEstimate)) + ((1.0 - betaSlope) * slopeEstimate);
        	
        	/*Seasonal component is updated*/ 
        	final double tempVal = (gammaSeasonal * (y - levelEstimate)) + ((1  - gammaSeasonal) * seasonalValue);
             
        	/*Update circular buffer*/
        	seasonalComponentEstimates.setValue(totalSamples - samplesPerSeason - 1, tempVal);
        }
        else {
            // An invalid sample leaves level, trend and the seasonal slot unchanged.
            PMLogger.logger.severe("invalid data (NaN or Infinity) used for model update. skipping");
        }
         
        // update the model components
        modelComponents.setLevel(levelEstimate);
        modelComponents.setTrend(slopeEstimate);
        // The seasonal buffer was changed in place, so this stores the same reference again.
        modelComponents.setSeasonality(seasonalComponentEstimates);
    }
	
	@Override
	protected int computeModelParameters( final int numberPeriodsPerSeason, double[] initializationSamples, final HWSModelComponents p ) throws PMException {
		// Passes false where HWSMultiplicative passes true; the parameter fitting itself is done
		// in HWSAlgorithm.
		return ( super.computeModelParameters( numberPeriodsPerSeason, initializationSamples, p, false ) );
	}
}
