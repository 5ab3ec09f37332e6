/*
 * Keeps the forecasting models for one time series, read through an ITSProvider, in a model
 * repository, and is driven from the command line. main parses the options, picks a JDBC or
 * in-memory model repository and loads the provider class by reflection. When the series has no
 * models yet, main first seeds the repository from -model initializers. It then runs one of three
 * modes: once does a single full update, continuous repeats full updates with a sleep between
 * passes, and eval retrains the models on the leading share of a time range and prints their
 * forecasts beside the actual values that follow. doUpdates is the shared path for all three: it
 * chooses between a full update through SynchronizedModelRepository and a partial retrain over a
 * given range, and it disconnects the repository in a finally block.
 */
package com.ibm.watson.pm.tools;

import com.ibm.watson.pm.IO.IModelRepository;
import com.ibm.watson.pm.IO.IRepositoryEntryID;
import com.ibm.watson.pm.IO.ITSProvider;
import com.ibm.watson.pm.IO.SynchronizedModelRepository;
import com.ibm.watson.pm.IO.jdbc.JDBCModelRepository;
import com.ibm.watson.pm.IO.memory.ITSRepository;
import com.ibm.watson.pm.IO.memory.MemoryModelRepository;
import com.ibm.watson.pm.IO.memory.MemoryTSRepository;
import com.ibm.watson.pm.PMException;
import com.ibm.watson.pm.algorithms.HW.HWSAdditive;
import com.ibm.watson.pm.models.ForecastingModel;
import com.ibm.watson.pm.models.IForecastingModel;
import com.ibm.watson.pm.models.parser.ModelParser;
import com.ibm.watson.pm.timeseries.ITSDescriptor;
import com.ibm.watson.pm.timeseries.ITimeline;
import com.ibm.watson.pm.timeseries.ITimeseries;
import com.ibm.watson.pm.timeseries.RegularTimeline;
import com.ibm.watson.pm.timeseries.TimeUnits;
import com.ibm.watson.pm.util.AdditiveSeasonalSignalGenerator;
import com.ibm.watson.pm.util.CommandArgs;
import com.ibm.watson.pm.util.ISignalGenerator;
import com.ibm.watson.pm.util.PMLogger;
import com.ibm.watson.pm.util.PMUtilities;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Modeler allows you to parameterize the creation, updating and running of
 * forecasting models for a time series supplied by an ITSProvider
 * implementation.
 */
public class Modeler implements Runnable {
	/**
	 * Default share of the eval time range used for training when -percentage is absent; for
	 * example, 0.75 of the range 1000..2000 trains on 1000..1750.
	 */
	static final float DEFAULT_TRAINING_PERCENTAGE = 0.75f;
	/**
	 * Default -sec value; main multiplies it by 1000 to get msecPollInterval for continuous mode.
	 */
	static final int DEFAULT_POLLING_INTERVAL = 60; // in seconds
	
	IModelRepository modelRep;
	ITSProvider tsProvider;
	/**
	 * Read by run() at the top of each pass; it is set by stop(), or by run() itself when a
	 * PMException occurs.
	 */
	boolean stopRequested;
	/**
	 * Milliseconds that run() sleeps between passes; main passes -1 for the once and eval modes,
	 * which never call run().
	 */
	int   msecPollInterval;
	/**
	 * The single time series whose models are updated and forecast.
	 */
	ITSDescriptor tsDescriptor = null;
	
	/**
	 * Only stores its arguments; no connections are opened until an update runs.
	 */
	public Modeler(IModelRepository mrep, ITSProvider tsProvider, ITSDescriptor tsd, int msecPollInterval) {
		this.tsProvider = tsProvider;
		this.tsDescriptor = tsd;
		this.modelRep = mrep;
		this.msecPollInterval = msecPollInterval;
	}

	@Override
	public void run() {
		stopRequested = false; 
		try {
			while (!stopRequested) {
				doUpdates(0L,0L);
				try { Thread.sleep(msecPollInterval); } catch (InterruptedException e) { }
			}
		} catch (PMException e) {
			// stop updating if there is an error
			stopRequested = true;
			// The exception is printed rather than rethrown, so the thread that called run()
			// returns normally.
			e.printStackTrace();
		}
	}

	/**
	 * Returns the models for tsDescriptor in repository ID order, or null when the repository has
	 * none. A range with updateFrom < 0 or updateTo <= 0 means a full update; any other range
	 * retrains each model through doPartialUpdate.
	 */
	private List<IForecastingModel> doUpdates(long updateFrom, long updateTo)
	throws PMException {
		IModelRepository mrep = null;
		try {
			// For example, (0,0) is a full update and (1000,1750) is a partial one.
			boolean doingFullUpdate = updateFrom < 0 || updateTo <= 0;
			System.out.println("Updating time series: " + tsDescriptor);
			if (doingFullUpdate) {
				// if doing a full update, then synchronize the model and associated time series
				// so that if they channge during the update, we will catch this
				mrep = new SynchronizedModelRepository(modelRep, tsProvider);
			} else {
				// if we are just testing models, then we just update from the modelRep as is
				mrep = modelRep;
			}
			// Because mrep is assigned before connect, the finally block disconnects it even on
			// the null return or an exception.
			mrep.connect();

			IRepositoryEntryID modelIDs[] = mrep.getModels(tsDescriptor);
			// A null array is treated as no models; an empty array yields an empty list instead.
			if (modelIDs == null) {
				PMLogger.logger.severe("No models in repository for time series" + tsDescriptor);
				return null;
			}

			ArrayList<IForecastingModel> models = new ArrayList<IForecastingModel>(modelIDs.length);

			DateFormat   df = DateFormat.getDateTimeInstance();
			for (int i = 0; i < modelIDs.length; ++i) {
				IRepositoryEntryID modelID = modelIDs[i];
				IForecastingModel m;
				if (doingFullUpdate) {
					// In a full update the model is used exactly as the repository returns it,
					// since this method calls no training itself. The printout converts the
					// model's last update time to a Date.
					m = mrep.getModel(modelID);
					System.out.println("Updated model: " + m.toString() + ", through " + df.format(TimeUnits.convert(m.getLastTimeUpdated(),m.getTimeUnits())));
				} else {
					// Partial updates use the unwrapped repository, so the retrained models are
					// not stored back here.
					m = doPartialUpdate(tsProvider, tsDescriptor, mrep, modelID, updateFrom, updateTo);
				}
				models.add(m);
			}
			return models;
		} finally {
			if (mrep != null) mrep.disconnect();
			// Flushing keeps the progress lines visible between polling passes in continuous mode.
			System.out.flush();
		}
	}
		

	/**
	 * Loads one model and trains it on the provider values between updateFrom and updateTo. A
	 * negative updateFrom resumes one average interval after the model's last update, or uses -1
	 * when the model is uninitialized; for example, a last update at 500 with an interval of 10
	 * resumes at 510. Any other updateFrom first resets the model, so only the given range trains
	 * it.
	 */
	private IForecastingModel doPartialUpdate(ITSProvider tsProvider, ITSDescriptor tsd, IModelRepository modelRep,
			IRepositoryEntryID modelID, long updateFrom, long updateTo)
	throws PMException {
		modelRep.connect();
		IForecastingModel model = modelRep.getModel(modelID);
		// The provider is connected after the model is read, and is disconnected in the finally
		// block even if training throws.
		tsProvider.connect();
		try {
		long interval = tsProvider.getAverageInterval(tsd);

		if (updateFrom < 0)
			updateFrom = (model.isInitialized()) ? model.getLastTimeUpdated()+interval : -1;
		else
			model.resetModel(); // This is a partial update, so reset the model's  private data
		ITimeseries series = tsProvider.getTSValues(tsd, updateFrom, updateTo);
		model.updateModel(series);
		} finally {
			tsProvider.disconnect();
		}
		return model;
	}
		
	/**
	 * Stop periodic model updating
	 */
	public void stop() {
		// Takes effect only after the current pass and its sleep finish, because run() checks the
		// flag only at the top of its loop.
		stopRequested = true;
	}

	private static void usage() {
		System.out.println(USAGE_STRING);
	}

	/**
	 * Built once when the class is initialized, with DEFAULT_POLLING_INTERVAL concatenated into
	 * the -sec description.
	 */
	private static final String USAGE_STRING = "Usage: java " + Modeler.class.getName()
	+ " -tsname <name> " 
	+ "\n\t [-tsclass <java class name>  ] [ -sec <number> ] "
	+ "\n \t [ -model <model initializer> ]"
	+ "\n    This will update and/or create models for a named time series.  " 
	+ "\n    It can operate in a number of different modes defined by the "
	+ "\n    -mode argument as follows:"
	+ "\n        once       : reads the latest data from the time series and"
	+ "\n                     trains it into any referencing models and "
	+ "\n                     updates the model repository. This is the default."
	+ "\n        continuous : runs continuously, polling for new time series"
	+ "\n                     data.  Equivalent to running with in 'once'" 
	+ "\n                     mode multiple times. The -sec argument defines"
	+ "\n                     the polling interval."
	+ "\n        eval       : uses a portion of the time series to train a"
	+ "\n                     new model and then forecasts values from the"
	+ "\n                     model against the rest of the time series."
	+ "\n                     See -start and -stop options.  If not specified,"
	+ "\n                     all available data is used.  This mode does NOT"
	+ "\n                     update the model repository."
	+ "\n    Time series data is sourced from a time series repository using"
	+ "\n    and implementation of ITSProvider having a zero-args constructor"
	+ "\n    The implementation class must be specified along with the time " 
	+ "\n    series name.  The model repository is maintained in PM's "
	+ "\n    relational database (i.e. JDBCModelRepository). If a model does " 
	+ "\n    not exist for a time series, one can be initialized at start up."
	+ "\n Options: "
	+ "\n   -tsname <name> specifies the name of the time series in the ITSProvider"
	+ "\n      implementation.\tMust be provided."
	+ "\n   -tsclass <java class> - specifies the name of a java class implementing"
	+ "\n      ITSProvider and that will provide the time series data from which"
	+ "\n      the models are to be updated.  Must be specified with this option"
	+ "\n      or with the PM properity " + "tsprovider.class" + "."
	+ "\n   -model <initializer> - specifies a default model to use for the time"
	+ "\n      series if a model does not already exist in the model repository."
	+ "\n      Initializer strings are as follows:"
	+ "\n        HWSAdditive(n[,m])- use a Holt-Winters Additive Seasonal model"
	+ "\n        with a season of n samples. m is the number of training "
	+ "\n        seasons required, with a default of 2.  "
	+ "\n        See ModelParser for details of model specification formats."
	+ "\n   -sec <N> - defines the polling interval in seconds when in 'continuous'"
	+ "\n      mode. Defaults " + DEFAULT_POLLING_INTERVAL + "."
	+ "\n   -start <date> - defines the start time from the time series to use"
	+ "\n      when using the 'eval' mode. Date is in the format defined by the"
	+ "\n      DateFormat.getTimeDate() instance, which in the US is "
	+ "\n              <MMM> <D> <YYYY>, HH:MM:SS [AM|PM].  For example,"
	+ "\n              Sep 7, 2009 00:00:01 AM or Oct 12, 2010 01:01:22 PM"
	+ "\n   -stop <date> - defines the end of the time series use for training"
	+ "\n              when in 'eval' mode."
	+ "\n   -percentage [0..1] - defines the percentage of the time range used"
	+ "\n              to train the model when in 'eval' mode.  The remaining"
	+ "\n              portion is used to forecast against."
	+ "\n   -help print this message"
	+ "\n"
	+ "\n"
	+ "\n Examples:"
	+ "\n   ... -tsclass com.ibm.watson.io.AuroraTSRepository -tsname net/foo "
	+ "\n"
	;

	/**
	 * Season length, in samples, shared by the generated test signals and the HWSAdditive models
	 * in loadRepositories.
	 */
	static final int period = 10;
	
	/**
	 * Sets up the model synchronizer between the model repository and a time series provider
	 * @param args
	 * @throws PMException
	 * @throws ClassNotFoundException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws ParseException
	 */
	@SuppressWarnings("unchecked")
	public static void main(String[] args)
	throws PMException, ClassNotFoundException, IllegalAccessException, InstantiationException, ParseException, com.ibm.watson.pm.util.parsing.ParseException
	{
		CommandArgs cmdargs = new CommandArgs(args);
		// Both spellings are accepted; after printing the usage text nothing else runs.
		if (cmdargs.getFlag("help") || cmdargs.getFlag("-help")) {
			usage();
			return;
		}

		String className        = cmdargs.getOption("-tsclass");
		String tsName           = cmdargs.getOption("-tsname");
		int    sec              = cmdargs.getIntOption("-sec", DEFAULT_POLLING_INTERVAL);
		float  percentage       = cmdargs.getFloatOption("-percentage", DEFAULT_TRAINING_PERCENTAGE);
		// Only matters when no provider class is found anywhere; it then switches to generated
		// in-memory data.
		boolean testing         = cmdargs.getFlag("-test");
		Date startTime          = cmdargs.getDateOption("-start");
		Date stopTime           = cmdargs.getDateOption("-stop");
		String mode             = cmdargs.getOption("-mode");
		
		if (mode == null)
			mode = "once";
		
		// JDBCModelRepository is default, but see below if in 'evaluation' mode or testing set up
		IModelRepository mrep = mode.equals("eval") ? new MemoryModelRepository() : new JDBCModelRepository();

		ITSProvider tsProvider = null;

		// The -tsclass option takes precedence over the tsprovider.class property.
		if (className == null)
			className = PMUtilities.getPMProperty("tsprovider.class");
		if (className == null) {
			if (!testing) {
				throw new PMException("-tsclass option must be specified");
			} else {
				// This replaces mrep with a fresh memory repository, so -tsname must then match a
				// name that loadRepositories created, such as "HWSAdditive amp=1.0".
				MemoryTSRepository memTS = new MemoryTSRepository("model synch");
				mrep = new MemoryModelRepository();
				loadRepositories(mrep, memTS);
				tsProvider = memTS;				
			}
		} else {
			// Make a TS provider instance that will be used to extract time series from some external repository
			Class<?> c = Class.forName(className);
			Object o = c.newInstance();
			tsProvider = (ITSProvider) o;
		}
		
		tsProvider.connect();
		// Get a simple object that identifies our time series;
		// because the ITSDescriptor is opaque to PM, we can use it to
		// return the multiple times series from a stream of time series
		ITSDescriptor tsd = tsProvider.getDescriptor(tsName);
		if (!tsProvider.exists(tsd))
			throw new PMException("No time series with name " + tsName + " exists in repository");
		
		// add the initialized model for the time series if one does not already exist
		mrep.connect();
		// Seeding happens only when there are no models; existing models are kept and -model is
		// ignored.
		if (mrep.getModels(tsd) == null) {
			// The value is split on commas outside parentheses and brackets, and each piece is
			// parsed as a separate model initializer.
			String[] modelArg = cmdargs.getStringArrayOption("-model", ",");
			// A missing -model ends the program with a warning instead of an exception.
			if (modelArg == null) {
				PMLogger.logger.warning("-model argument required to create first model for time series " + tsd + ". Exiting.");
				return;
			}
			IForecastingModel[] m = createInitialModel(tsProvider, tsd, modelArg);
			if (m == null) {
				// no model, so exit;
				return;	
			} else {
				// Every parsed model is stored under the same descriptor, so later updates process
				// them all.
				for (int i = 0; i < m.length; ++i)
					mrep.putModel(tsd, m[i]);
			}
		}
		mrep.disconnect();
		
		
		Modeler updater;
		if (mode.equals("continuous")) {
			// Seconds become milliseconds; the default 60 gives 60000.
			updater = new Modeler(mrep, tsProvider, tsd, sec * 1000);
			Thread t = new Thread(updater);
			// Calling run() directly runs the loop on the current thread, so "Exiting." is printed
			// only after the loop stops.
			t.run();
			Thread.yield();
		} else if (mode.equals("eval")) {
			// We are testing the model created and stored ahove by updating it and 
			// displaying the forecasts of the same period
			updater = new Modeler(mrep, tsProvider, tsd, -1);
			tsProvider.connect();
			// The range starts as the whole available series and can be narrowed by -start and
			// -stop.
			long fromTime = tsProvider.getStartTime(tsd);
			long toTime   = tsProvider.getEndTime(tsd);
			TimeUnits tu  = tsProvider.getTimeUnits(tsd);
			tsProvider.disconnect();
			if (startTime != null) {
				long t = TimeUnits.convert(startTime, tu);
				// A start time earlier than the series start is ignored.
				if (t < fromTime) 
					System.err.println("Specified start time is less than available time in time series. Ignoring.");
				else
					fromTime = t;
			}
			if (stopTime != null) {
				long t = TimeUnits.convert(stopTime, tu);
				// The stop time is checked against fromTime, not toTime, and is ignored if it is
				// earlier.
				if (t < fromTime)
					System.err.println("Specified stop time is less than available time in time series. Ignoring.");
				else
					toTime = t;
			}
			
			// An empty or inverted range aborts before any training.
			if (toTime <= fromTime)
				throw new PMException("Time series start time is less than end time");
			
			// For example, fromTime 1000, toTime 2000 and percentage 0.75 give 1000 + 1000 * 0.75
			// = 1750; a percentage of 1 trains on the whole range.
			toTime = (long)(fromTime + (toTime - fromTime) * percentage);

			DateFormat   df = DateFormat.getDateTimeInstance();
			System.out.println("Creating model using time series from " + df.format(TimeUnits.convert(fromTime,tu)) + " to " + df.format(TimeUnits.convert(toTime,tu)));

			// Bounds such as these select the partial branch of doUpdates, so each model is reset
			// and trained only on this range.
			List<IForecastingModel> models = updater.doUpdates(fromTime, toTime);
			// Forecasts start one time unit after the end of the training range.
			updater.listTSandForecasts(models, toTime+1);
		} else if (mode.equals("once")) {
			// update the models from the time series once
			updater = new Modeler(mrep, tsProvider, tsd, -1);
			// The arguments (0,0) select the full update branch.
			updater.doUpdates(0,0);
		} else {
			System.err.println("Unrecognized mode value.");
		}
		
		System.out.println("Exiting.");

	}

	/**
	 * Prints a semicolon-separated table starting at fromTime: the date, the actual value, and one
	 * forecast column per model.
	 */
	private void listTSandForecasts(List<IForecastingModel> models, long fromTime)
	throws PMException {
		// Forecast all the way through the training interval and as long as we have forecasts from at least one model
		// for the series
		tsProvider.connect();
		// The end time of -1L is passed to the provider unchanged.
		ITimeseries s = tsProvider.getTSValues(tsDescriptor, fromTime, -1L);
		tsProvider.disconnect();
		
		Iterator<IForecastingModel> iter = models.iterator();
		System.out.println("Forecasting with the following models...");
		int i = 0;
		while (iter.hasNext()) {
			System.out.println("Model #" + i + ": " + iter.next().toString());
			++i;
		}
		
		System.out.print("Date; Actual; ");
		for (int j = 0; j < models.size(); ++j) {
			if (j != 0)
				System.out.print(" ; ");
			// The header names each column by its model index and algorithm name.
			System.out.print("Model #" + j + "(" + models.get(j).getAlgorithm().getAlgorithmName() + ")");
		}
		System.out.println("");
		TimeUnits timeUnits = s.getTimeUnits();
		long times[] = s.getTimeline().getTimeValues();
		double values[] = s.getValues();
		DateFormat   df = DateFormat.getDateTimeInstance();
		boolean gettingSomeForecasts = true;
		// Each row is printed first; the loop then ends once a row gets only NaN forecasts. With
		// an empty model list, only the first row is printed.
		for (int j = 0; gettingSomeForecasts && j < times.length; ++j) {
			gettingSomeForecasts = false;
			Date date = TimeUnits.convert(times[j],timeUnits);
			System.out.print(df.format(date) + "; " + values[j]);
			iter = models.iterator();
			while (iter.hasNext()) {
				IForecastingModel m = iter.next();
				double forecast = Double.NaN;
				// NaN marks a time the model cannot forecast, and it is printed as-is.
				forecast = m.forecastAt(times[j]);
				if (!Double.isNaN(forecast))
					gettingSomeForecasts = true;
				System.out.print("; " + forecast);
			}
			System.out.println("");
		}
		
	}


	/**
	 * Parses one model per initializer, in the series' time units, keeping the order given on the
	 * command line; a parse error propagates to main.
	 */
	private static IForecastingModel[] createInitialModel(ITSProvider tsProvider, ITSDescriptor tsd, String[] modelArg)
	throws PMException, com.ibm.watson.pm.util.parsing.ParseException {
		TimeUnits units = tsProvider.getTimeUnits(tsd);
		IForecastingModel models[] = new IForecastingModel[modelArg.length];
		for (int i = 0; i < models.length; ++i)
			models[i] = ModelParser.INSTANCE.parse(modelArg[i], units);
		return models;		
	}
	
	/**
	 * initialize the repositories
	 * @param mrep IModelRepository
	 * @param tsProvider ITSRepository
	 * @throws PMException
	 */
	private static void loadRepositories(IModelRepository mrep, ITSRepository tsProvider)
	throws PMException {
		// Clears the repository before adding models, so only the generated test models remain.
		mrep.connect();
		mrep.clear(); // delete all models in repository
		
		// Both generated series share this one timeline.
		ITimeline tl = new RegularTimeline(TimeUnits.Minutes, 0, 100, 1);
		
		// amp takes the values 1.0 and 2.0, giving two series and two models.
		for (double amp = 1; amp < 3; ++amp) {
			ISignalGenerator siggen = new AdditiveSeasonalSignalGenerator(
					0,0.0,period,0, amp, 0.0);
			// amp is a double, so the names read "HWSAdditive amp=1.0" and "HWSAdditive amp=2.0".
			String name = "HWSAdditive amp=" + amp;
			ITimeseries ts = siggen.generateTimeseries(tl);
			ITSDescriptor tsd = tsProvider.put(name, ts);
			// Each series gets an HWSAdditive model with a season of period (10) samples and the
			// second argument 2.
			mrep.putModel(tsd, new ForecastingModel(new HWSAdditive(period, 2)));
		}
		
	}
	
}
