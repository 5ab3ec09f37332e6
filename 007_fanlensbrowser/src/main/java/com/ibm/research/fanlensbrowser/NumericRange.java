/*
 * Represents a number together with optional sorted break points that split the line into bins.
 * Equality and text both go through findBin, which maps a value to its bin by filling one shared
 * Bounds object. With at least two breaks, two values are equal when they fall in the same bin,
 * and the text names that bin. Without breaks, the raw numbers are compared and printed.
 */
package com.ibm.research.fanlensbrowser;

public final class NumericRange
{
	public NumericRange( Number value, double[] breaks, Class valueType )
	{
		this.value = value;
		this.breaks = breaks;
		
		{
			// This single Bounds is overwritten by every findBin call and returned from it, so
			// callers must copy its fields before looking up another value.
			this.bounds = new Bounds( );
		}
		
		this.valueType =  valueType;
	}
	
	@Override
	public final boolean equals(Object other)
	{
		// value is cast to Double here and in toString, so it must hold a Double.
		Double c = (Double)value;
		boolean result = true;
		
		if ( other instanceof NumericRange ||
			 other instanceof Double || 
			 other instanceof String )
		{
			// Binned comparison: with breaks {0,10,20} and value 12.0, the String "15" falls in
			// the same bin [10,20) and compares equal, while 5.0 falls in [0,10) and does not.
			if (this.breaks != null && this.breaks.length >= 2)
			{
				double x;
				
				if (other instanceof Double)
					x = ((Double)other).doubleValue();
				else if (other instanceof String)
					x = Double.parseDouble( (String)other );
				else
					x = ((Double)((NumericRange)other).value).doubleValue();
				
				// Two NaNs count as equal; exactly one NaN gives false.
				if (Double.isNaN(x) && Double.isNaN(c))
					return true;
				else if (!Double.isNaN(x) && !Double.isNaN(c))
				{
					Bounds b = findBin(x);
					if (b != null || findBin(c) != null)
					{
						// x's bin is copied out now because findBin(c) below overwrites the shared
						// bounds.
						double x0 = Double.valueOf(bounds.lower);
						double x1 = Double.valueOf(bounds.upper);
						
						b = findBin(c);
						if (b == null)
						{
							result = false;
						}
						else
						{
							double y0 = Double.valueOf(bounds.lower);
							double y1 = Double.valueOf(bounds.upper);
							
							// Both bins are the 0~0 pair.
							if (Double.compare(x0, x1) == 0 && 
								Double.compare(y0, y1) == 0 &&
								Double.compare(x0, 0.0) == 0 &&
								Double.compare(y1, 0.0) == 0)
							{
								return true;
							}
							else
							{
								if (Double.compare(x0, y0) == 0 &&
									Double.compare(x1, y1) == 0)
								{
									return true;
								}
								else
								{
									return false;
								}
							}
						}
					}
					else
					{
						if (Double.compare(x, c) == 0)
						{
							result = true;
						}
						else
						{
							result = false;
						}
					}
				}
				else
				{
					result = false;
				}
			}
			else
			{
				// Without breaks a Double is compared numerically, and a String is parsed with
				// Double.parseDouble, which throws NumberFormatException on non-numeric text.
				if (other instanceof Number)
				{
					if (Double.compare(c, ((Double)other).doubleValue()) == 0)
					{
						result = true;
					}
					else
					{
						result = false;
					}
				}
				else if (other instanceof String)
				{
					double x = Double.parseDouble( (String)other );
					
					if (Double.compare(c, x) == 0)
					{
						result = true;
					}
					else
					{
						result = false;
					}
				}
				else
				{
					// Only a NumericRange reaches here, so Object.equals makes distinct instances
					// unequal.
					result = super.equals(other);
				}
			}
		}
		else
			result = false;

		return(result);
	}
	
	@Override
	public final String toString()
	{
		String v;
		
		Bounds b = findBin(((Double)value).doubleValue());
		
		// For a valueType other than the four listed, both printed bounds stay 0.
		Number lowerBound = 0, upperBound = 0;
		if (b != null)
		{
			if (valueType.equals(Double.class))
			{
				lowerBound = b.lower;
				upperBound = b.upper;
			}
			else if (valueType.equals(Integer.class))
			{
				// Integer and Long bounds are truncated by the cast, so 10.7 prints as 10.
				lowerBound = (int)b.lower;
				upperBound = (int)b.upper;
			}
			else if (valueType.equals(Float.class))
			{
				lowerBound = (float)b.lower;
				upperBound = (float)b.upper;
			}
			else if (valueType.equals(Long.class))
			{
				lowerBound = (long)b.lower;
				upperBound = (long)b.upper;
			}
		}
		
		if (b != null)
		{
			// Both bounds 0.0, the values a fresh Bounds starts with, print as NA.
			if (Double.compare(b.upper, b.lower) == 0 && 
			    Double.compare(b.lower, 0.0) == 0)
			{
				v = "NA.";
			}
			else if (Double.compare(b.upper, Double.MIN_VALUE) == 0)
			{
				v = "Above" + lowerBound;
			}
			else if (Double.compare(b.lower,Double.MAX_VALUE) == 0)
			{
				v = "Below" + upperBound;
			}
			else
			{
				v = lowerBound + "~" + upperBound;
			}
		}
		else
		{
			if (valueType.equals(Integer.class))
			{
				// With no bins, Integer and Long values are rounded, so 12.6 prints as 13.
				int r = (int)Math.round( ((Double)this.value).doubleValue() );
				v = Integer.toString(r);		
			}
			else if (valueType.equals(Long.class))
			{
				long r = Math.round( ((Double)this.value).doubleValue() );
				v = Long.toString(r);		
			}
			else
			{
				v = this.value.toString();
			}
		}
		
		
		return( v );
	}
	
	/**
	 * Returns null for NaN or fewer than two breaks. Otherwise a value below the first break gets
	 * lower = MAX_VALUE, one at or above the last gets upper = MIN_VALUE, and any other falls in
	 * the half-open [breaks[i], breaks[i+1]) it lies in.
	 */
	private Bounds findBin(double x)
	{
		if (this.breaks != null && this.breaks.length >= 2)
		{
			if (!Double.isNaN(x))
			{
				double x0 = 0.0, x1 = 0.0;
				final int n = this.breaks.length;
				
				if (x < this.breaks[0])
				{
					bounds.upper = this.breaks[0];
					bounds.lower = Double.MAX_VALUE;
				}
				else if (x >= this.breaks[n - 1])
				{
					bounds.upper = Double.MIN_VALUE;
					bounds.lower = this.breaks[n - 1];
				}
				else
				{
					for (int i = 0; i < n - 1; i++)
					{
						x0 = this.breaks[i];
						x1 = this.breaks[i + 1];

						if (x >= x0 && x < x1)
						{
							bounds.upper = x1;
							bounds.lower = x0;
							break;
						}
					}
				}
			}
			else
			{
				return(null);
			}
		}
		else
		{
			return(null);
		}
		
		return(bounds);
	}

	private static final class Bounds
	{
		public double upper;
		public double lower;
	}

	private Number value = null;
	private double breaks[] = null;
	private Bounds bounds = null;
	private Class valueType = null;
}
