package com.ibm.watson.pm.util;

import com.ibm.watson.pm.PMException;

import java.io.Serializable;

/**
 * This interface describes behavior that a class should implement to provide a utility to determine the regular season
 * length.
 */
public interface IRegularSeasonSelector extends Serializable, Cloneable {

    /**
     * Returns the approximate season length
     *
     * @param y
     *            - sampled real data
     * @return season length in samples, 0 or 1 indicating no regular season found, <0 means the computation was not
     *         done so season period could not be determined
     * @throws PMException
     */
    public int getSeasonLength(double... y) throws PMException;

    /**
     * Cloning support.
     * 
     * @return a clone of this instance
     */
    public IRegularSeasonSelector clone();

    /**
     * Returns the number of samples required in the observation window given a season length. This is used to check if
     * a seasonality estimate may be possible or not.
     *
     * @param seaLen
     * @return the number of samples
     */
    public int getRequiredSamples(int seaLen);

    /**
     * Returns the approximate season length
     * 
     * @param y
     *            - sampled real data
     * @param maxSeaLen
     *            the maximum allowable season length
     * @return season length in samples, 0 or 1 indicating no regular season found, <0 means the computation was not
     *         done so season period could not be determined
     * @throws PMException
     */
    public int getSeasonLength(double[] y, int maxSeaLen) throws PMException;
}
