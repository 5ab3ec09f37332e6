/*
 * Mutable, serializable holder for a Holt-Winters model state: a level, a trend and a
 * CircularBuffer of seasonal estimates, exposed both as public fields and through getters and
 * setters. Constructors may leave the buffer null, share a given buffer, or create one of zeros.
 * reset keeps the buffer object but clears it, clone gives the copy its own buffer, and equals and
 * hashCode compare all three fields.
 */
package com.ibm.watson.pm.algorithms.HW.internal;

import com.ibm.watson.pm.util.CircularBuffer;

import java.io.Serializable;

public final class HWSModelComponents implements Serializable, Cloneable {

	private static final long serialVersionUID = 3373548012980341159L;

	public double level;
	public double trend;	
	public CircularBuffer seasonality;
	
	public HWSModelComponents() {
		this(0.0, 0.0, 1);  // seasonality initially initialized to size 1 with zero (0.0) value
	}
	
	public HWSModelComponents(final double level, final double trend, final int seasonLength) {
		this(level, trend);
		seasonality = new CircularBuffer( seasonLength, 0.0);  // seasonality initially initialized with zero (0.0) value
	}
	
	public HWSModelComponents(final double level, final double trend) {
		this.level = level;
		this.trend = trend;
		// Leaves no buffer. reset, clone, equals and hashCode accept a null buffer, but the
		// forecasting classes call methods on seasonality, so it must be set before they run.
		seasonality = null;
	}
	
	public HWSModelComponents(final double level, final double trend, final CircularBuffer seasonalComponentEstimates) {
		this.level = level;
		this.trend = trend;
		// The given buffer is stored by reference, so changes made through either holder are seen
		// by both.
		seasonality = seasonalComponentEstimates;
	}
	
	public double getLevel() {
		return level;
	}
	
	public void setLevel(final double level) {
		this.level = level;
	}
	
	public double getTrend() {
		return trend;
	}
	
	public void setTrend(final double trend) {
		this.trend = trend;
	}
	
	public CircularBuffer getSeasonality() {
		return seasonality;
	}
		
	public void setSeasonality(final CircularBuffer seasonality) {
		this.seasonality = seasonality;
	}
	
	public void reset() {
		setLevel(0.0);
		setTrend(0.0);
		
		if (seasonality != null ) { 
			// The buffer object is kept, so references held elsewhere still point to it.
			seasonality.clear();
		}
	}
	
	/**
	 * Clone method with deep copy
	 */
	@Override
	public HWSModelComponents clone(){
	
		Object o;
		
		try {
			// Object.clone copies the fields, so at this point the copy still shares the
			// original's buffer.
			o = super.clone();
		} catch (final CloneNotSupportedException e) {
			e.printStackTrace();
			// Reached only if cloning is unsupported, which the Cloneable declaration rules out;
			// null is returned in that case.
			return null;
		}

		final HWSModelComponents p = ( HWSModelComponents) o;
		
		if ( seasonality != null ) {
			p.seasonality = seasonality.clone(); // deep copy
		}
		
		return p;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		// The bit patterns of the doubles are hashed, matching the bit comparison in equals.
		temp = Double.doubleToLongBits(level);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result
				+ ((seasonality == null) ? 0 : seasonality.hashCode());
		temp = Double.doubleToLongBits(trend);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final HWSModelComponents other = (HWSModelComponents) obj;
		// Comparing bit patterns makes NaN equal to NaN and 0.0 unequal to -0.0.
		if (Double.doubleToLongBits(level) != Double.doubleToLongBits(other.level))
			return false;
		if (seasonality == null) {
			if (other.seasonality != null)
				return false;
		} else if (!seasonality.equals(other.seasonality))
			return false;
		if (Double.doubleToLongBits(trend) != Double.doubleToLongBits(other.trend))
			return false;
		return true;
	}
}
