/*
 * Builds a BATSAlgorithm from string arguments: a Box-Cox flag, an optional array of season
 * lengths and a training sample count. initializeFromArguments first joins an array argument that
 * arrived split at its commas, then picks a layout by argument count and hands the array text to
 * parseIntArray. Forecast horizon, held-out count and full error history are always fixed at 0, 0
 * and false.
 */
package com.ibm.watson.pm.algorithms.parser.factories;

import com.ibm.watson.pm.PMException;
import com.ibm.watson.pm.algorithms.BATS.BATSAlgorithm;
import com.ibm.watson.pm.algorithms.IForecastingAlgorithm;
import com.ibm.watson.pm.algorithms.parser.IAlgorithmFactory;

public class BATSAlgorithmFactory implements IAlgorithmFactory 
{

	public BATSAlgorithmFactory()
	{
		// has to be here
	}
	@Override
	public String getParseID() 
	{
		return BATSAlgorithm.class.getSimpleName();
	}

	/* (non-Javadoc)
	 * @see com.ibm.watson.pm.algorithms.parser.IAlgorithmFactory#initializeFromArguments(java.lang.String[])
	 */
	@Override
	public IForecastingAlgorithm initializeFromArguments(String[] args) throws PMException
	{
		
		//defaults
		boolean boxcox=true;
		int[] samplesPerSeason=null;
		int trainingSamples=0;
		
		// The parser splits an array argument at its commas: its pieces are joined again.
		if (args != null && args.length > 3 && args[1].startsWith("[")) {
			// With args {"true","[7","24]","100"}, the middle pieces are joined again, giving
			// {"true","[7,24]","100"}.
			args = new String[] { args[0], String.join(",", java.util.Arrays.copyOfRange(args, 1, args.length - 1)), args[args.length - 1] };
		}
		// Null args count as zero and reach the default branch, which throws.
		switch(args == null ? 0 : args.length) {
		case 2: //boolean, training samples
			boxcox = Boolean.parseBoolean(args[0]);
			samplesPerSeason = null;
			trainingSamples = Integer.parseInt(args[1]);

			break;
		case 3: //boolean, int[], training samples
			boxcox = Boolean.parseBoolean(args[0].trim());
			samplesPerSeason = parseIntArray(args[1]);
			trainingSamples = Integer.parseInt(args[2].trim());
			break;
		default:
			throw new PMException("2, 3 or 4 arguments must be given for "+this.getParseID()+" algorithm.");
		}

		
		int forecastHorizon = 0;
		int numDataHeldOut = 0;
		boolean useFullErrorHistory = false;
		return new BATSAlgorithm(boxcox, samplesPerSeason,trainingSamples,
				forecastHorizon, useFullErrorHistory, numDataHeldOut);
	}
	
	protected static int[] parseIntArray(String arrayArg) throws PMException
	{
		// Lower-casing lets any case of "null" select no season array.
		arrayArg = arrayArg.trim().toLowerCase();
		if (arrayArg.equals("null"))
		{
			return null;
		} 
		if (!(arrayArg.contains("[") && arrayArg.contains("]")))
		{
			throw new PMException("2nd agument must be an array of integers");
		}

		arrayArg = arrayArg.replace("[", "");
		arrayArg = arrayArg.replace("]", "");
		// Pieces are parsed untrimmed, so "[7,24]" gives {7,24}, while a piece that is not an
		// integer makes Integer.parseInt throw NumberFormatException.
		String[] elements = arrayArg.split(",");
		int[] values = new int[elements.length];
		for (int i=0;i<elements.length;i++)
		{
			values[i] = Integer.parseInt(elements[i]);
		}
		return values;
	}
	

}
