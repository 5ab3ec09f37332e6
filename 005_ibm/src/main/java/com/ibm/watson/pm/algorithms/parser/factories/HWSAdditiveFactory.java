package com.ibm.watson.pm.algorithms.parser.factories;

import com.ibm.watson.pm.PMException;
import com.ibm.watson.pm.algorithms.HW.HWConstants;
import com.ibm.watson.pm.algorithms.HW.HWSAdditive;
import com.ibm.watson.pm.algorithms.IForecastingAlgorithm;
import com.ibm.watson.pm.algorithms.parser.IAlgorithmFactory;

public class HWSAdditiveFactory implements IAlgorithmFactory {

	public HWSAdditiveFactory()
	{
		//This is required.
	}
	
	@Override
	public String getParseID() {
		return HWSAdditive.class.getSimpleName();
	}

	/* (non-Javadoc)
	 * @see com.ibm.watson.pm.algorithms.parser.IAlgorithmFactory#initializeFromArguments(java.lang.String[])
	 */
	@Override
	public IForecastingAlgorithm initializeFromArguments(String[] args) throws PMException
	{
		
		//defaults
		boolean autoComputeSeason = false;
		int samplesPerSeason = 1;
		int seasonsRequired = HWConstants.DEFAULT_INIT_SEASONS;
		boolean isSeasonLength = false;
		int numberOfSamples = 2;
		
		// One argument is the season length; two or three follow the layouts below.
		switch(args == null ? 0 : args.length) {
		case 1: //samplesPerSeason
			samplesPerSeason = Integer.parseInt(args[0]);
			break;
		case 2: //samplesPerSeason, # seasons required
			// A leading true/false selects the two-argument constructor and returns at once, so
			// the negative-length handling below never applies to this form.
			if ("true".equalsIgnoreCase(args[0]) || "false".equalsIgnoreCase(args[0])) {
				//first param is a boolean, signifying whether param 1 is
				//a season length or a number of seasons.
				isSeasonLength = Boolean.parseBoolean(args[0]);
				numberOfSamples = Integer.parseInt(args[1]);
				
				return new HWSAdditive(isSeasonLength,numberOfSamples);
			} else {
				//param 0 is season length, and param 1 is number of
				//required training seasons.
                samplesPerSeason = Integer.parseInt(args[0]);
                seasonsRequired = Integer.parseInt(args[1]);
                break;
			}
		case 3: //samplesPerSeason, seasonsRequired, autoComputeSeason
            samplesPerSeason = Integer.parseInt(args[0]);
            seasonsRequired = Integer.parseInt(args[1]);
			autoComputeSeason = Boolean.parseBoolean(args[2]);
			break;
		default:
			throw new PMException("1, 2 or 3 arguments must be given for "+this.getParseID()+" algorithm.");
		}

		// A negative season length turns on automatic season detection and keeps its magnitude,
		// e.g. -12 becomes 12 with autoComputeSeason true. This holds even if a third argument
		// said false.
		if (samplesPerSeason < 0) {
			samplesPerSeason = -samplesPerSeason;
			autoComputeSeason = true;
		}
		
		return new HWSAdditive(autoComputeSeason,samplesPerSeason,seasonsRequired);
	}

}
