package com.ibm.watson.pm.algorithms.selecting;

import com.ibm.watson.pm.PMException;
import com.ibm.watson.pm.algorithms.AbstractRegularEnsembleAlgorithm;
import com.ibm.watson.pm.algorithms.BATS.BATSAlgorithm;
import com.ibm.watson.pm.algorithms.HW.HWConstants;
import com.ibm.watson.pm.algorithms.HW.HWSAdditive;
import com.ibm.watson.pm.algorithms.HW.HWSMultiplicative;
import com.ibm.watson.pm.algorithms.IForecastingAlgorithm;
import com.ibm.watson.pm.algorithms.IRegularOnlineAlgorithm;
import com.ibm.watson.pm.algorithms.arima.RegularARIMAAlgorithm;
import com.ibm.watson.pm.algorithms.linear.RegularLinear;
import com.ibm.watson.pm.algorithms.metrics.IForecastMetric;
import com.ibm.watson.pm.algorithms.metrics.IForecastMetricFactory;
import com.ibm.watson.pm.algorithms.metrics.MSEForecastMetricFactory;
import com.ibm.watson.pm.algorithms.segmented.RegularSegmentedAveraging;
import com.ibm.watson.pm.algorithms.segmented.RegularSegmentedLinear;
import com.ibm.watson.pm.util.PMLogger;
import com.ibm.watson.pm.util.RegularFFTSeasonSelector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Ensemble that trains every member on the in-sample part of the window and then feeds it the
 * held-out part. Subclasses use getAlgorithm to choose one member per horizon.
 */
public abstract class AbstractRegularSelectingAlgorithm extends AbstractRegularEnsembleAlgorithm
{

	private static final long serialVersionUID = -616286688002951608L;

	public static final int MAX_TRAINING_DATA = 1024 * 1024; // max number of samples that can be trained on
	
	/**
	 * Daemon threads that end when idle, so the pool never keeps the JVM alive. Being transient, the
	 * field is null after deserialization.
	 */
	private final transient ExecutorService executor = Executors.newCachedThreadPool(
			new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = Executors.defaultThreadFactory().newThread(r);
					t.setDaemon(true);
					return t;
				}
			});

	protected int minTrainingData = -1;
	/**
	 * Runs one member's training off-thread. A PMException is logged and dropped so one failing
	 * member does not stop the rest.
	 */
	private static class TrainTask implements Runnable
	{
		private double[] y;
		private int modelIndex;
		private AbstractRegularSelectingAlgorithm algorithm;
		
		public TrainTask(AbstractRegularSelectingAlgorithm alg, int modelIndex, double[] y)
		{
			this.algorithm = alg;
			this.modelIndex = modelIndex;
			this.y = y;
		}
		
		@Override
		public void run()
		{	
			try
			{
				algorithm.applyDataToAlgorithm(modelIndex, y);
			} catch (PMException e) {
				PMLogger.logger.fine("Ignoring exception while training: "+e.getMessage());
			}
		}
	}
	
	/**
	 * Applies data to all of the algorithms in the {@link #algorithms} array
	 * @param y
	 * @return the additional number of data samples required to train.
	 * @throws PMException
	 */
	protected final int applyDataToAllAlgorithms(double... y)
			throws PMException
	{

		ArrayList<Future> futureList = new ArrayList<Future>();				

		for (int i = 0; i < algorithms.length; i++)
		{

			// Members train in parallel when there are at least two and the pool exists (it is
			// null after deserialization). Otherwise they train in turn, where a PMException
			// propagates to the caller.
			if ((executor!=null)&&(algorithms.length>=2))
			{
				// run in separate threads
				TrainTask task = new TrainTask(this,i,y);
				Future f = executor.submit(task);
				futureList.add(f);
			} else
			{

				applyDataToAlgorithm(i, y);
			}

		}
		
		// Every task must finish before initialized members are counted; failures from get() are
		// printed, not rethrown.
		if (futureList.size()!=0)
		{
			//wait for all of the threads to have run
			for (Future f : futureList)
			{
				try {
					f.get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
		}


		// Returns 0 once every member is initialized. Otherwise it asks for twice the data, e.g.
		// 100 samples asks for 200, and gives up above MAX_TRAINING_DATA (1,048,576).
		if (this.getInitializedCount() == algorithms.length)
		{
			return 0;
		} else
		{
			if (y.length > MAX_TRAINING_DATA)
			{
				throw new PMException("No models could be trained on "
						+ y.length + " training data.  Aborting training.");
			} else
			{
				return y.length * 2;
			}
		}
	}
	
	/**
	 * Whether the model has been trained yet.  If this returns false,
	 * the entire window will continue to be sent into {@link #trainModel(double...)}
	 * and when it returns true, new points will be sent to {@link #updateModel(double)}.
	 * @return
	 */
	protected abstract boolean isTrainingComplete();

	/**
	 * Whether or not to continue maintaing all algorithms contained in this ensemble
	 * @return true if all algorithms should be maintained
	 */
	protected abstract boolean maintainAllAlgorithms();
	
	/**
	 * Called with implementing algorithms are updated.  This can be used to rebuild internal indexes,
	 * recompute boundaries, etc.
	 */
	protected abstract void algorithmsChanged();
	
	
	
	@Override
	protected final int trainModel(double... y) throws PMException
	{
		int moreData = 0;
		// At least one sample is held out, e.g. 50 samples give 10 and 3 samples give 1.
		int minOutOfSampleCount = (int) Math.max(1,y.length*OUT_OF_SAMPLE_PROPORTION);
		PartitionedData pdata = new PartitionedData(y,OUT_OF_SAMPLE_PROPORTION,minOutOfSampleCount);

		double[] inSample = pdata.getInSampleData();
		moreData = applyDataToAllAlgorithms(inSample);

		if (isTrainingComplete())
		{
			// The meat and potatoes here.  Take a window of data we have
			// trained initial forecasting models on, and then test those
			// forecasters with another window (that's discontinuous from
			// the first).  Then use the best performing model for ensuing
			// forecasts.
			
			double[] outSample = pdata.getOutSampleData();
			for (int i = 0; i < algorithms.length; i++)
			{
				// The held-out data goes through applyDataToAlgorithm, so the forecast metrics are
				// updated with it here.
				if (maintainAllAlgorithms() || algorithms[i].isInitialized())
				{
					applyDataToAlgorithm(i, outSample);
				}
			}

			algorithmsChanged();

			// A negative count is returned once training is complete.
			moreData = -y.length;
		} else
		{
			// All members are reset so the next call retrains them from scratch on the larger
			// window.
			for (int i = 0; i < algorithms.length; i++)
			{
				algorithms[i].resetModel();
			}
			moreData += pdata.getOutOfSampleCount(moreData);
		}

		return moreData;

	}

	@Override
	protected void updateInitializedModel(double y) throws PMException
	{
		for (int i = 0; i < algorithms.length; i++)
		{
			IRegularOnlineAlgorithm alg = algorithms[i];
			// Uninitialized members keep receiving data only when maintainAllAlgorithms() is true.
			if (alg.isInitialized() || maintainAllAlgorithms())
			{
				applyDataToAlgorithm(i, y);
			}
		}
		algorithmsChanged();
	}

	/**
	 * Updates the forecast metric and then the algorithm at the given index
	 * with each data point in turn.
	 * @param y data point
	 * @throws PMException
	 */
	private void applyDataToAlgorithm(int modelIndex, double... y)
			throws PMException
	{
		IRegularOnlineAlgorithm alg = algorithms[modelIndex];
		IForecastMetric metric = this.forecastMetrics[modelIndex];
		for (int i = 0; i < y.length; i++)
		{
			double next = y[i];
			// The metric is updated before the member absorbs the point, so it sees the member as
			// it stood before that value.
			metric.update(next, alg);
			alg.updateModel(next);
		}
	}

	/**
	 * The outermost call.
	 */
	public void resetModel()
	{
		super.resetModel();
		for (int i = 0; i < algorithms.length; i++)
		{
			algorithms[i].resetModel();
			forecastMetrics[i].reset();
		}
	}

	// the moving window size for samples that the best selecting algorithm
	// is based on
	protected static final int DEFAULT_MIN_TRAINING_BUFFER_SIZE = 16;

	// the percentage of samples to save for the testing period to figure out which algorithm is better suited
	protected static final float OUT_OF_SAMPLE_PROPORTION = 0.20f;
	
	// must be a forecast horizon that is good for all algorithms
	protected final int forecastHorizonLength;

	public static final int DEFAULT_FORECAST_HORIZON_LENGTH = 1;

	// we use MSE as a default
	protected final IForecastMetric[] forecastMetrics;

	
	public static int getInSampleTrainingDataSize(int trainingDataLen)
	{
		// Truncates, e.g. 100 gives 80 and 7 gives 5.
		return (int) (trainingDataLen*(1f-OUT_OF_SAMPLE_PROPORTION));
	}
	
	protected AbstractRegularSelectingAlgorithm(int minTrainingData, IForecastMetricFactory metricFactory, 
				int numDataHeldOut, boolean requireAllInitialize, IRegularOnlineAlgorithm... algorithms)
	{
		super(-1, false, numDataHeldOut, algorithms);
		// Checked after super(), which Java requires to come first, so the base class receives the
		// array before this check.
		if ((algorithms == null) || (algorithms.length == 0))
			throw new IllegalArgumentException(
					"algorithms argument must not be null and be of non-zero length");

		// A null factory falls back to MSE; the horizon length comes from whichever factory is
		// used.
		if (metricFactory==null)
		{
			metricFactory = new MSEForecastMetricFactory();
		}
		
		this.forecastHorizonLength = metricFactory.getHorizonLength();
		
		this.minTrainingData = minTrainingData;

		forecastMetrics = new IForecastMetric[algorithms.length];
		
		// Each metric shares its index with the member it scores.
		for (int i=0;i<algorithms.length;i++)
		{
			forecastMetrics[i] = metricFactory.createEstimator();
		}
	}

	
	
	protected static IRegularOnlineAlgorithm[] defaultAlgorithms(int errorHistoryLength, boolean useFullErrorHistory, int minTrainingData)
	{
		if (minTrainingData<=1) {
			throw new IllegalArgumentException("minTrainingData value must be larger than 1, but value is "+minTrainingData);
		}
		// Half the minimum training data, e.g. 16 gives 8.
		int maxSeasonLength = minTrainingData/2;
		List<IRegularOnlineAlgorithm> algs = new ArrayList<IRegularOnlineAlgorithm>(8);

		algs.add(new HWSAdditive(true, maxSeasonLength,HWConstants.DEFAULT_INIT_SEASONS));
		algs.add(new HWSMultiplicative(errorHistoryLength, useFullErrorHistory, true, maxSeasonLength,HWConstants.DEFAULT_INIT_SEASONS));
		algs.add(new RegularARIMAAlgorithm(errorHistoryLength, useFullErrorHistory));
		algs.add(new RegularSegmentedLinear(errorHistoryLength, useFullErrorHistory, new RegularFFTSeasonSelector(), maxSeasonLength));
		algs.add(new RegularSegmentedAveraging(errorHistoryLength, useFullErrorHistory, new RegularFFTSeasonSelector(), maxSeasonLength));
		algs.add(new RegularLinear(errorHistoryLength, useFullErrorHistory, minTrainingData));
		algs.add(new RegularLinear(errorHistoryLength, useFullErrorHistory, 0));
		algs.add(new BATSAlgorithm(minTrainingData));
		IRegularOnlineAlgorithm[] algsArray = new IRegularOnlineAlgorithm[algs.size()];
		algs.toArray(algsArray);
		return algsArray;
	}
	
	/**
	 * Finds the algorithm in the ensemble with the lowest error, either
	 * based on the error contained in its {@link IForecastMetric}, or
	 * its errorAhead(int).
	 * @return
	 */
	protected final int getMetricIndexWithLowestForecastError(int stepsAhead)
	{

		// If every metric has a value, all members are compared by metric. Otherwise only
		// initialized members count, using errorAhead and then the metric if that is NaN. NaN
		// errors never win, ties keep the lower index, and -1 means none qualified.
		double minError = Double.MAX_VALUE;
		int minIndex = -1;
		boolean allInitialized = true;
		
		for (int i=0;(allInitialized)&&(i<forecastMetrics.length);i++)
		{
			allInitialized = !Double.isNaN(forecastMetrics[i].getErrorMetric(stepsAhead));
		}
		
		for (int index = 0; index < forecastMetrics.length; index++)
		{

			if ((!(allInitialized))&&(!(algorithms[index].isInitialized())))
			{
				// need to be initialized, or need to have all algorithms initialized
				continue;
			}
			
			double error;
			
			if (allInitialized)
			{
				error = forecastMetrics[index].getErrorMetric(stepsAhead);
			} else
			{
				error = algorithms[index].errorAhead(stepsAhead);
				if (Double.isNaN(error))
				{
					error = forecastMetrics[index].getErrorMetric(stepsAhead);
				}
			}

			if (error < minError)
			{
				minError = error;
				minIndex = index;
			}
		}
		return minIndex;
	}

	
	
	/**
	 * Get the number of algorithms that are currently initialized.
	 * 
	 * @return the number of initialized algorithms.
	 */
	protected final int getInitializedCount()
	{
		int count = 0;
		for (int i = 0; i < algorithms.length; i++)
		{
			IRegularOnlineAlgorithm alg = algorithms[i];
			if (alg.isInitialized())
			{
				count++;
			}
		}
		return count;
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		if (!isInitialized())
		{
			sb.append("Unitialized.  Min training size=");
			sb.append(this.getMinimumTrainingBufferSize());
			sb.append("\n");
		}

		for (int i = 0; i < algorithms.length; i++)
		{
			IForecastingAlgorithm alg = algorithms[i];
			if (i != 0)
				sb.append("\n");
			sb.append(alg.getAlgorithmName());
			sb.append(":");
			sb.append(alg.toString());

		}
		return sb.toString();
	}
	
	
	/**
	 * Return the algorithm that should be used for forecasts and bounds at the 
	 * given step ahead.  This value may change with subsequent step ahead queries,
	 * and returning null indicates that an algorithm could not be identified
	 * based on the forecast error for the given interval.
	 * @return
	 */
	public abstract IRegularOnlineAlgorithm getAlgorithm(int stepsAhead);


	@Override
	public double[] boundsAhead(int stepsAhead, double conf)
	{
		// An unbounded interval is returned when uninitialized or when no member is chosen for
		// this horizon.
		if (!isInitialized())
			return new double[]
			{ Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY };

		IRegularOnlineAlgorithm alg = getAlgorithm(stepsAhead);
		if (alg==null)
		{
			return new double[]
			{ Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY };
		}
		double[] bounds = alg.boundsAhead(stepsAhead, conf);
		return bounds;
	}



	@Override
	public double errorAhead(int stepsAhead)
	{
		// NaN is returned when uninitialized or when no member is chosen; forecastAhead does the
		// same.
		if (!isInitialized())
			return Double.NaN;

		IRegularOnlineAlgorithm alg = getAlgorithm(stepsAhead);

		if (alg==null)
		{
			return Double.NaN;
		}
		
		return alg.errorAhead(stepsAhead);
	}



	@Override
	public double forecastAhead(int stepsAhead)
	{
		if (!isInitialized())
			return Double.NaN;

		IRegularOnlineAlgorithm alg = getAlgorithm(stepsAhead);

		if (alg==null)
		{
			return Double.NaN;
		}
		return alg.forecastAhead(stepsAhead);
	}
	
}
