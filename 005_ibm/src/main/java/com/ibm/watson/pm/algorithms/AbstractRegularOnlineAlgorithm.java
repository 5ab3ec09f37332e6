package com.ibm.watson.pm.algorithms;

import com.ibm.watson.pm.PMException;
import com.ibm.watson.pm.util.PMLogger;

import org.apache.commons.math3.distribution.NormalDistribution;

import java.util.Arrays;

/**
 * The protocol shared by the regular online algorithms. Values (those that are finite) are buffered until there are
 * {@link #getMinimumTrainingBufferSize()} of them; then {@link #trainModel(double...)} gets the buffer
 * and returns how many more values it needs (&gt;0) or that it is trained (&le;0). The last
 * numDataHeldOut values of the buffer are kept out of training and fed afterwards. Once trained,
 * each value is scored against the one-step forecast and then goes to
 * {@link #updateInitializedModel(double)}.
 * <p>
 * The one-step errors are kept over the last errorHistoryLength values, or all of them with
 * useFullErrorHistory; their RMS is the default {@link #errorAhead(int)}. Bounds are the forecast
 * plus and minus the normal quantile of the confidence times the error.
 */
public abstract class AbstractRegularOnlineAlgorithm implements IRegularOnlineAlgorithm {

	private static final long serialVersionUID = -3330637806542232417L;

	protected final int errorHistoryLength;
	protected final boolean useFullErrorHistory;
	protected final int numDataHeldOut;

	protected boolean initialized;
	private double[] buffer = new double[16];
	private int bufferCount;
	private int nextTrainingSize;

	private double[] errors;
	private int errorCount;
	private double errorSquareSum;
	private long errorTotal;

	protected AbstractRegularOnlineAlgorithm(int errorHistoryLength, boolean useFullErrorHistory, int numDataHeldOut) {
		this.errorHistoryLength = errorHistoryLength;
		this.useFullErrorHistory = useFullErrorHistory;
		this.numDataHeldOut = Math.max(0, numDataHeldOut);
		this.errors = new double[useFullErrorHistory ? 0 : Math.max(1, errorHistoryLength)];
	}

	/** The number of values needed before the first training attempt. */
	public abstract int getMinimumTrainingBufferSize();

	/**
	 * @return &gt;0: that many more values are needed; &le;0: the model is trained
	 */
	protected abstract int trainModel(double... y) throws PMException;

	protected abstract void updateInitializedModel(double y) throws PMException;

	@Override
	public String getAlgorithmName() {
		return getClass().getSimpleName();
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	@Override
	public void updateModel(double... y) throws PMException {
		for (double v : y) {
			if (initialized) {
				addError(v - forecastAhead(1));
				updateInitializedModel(v);
			} else if (Double.isNaN(v) || Double.isInfinite(v)) {
				PMLogger.logger.fine("value that is not finite left out of the training data");
			} else {
				if (bufferCount == buffer.length)
					buffer = Arrays.copyOf(buffer, 2 * bufferCount);
				buffer[bufferCount++] = v;
				if (bufferCount >= Math.max(getMinimumTrainingBufferSize(), nextTrainingSize))
					train();
			}
		}
	}

	private void train() throws PMException {
		int heldOut = bufferCount > numDataHeldOut + 1 ? numDataHeldOut : 0;
		double[] data = Arrays.copyOf(buffer, bufferCount - heldOut);
		int more = trainModel(data);
		if (more > 0) {
			initialized = false;
			nextTrainingSize = bufferCount + more;
			return;
		}
		initialized = true;
		double[] rest = Arrays.copyOfRange(buffer, bufferCount - heldOut, bufferCount);
		buffer = new double[16];
		bufferCount = 0;
		nextTrainingSize = 0;
		updateModel(rest);
	}

	@Override
	public void resetModel() {
		initialized = false;
		buffer = new double[16];
		bufferCount = 0;
		nextTrainingSize = 0;
		clearErrors();
	}

	protected void clearErrors() {
		Arrays.fill(errors, 0);
		errorCount = 0;
		errorSquareSum = 0;
		errorTotal = 0;
	}

	/** Records one one-step forecast error; values that are not finite are left out. */
	protected void addError(double e) {
		if (Double.isNaN(e) || Double.isInfinite(e))
			return;
		if (useFullErrorHistory) {
			errorSquareSum += e * e;
		} else {
			errors[(int) (errorTotal % errors.length)] = e;
			errorCount = Math.min(errorCount + 1, errors.length);
		}
		errorTotal++;
	}

	/** RMS of the kept one-step errors; NaN when there are none. */
	protected double getOneStepRMSError() {
		if (errorTotal == 0)
			return Double.NaN;
		if (useFullErrorHistory)
			return Math.sqrt(errorSquareSum / errorTotal);
		double sum = 0;
		for (int i = 0; i < errorCount; i++)
			sum += errors[i] * errors[i];
		return Math.sqrt(sum / errorCount);
	}

	@Override
	public double errorAhead(int stepsAhead) {
		return initialized ? getOneStepRMSError() : Double.NaN;
	}

	@Override
	public double[] boundsAhead(int stepsAhead, double confidence) {
		return bounds(forecastAhead(stepsAhead), errorAhead(stepsAhead), confidence);
	}

	/**
	 * forecast -/+ z*error with z the two-sided normal quantile of the confidence; infinite for
	 * confidence 1 or more, or when the forecast or error is not known.
	 */
	public static double[] bounds(double forecast, double error, double confidence) {
		if (confidence < 0)
			throw new IllegalArgumentException("confidence must be between 0 and 1: " + confidence);
		if (confidence >= 1 || Double.isNaN(forecast) || Double.isNaN(error))
			return new double[] { Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY };
		double z = new NormalDistribution().inverseCumulativeProbability((1 + confidence) / 2);
		return new double[] { forecast - z * error, forecast + z * error };
	}
}
