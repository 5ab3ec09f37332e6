/*
 * Multiplicative Holt-Winters forecaster. The seasonal buffer holds factors, the level is updated
 * from the sample divided by its seasonal factor, and a forecast multiplies the trended level by
 * the matching factor. It shares the constructor routing, the totalSamples bookkeeping and the
 * parameter fitting of HWSAlgorithm, as HWSAdditive does. Each update replaces NaN or infinite
 * state values and skips any division by zero before it is used.
 */
package com.ibm.watson.pm.algorithms.HW;

import com.ibm.watson.pm.PMException;
import com.ibm.watson.pm.algorithms.HW.internal.HWSModelComponents;
import com.ibm.watson.pm.util.CircularBuffer;
import com.ibm.watson.pm.util.PMLogger;
import com.ibm.watson.pm.util.RegularFFTSeasonSelector;

/**
 * Implementation for Multiplicative Holt-Winters algorithm.
 */
public final class HWSMultiplicative extends HWSAlgorithm implements IHWSAlgorithm {

	private static final long serialVersionUID = 3095919855932948656L;

	public HWSMultiplicative(final int samplesPerSeason, final int initialTrainingSeasons) {
		// Zero or negative samplesPerSeason means seasonality is computed from its absolute value;
		// the error history length 1 and full-history flag true are fixed.
		this(1, true, samplesPerSeason <=0, Math.abs(samplesPerSeason), initialTrainingSeasons);
    }

	public HWSMultiplicative(final boolean isSeasonLength, final int numberOfSamples) {
        // Same routing as HWSAdditive. True gives a fixed season of numberOfSamples with
        // DEFAULT_INIT_SEASONS training seasons; false uses a RegularFFTSeasonSelector and passes
        // numberOfSamples last.
        super(1, true, 0, isSeasonLength? null : new RegularFFTSeasonSelector(), isSeasonLength ? numberOfSamples : 0, isSeasonLength ? HWConstants.DEFAULT_INIT_SEASONS:0, isSeasonLength? 0: numberOfSamples);
    }

    public HWSMultiplicative(final boolean computeSeasonality, final int samplesPerSeason, final int initialTrainingSeasons) {
        this(1, true, computeSeasonality, samplesPerSeason, initialTrainingSeasons);
    }
	
	public HWSMultiplicative(final int errorHistoryLength, final boolean useFullErrorHistory, final boolean computeSeasonality, final int samplesPerSeason, final int initialTrainingSeasons) {
        super(errorHistoryLength, useFullErrorHistory, computeSeasonality, samplesPerSeason, initialTrainingSeasons);
    }
	 
   @Override
   public double forecastAhead(final int stepsAhead) {
    	if (!isInitialized()) {
    		return Double.NaN;
    	}
    	
    	final double levelEstimate = modelComponents.level;
    	final double slopeEstimate = modelComponents.trend;
    	final CircularBuffer seasonalComponentEstimates = modelComponents.seasonality;
 
    	/*Forecast value is computed*/
    	final int seasonIndex = totalSamples - samplesPerSeason + ((stepsAhead - 1) % samplesPerSeason);
    	// With level 100, trend 2, factor 1.1 and three steps ahead: (100 + 6) * 1.1 = 116.6.
    	return ((levelEstimate + (slopeEstimate*stepsAhead)) * seasonalComponentEstimates.getValue(seasonIndex));
    }

    @Override
    protected void updateInitializedModel(final double y) throws PMException {
    	double levelEstimate = modelComponents.level;
    	double slopeEstimate = modelComponents.trend;
    	final CircularBuffer seasonalComponentEstimates = modelComponents.seasonality;
    	
    	// This value is written to the seasonal slot when the new level is 0, so the slot becomes
    	// the neutral factor 1.
    	double tempVal = 1.0;

    	// A NaN or infinite trend or level restarts at 0 before use, and that reset is stored even
    	// when y is invalid.
    	if ( Double.isNaN(slopeEstimate) || Double.isInfinite(slopeEstimate) ) {
    		slopeEstimate = 0;	
    	}
    	
    	if ( Double.isNaN(levelEstimate) || Double.isInfinite(levelEstimate) ) {
    		levelEstimate = 0;
    	}
    	
    	totalSamples++;

    	if (isValid(y)) {
    		final double oldLevelEstimate = levelEstimate;
    		
        	/*We have an estimate of the level of the univariate time series from previous period*/
    		final int seasonalSampleIndex = totalSamples - samplesPerSeason - 1;
    		double seasonValue = seasonalComponentEstimates.getValue(seasonalSampleIndex);
    		if ( Double.isNaN(seasonValue) || Double.isInfinite(seasonValue) ) {
    			seasonValue = 1; // we can not calculate level if seasonalValue is NAN since it can not be recovered, so set to identity of multiplication
    			PMLogger.logger.warning("Seasonal component is nan or infinite and so level can not be computed for this model, setting to 1");
    		}
    		
    		// A zero seasonal factor would divide by zero. The level then keeps its previous
    		// value, and the trend is still smoothed with a level change of zero.
    		if (seasonValue != 0) {
    			levelEstimate = alphaLevel * (y / seasonValue) + (1.0 - alphaLevel) * (oldLevelEstimate + slopeEstimate);
    		} else {
    			PMLogger.logger.warning("Level estimate is 0 and so seasonal components can not be computed for this model, setting to 0");
    		}
     	
    		/*Trend is updated using exponential smoothing and the last change in estimated level*/
    		slopeEstimate = betaSlope * (levelEstimate - oldLevelEstimate) + (1.0 - betaSlope) * slopeEstimate;
    	
    		/*Seasonal component is updated*/
    		if (levelEstimate != 0) {
    			// With gamma 0.3, y 110, new level 101.4 and old factor 1.1: 0.3 * 1.085 + 0.7 *
    			// 1.1 ≈ 1.095.
    			tempVal = gammaSeasonal * (y / levelEstimate) + (1.0 - gammaSeasonal) * seasonValue;
    		} 

    		/*Update circular buffer*/
    		seasonalComponentEstimates.setValue(seasonalSampleIndex, tempVal);
    	}

		// An invalid y is skipped without logging. The seasonal slot is untouched, and level and
		// trend keep their values, including any reset to 0.
		modelComponents.setLevel(levelEstimate);
    	modelComponents.setTrend(slopeEstimate);
    	modelComponents.setSeasonality(seasonalComponentEstimates);
    }
	
	@Override
	protected int computeModelParameters( final int numberPeriodsPerSeason, double[] initializationSamples, final HWSModelComponents p ) throws PMException {
		// Passes true where HWSAdditive passes false.
		return ( super.computeModelParameters( numberPeriodsPerSeason, initializationSamples, p, true ) );
	}
}
