package com.ibm.research.time_series.transforms.reducers.math.containers;

import java.io.Serializable;

/**
 * The maximal normalised mutual information over the grids tried, with the grid that gave it.
 */
public class MutualInformationCriterionResult implements Serializable {
    private static final long serialVersionUID = -3567338409957546281L;
    public final double mic;
    public final int xBins;
    public final int yBins;

    public MutualInformationCriterionResult(double mic, int xBins, int yBins) {
        this.mic = mic;
        this.xBins = xBins;
        this.yBins = yBins;
    }

    @Override
    public String toString() {
        return "mic=" + mic + ", x-bins=" + xBins + ", y-bins=" + yBins;
    }
}
