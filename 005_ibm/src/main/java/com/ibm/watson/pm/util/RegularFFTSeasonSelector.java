package com.ibm.watson.pm.util;

import com.ibm.watson.pm.PMException;

import java.util.Arrays;
import java.util.List;

/**
 * Utility to estimate the regular season length of a stream. This implementation uses an FFT analysis. It is expected
 * to return a value equal to 0 for no regular season, although it can produce a false positive if the linear trend
 * dominates and this method is used for synthetically generated wave forms.
 */
public class RegularFFTSeasonSelector implements IRegularSeasonSelector {

    private static final double POWER_THRESHOLD = 0.25;

    private static final long serialVersionUID = 7476966024936000330L;

    private final double powerThreshold, subSeasonPercentDelta;
    private final int maxSeasonLength;

    /**
     * Constructor
     */
    public RegularFFTSeasonSelector() {
        // The defaults accept only exact multiples as a longer season and set no cap on season
        // length.
        this(POWER_THRESHOLD, 0.0, 0);
    }

    /**
     * Constructor
     * 
     * @param maxSeasonLength
     */
    public RegularFFTSeasonSelector(int maxSeasonLength) {
        this(POWER_THRESHOLD, 0.0, maxSeasonLength);

    }

    /**
     * Constructor
     * 
     * @param subSeasonPercentDelta
     */
    public RegularFFTSeasonSelector(double subSeasonPercentDelta) {
        this(POWER_THRESHOLD, subSeasonPercentDelta, 0);
    }

    /**
     * Constructor
     * 
     * @param subSeasonPercentDelta
     * @param maxSeasonLength
     */
    public RegularFFTSeasonSelector(double subSeasonPercentDelta, int maxSeasonLength) {
        this(POWER_THRESHOLD, subSeasonPercentDelta, maxSeasonLength);

    }

    /**
     * Constructor
     * 
     * @param powerThreshold
     * @param subSeasonPercentDelta
     */
    public RegularFFTSeasonSelector(double powerThreshold, double subSeasonPercentDelta) {
        this(powerThreshold, subSeasonPercentDelta, 0);
    }

    /**
     * Constructor
     * 
     * @param powerThreshold
     * @param subSeasonPercentDelta
     *            used to determine when a more dominant season is a sub-season of a less dominant, but otherwise
     *            longer season, or it is simply not an integral multiple (or within this delta)
     * @param maxSeasonLength
     */
    private RegularFFTSeasonSelector(double powerThreshold, double subSeasonPercentDelta, int maxSeasonLength) {
        super();
        this.powerThreshold = powerThreshold;
        this.subSeasonPercentDelta = subSeasonPercentDelta;
        this.maxSeasonLength = maxSeasonLength;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.watson.pm.util.IRegularSeasonSelector#getSeasonLength(double[])
     */
    @Override
    public int getSeasonLength(double... y) throws PMException {
        // Uses the cap given at construction; a cap of 0 means no cap.
        return getSeasonLength(y, maxSeasonLength);
    }

    // see Interface
    @Override
    public int getSeasonLength(double[] y, int maxSeasonLength) throws PMException {

        List<SpectrumAnalyzer.PowerMeasure> pmlist = SpectrumAnalyzer.findResonances(y, powerThreshold);
        if (pmlist == null || pmlist.size() == 0) {
            // A negative result tells callers the analysis produced nothing, as distinct from 0 or
            // 1 for no season.
            return -1;
        }

        // Rounds the strongest resonance's period to the nearest whole sample count by adding 0.5
        // and truncating, e.g. 11.6 becomes 12.
        double seasonLength = (int) (pmlist.get(0).getSamplesPerSeason() + 0.5);

        if (pmlist.size() >= 2) {
            // select the maximum season length that is an integral multiple of the current season
            double nextLength = (int) (pmlist.get(1).getSamplesPerSeason() + 0.5);
            if (nextLength > seasonLength) {
                // The remainder is folded to the distance from the nearest multiple. With a season
                // of 12, a next length of 25 gives 1 and 23 gives 11, folded to 1. Either way the
                // ratio is 1/12, about 0.083.
                double remainder = nextLength % seasonLength;
                if (remainder > seasonLength / 2.0) {
                    remainder = seasonLength - remainder;
                }
                // With the default delta of 0.0 only exact multiples such as 24 replace the
                // season. A delta of 0.1 would also accept 23 or 25.
                if (remainder / seasonLength <= subSeasonPercentDelta) {
                    // presume the second estimate season length is more dominant since it is a multiple of the
                    // primary
                    seasonLength = nextLength;
                }
            }
        }

        // Over the cap, this falls back to the first resonance within it, or to 1 if none
        // qualifies.
        if (maxSeasonLength > 0 && seasonLength > maxSeasonLength) {
            int[] seasons = getMultiSeasonLength(1, pmlist, maxSeasonLength);
            seasonLength = seasons[0];
        }
        return (int) seasonLength;
    }

    public int[] getMultiSeasonLength(int maxSeasonCount, double[] y, int maxSeasonLength) throws PMException {
        List<SpectrumAnalyzer.PowerMeasure> pmlist = SpectrumAnalyzer.findResonances(y, powerThreshold);
        return getMultiSeasonLength(maxSeasonCount, pmlist, maxSeasonLength);

    }

    public int[] getMultiSeasonLength(int maxSeasonCount, double... y) throws PMException {
        List<SpectrumAnalyzer.PowerMeasure> pmlist = SpectrumAnalyzer.findResonances(y, powerThreshold);
        return getMultiSeasonLength(maxSeasonCount, pmlist, maxSeasonLength);

    }

    private static int[] getMultiSeasonLength(int maxSeasonCount, List<SpectrumAnalyzer.PowerMeasure> pmlist,
            int maxSeasonLength) {
        if (maxSeasonCount <= 0) {
            throw new IllegalArgumentException("numseasons must be at least 1");
        }
        if (pmlist == null || pmlist.size() == 0) {
            // 1 is the interface's value for no regular season.
            return new int[] { 1 };
        }

        // TODO might need to apply subseason filtering... Assume DFT does this.
        int foundSeasons = pmlist.size();
        if (foundSeasons <= 0) {
            return new int[] { 1 };
        }
        int count = 0;
        int[] seasonLength = new int[foundSeasons];
        for (int i = 0; i < foundSeasons; i++) {
            int len = (int) (pmlist.get(i).getSamplesPerSeason() + 0.5);
            // Over-cap entries are marked 0 and dropped below, so the remaining lengths keep the
            // resonance order.
            if (maxSeasonLength > 0 && len > maxSeasonLength) {
                // if not filtered here, then when we go to instantiate a seasonal model,
                // the model does not evaluate it and it is not used
                len = 0;
            } else {
                count++;
            }
            seasonLength[i] = len;
        }
        if (count == 0) {
            return new int[] { 1 };
        } else if (count != seasonLength.length) {
            int[] newSeasonLength = new int[count];
            int index = 0;
            for (int s : seasonLength) {
                if (s != 0) {
                    newSeasonLength[index++] = s;
                }
            }
            seasonLength = newSeasonLength;
        }

        // Truncation keeps the leading entries, so the strongest resonances within the cap
        // survive.
        if (seasonLength.length > maxSeasonCount) {
            seasonLength = Arrays.copyOfRange(seasonLength, 0, maxSeasonCount);
        }

        return seasonLength;
    }

    @Override
    public IRegularSeasonSelector clone() {
        try {
            // All fields are final primitives, so the shallow copy shares no mutable state.
            return (RegularFFTSeasonSelector) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getRequiredSamples(int seaLen) {
        // Two full seasons are needed, e.g. a season of 12 needs 24 samples.
        return 2 * seaLen;
    }
}
