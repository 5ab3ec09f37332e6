/*
 * Wraps one number with an optional ascending array of bucket bounds. When bounds are set,
 * equality and display work on buckets: two values are equal when they fall in the same bucket,
 * and toString prints that bucket. Without bounds, equality is exact numeric comparison and
 * toString prints the value, rounded for Integer and Long types. The private getRange finds the
 * bucket and writes it into the single shared m_range, which callers read right after each call.
 */
package com.ibm.research.fanlensbrowser.util;

public class DataHandler {
    private Number m_data  = null;
    private double[] m_range_array = null;
    /**
     * Reused result holder for getRange; its initial (0, 0) is printed by toString as "NA.".
     */
    private Range    m_range = null;
    private Class data_type = null;

    public  DataHandler(Double data) {
	m_data = data;
	m_range = new Range(0.0, 0.0);
	data_type = Double.class;
    }

    public DataHandler(Double data, double[] range_array) {
	m_data = data;
	m_range_array = range_array;
	m_range = new Range(0.0, 0.0);
	data_type =  Double.class;
    }
    
    
    public DataHandler(Number data, Class dataType) {
	m_data = data;
	m_range = new Range(0.0, 0.0);
	data_type = dataType;
    }

    public DataHandler(Number data, double[] range_array, Class dataType) {
	m_data = data;
	m_range_array = range_array;
	m_range = new Range(0.0, 0.0);
	data_type = dataType;
    }

    /**
     * The other side may be a DataHandler, a Double or a String parsed as a double; anything else
     * falls back to Object identity. Example with bounds {0, 10, 20}: data 5 equals "7", since
     * both lie in [0, 10), but not 15.
     */
    public boolean equals(Object obj) {
	Double data = (Double)m_data;
	Double sdata = null;
	if( ( obj instanceof DataHandler ) || ( obj instanceof Double ) || ( obj instanceof String ) ) {

	    if( m_range_array == null || m_range_array.length < 2 ) {
		if( obj instanceof Number )  {
		    // Double.compare makes NaN equal to NaN and 0.0 differ from -0.0.
		    if(Double.compare(data.doubleValue(), ((Double)obj).doubleValue())==0) return true;
		    else return false;	
			
		}
		else if(obj instanceof String) {
			double sobj = Double.parseDouble((String)obj);
			if(Double.compare(data.doubleValue(), sobj)==0) return true;
			else return false;
		}
		else {
		    return super.equals(obj);
		}
	    } else { // m_range_array != null && m_range_array.length >= 2
		
		
		if(obj instanceof Double)
			sdata = (Double)obj;
		else if(obj instanceof String)
			sdata = Double.parseDouble((String)obj);
		else 
			sdata = (Double)((DataHandler)obj).getData(); 
		
		// Two NaNs count as equal and a single NaN never matches, because getRange puts NaN in no
		// bucket.
		if(Double.isNaN(sdata) && Double.isNaN(data)) return true; 
		else if(Double.isNaN(sdata) || Double.isNaN(data)) return false;
	
		Range range = getRange(sdata);
		if( range == null && getRange(data) ==null) // neither value falls in the range array
		{
		    if( Double.compare(sdata, data.doubleValue()) == 0)
			return true;
		    else 
			return false;}
		
		double min1=0, max1=0, min2=0, max2=0;
		// range of the other value
		min1 = m_range.min;
		max1 = m_range.max;
		range = getRange(data.doubleValue());
		
		if( range == null)
		    return false;
	
		min2 = m_range.min;
		max2 = m_range.max;

		// Both sides still holding the (0, 0) placeholder counts as a match.
		if(Double.compare(min1, max1)==0 && Double.compare(min2, max2)==0 && Double.compare(min1, 0.0)==0 && Double.compare(max2, 0.0)==0)
			return true;
		
		if( Double.compare(min1, min2) ==0 && Double.compare(max1, max2) ==0) // both values are in the same range
		    return true;
		else return false;
	    }

	}

	return super.equals(obj);
    }

    public String toString() {
        // m_data is unboxed as a Double to find its bucket; data_type only changes how the bounds
        // print, e.g. Integer turns 0.0~10.0 into 0~10.
        Range range = getRange( (Double)m_data );
        Number min, max;
        min=max=0;    
        if ( range != null )
        {
        	if(data_type.equals(Double.class)){
        		min = range.min;
                max = range.max;
        	}
        	else if (data_type.equals(Integer.class)){
        		min = (int)range.min;
        		max = (int)range.max;
        	}
        	else if (data_type.equals(Float.class)){
        		min = (float)range.min;
        		max = (float)range.max;
        	}
        	else if (data_type.equals(Long.class)){
        		min = (long)range.min;
        		max = (long)range.max;
        	}
        }
        
        if( range == null ) { // str, double, int, numeric etc
        	if(data_type.equals(Integer.class)){
        		int data = (int)Math.round((Double)m_data);
        		return Integer.toString(data);
        		}
            else if(data_type.equals(Long.class)){
        		long data = Math.round((Double)m_data);
        		return Long.toString(data);
            	}
        	else 
        		return m_data.toString();
        }

        if(Double.compare(range.max, range.min)==0 && Double.compare(range.min, 0.0)==0 )
        	return "NA.";
        // Generate a readable string
        if( Double.compare(range.max, Double.MIN_VALUE)==0 )
            return "Above"+min;
        if( Double.compare(range.min, Double.MAX_VALUE)==0 )
            return "Below"+max;
        return ""+min+"~"+max;
    }

    public Number getData() {
        return m_data;
    }
    
    public void setData(Double m_data) {
		this.m_data = m_data;
	}

	public void setRangeArray(double[] range_array) {
		this.m_range_array = range_array;
	}

    /**
     * Buckets are half-open [bound i, bound i+1), so a value equal to the last bound counts as
     * above it. Returns null without at least two bounds or for NaN.
     */
    private Range getRange( double data ) {
	// Generate a range number first
	if( m_range_array == null || m_range_array.length < 2 ||
		Double.isNaN(data) )
	    return null;

	int length = m_range_array.length;

	if( data < m_range_array[0] ) {
	    m_range.max = m_range_array[0];
	    m_range.min = Double.MAX_VALUE;
	    return m_range;
	}

	if( data >= m_range_array[length-1] ) {
	    m_range.max = Double.MIN_VALUE;
	    m_range.min = m_range_array[length-1];
	    return m_range;
	}

	// Not the upper or down bound, then do a linear search 
	double min=0, max=0;
	for( int i=0; i<length-1; i++ ) {
	    min = m_range_array[i];
	    max = m_range_array[i+1];
	    if( data >= min && data < max ) {
		m_range.max = max;
		m_range.min = min;
		return m_range;
	    }
	}

	return m_range;
    }

    private class Range {
	double min, max;
	
	public Range( double min, double max ) {
	    this.max = max;
	    this.min = min;
	}
    }
}
