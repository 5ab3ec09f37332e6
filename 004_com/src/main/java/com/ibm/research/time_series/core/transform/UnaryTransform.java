/*
 * Holds the source series that a transform reads and leaves evaluate to subclasses, which produce
 * output observations for a time range. setOperationOn must be called before evaluate, since the
 * series starts out null.
 */
package com.ibm.research.time_series.core.transform;

import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.ObservationCollection;

import java.io.Serializable;

public abstract class UnaryTransform<IN, OUT>
        extends Transform
        implements Serializable, Cloneable{

    private static final long serialVersionUID = -3535936845228864348L;
    protected TimeSeries<IN> timeSeries = null;

    public abstract ObservationCollection<OUT> evaluate(long start, long end, boolean isBackward);

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so the clone shares the same source series until
        // setOperationOn is called on it.
        return super.clone();
    }

    public void setOperationOn(TimeSeries<IN> t){
        this.timeSeries = t;
    }

    public TimeSeries<IN> getTimeSeries() {
        return timeSeries;
    }
}
