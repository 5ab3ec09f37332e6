package com.ibm.watson.pm.algorithms.parser.factories;

import com.ibm.watson.pm.PMException;
import com.ibm.watson.pm.algorithms.HW.HWConstants;
import com.ibm.watson.pm.algorithms.HW.HWSMultiplicative;
import com.ibm.watson.pm.algorithms.IForecastingAlgorithm;
import com.ibm.watson.pm.algorithms.parser.IAlgorithmFactory;

public class HWSMultiplicativeFactory implements IAlgorithmFactory {

	public HWSMultiplicativeFactory()
	{
		//this is required.
	}
	
	@Override
	public String getParseID() {
		return HWSMultiplicative.class.getSimpleName();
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
		int numberOfSamples = 2;
		boolean isSeasonLength = false;
		
		// The layouts match the additive factory: one argument is the season length, two or three
		// follow the cases below.
		switch(args == null ? 0 : args.length) {
		case 1: //samplesPerSeason
			samplesPerSeason = Integer.parseInt(args[0]);
			break;
		case 2: //samplesPerSeason, # seasons required
			// true/false first means the boolean+count constructor, returned directly;
			// negative-length handling is skipped for it.
			if ("true".equalsIgnoreCase(args[0]) || "false".equalsIgnoreCase(args[0])) {
				//first param is a boolean, signifying whether param 1 is
				//a season length or a number of seasons.
				isSeasonLength = Boolean.parseBoolean(args[0]);
				numberOfSamples = Integer.parseInt(args[1]);
				
				return new HWSMultiplicative(isSeasonLength,numberOfSamples);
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

		// A negative length forces automatic season detection with its absolute value, e.g. -7
		// gives 7 and true, overriding a false third argument.
		if (samplesPerSeason < 0) {
			samplesPerSeason = -samplesPerSeason;
			autoComputeSeason = true;
		}
		
		return new HWSMultiplicative(autoComputeSeason,samplesPerSeason,seasonsRequired);
	}

}
