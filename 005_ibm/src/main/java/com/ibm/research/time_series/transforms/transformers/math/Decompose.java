package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.transforms.transformers.math.containers.Decomposition;

import java.util.ArrayList;
import java.util.List;

/**
 * Classical seasonal decomposition of the whole series. The trend is the centred moving average
 * over one season (2 x season when the season is even); the seasonal part is the mean of the
 * detrended values at each phase of the season, centred (on 0, or on 1 when multiplicative); the
 * residual is what is left (value - trend - seasonal, or value / (trend * seasonal)). Observations
 * where the moving average is not defined (half a season at each end) get no decomposition.
 */
class Decompose extends UnaryTransform<Double, Decomposition> {
    private static final long serialVersionUID = -1519834001767219484L;
    private final int samplesPerSeason;
    private final boolean multiplicative;

    Decompose(int samplesPerSeason, boolean multiplicative) {
        this.samplesPerSeason = samplesPerSeason;
        this.multiplicative = multiplicative;
    }

    @Override
    public ObservationCollection<Decomposition> evaluate(long t1, long t2, boolean inclusive) {
        List<Observation<Double>> values = new ArrayList<>(getTimeSeries().collect().toCollection());
        int n = values.size();
        int s = samplesPerSeason;
        int half = s / 2;
        double[] trend = new double[n];
        double[] phaseSum = new double[s];
        int[] phaseCount = new int[s];
        for (int i = half; i + half < n; i++) {
            double sum = 0;
            if (s % 2 == 1) {
                for (int j = i - half; j <= i + half; j++) sum += values.get(j).getValue();
                trend[i] = sum / s;
            } else {
                for (int j = i - half + 1; j < i + half; j++) sum += values.get(j).getValue();
                sum += (values.get(i - half).getValue() + values.get(i + half).getValue()) / 2;
                trend[i] = sum / s;
            }
            double detrended = multiplicative ? values.get(i).getValue() / trend[i] : values.get(i).getValue() - trend[i];
            phaseSum[i % s] += detrended;
            phaseCount[i % s]++;
        }
        double[] seasonal = new double[s];
        double mean = 0;
        for (int p = 0; p < s; p++) {
            seasonal[p] = phaseCount[p] == 0 ? (multiplicative ? 1 : 0) : phaseSum[p] / phaseCount[p];
            mean += seasonal[p] / s;
        }
        for (int p = 0; p < s; p++) {
            seasonal[p] = multiplicative ? seasonal[p] / mean : seasonal[p] - mean;
        }
        TSBuilder<Decomposition> tsBuilder = new TSBuilder<>();
        for (int i = half; i + half < n; i++) {
            double value = values.get(i).getValue();
            double season = seasonal[i % s];
            double residual = multiplicative ? value / (trend[i] * season) : value - trend[i] - season;
            tsBuilder.add(values.get(i).getTimeTick(), new Decomposition(residual, season, trend[i]));
        }
        return tsBuilder.result().toTimeSeriesStream().getValues(t1, t2, inclusive);
    }
}
