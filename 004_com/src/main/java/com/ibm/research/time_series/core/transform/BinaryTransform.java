/*
 * Base class for transforms that read two input series and produce one output series over a tick
 * range. Callers bind both inputs with setOperationOn before calling evaluate; until then both
 * fields are null. clone is public and delegates to the superclass, and the getters return the
 * bound inputs.
 */
package com.ibm.research.time_series.core.transform;

import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.ObservationCollection;

import java.io.Serializable;

/**
 * Transform of two series into one; setOperationOn binds both before evaluate is called.
 */
public abstract class BinaryTransform<LEFT, RIGHT, OUT>
        extends Transform
        implements Serializable, Cloneable {

    private static final long serialVersionUID = 3268195412063516347L;
    protected TimeSeries<LEFT> timeSeriesLeft = null;
    protected TimeSeries<RIGHT> timeSeriesRight = null;

    public abstract ObservationCollection<OUT> evaluate(long start, long end, boolean inclusive);

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void setOperationOn(TimeSeries<LEFT> left, TimeSeries<RIGHT> right) {
        this.timeSeriesLeft = left;
        this.timeSeriesRight = right;
    }

    public TimeSeries<LEFT> getTimeSeriesLeft() {
        return timeSeriesLeft;
    }

    public TimeSeries<RIGHT> getTimeSeriesRight() {
        return timeSeriesRight;
    }
}
