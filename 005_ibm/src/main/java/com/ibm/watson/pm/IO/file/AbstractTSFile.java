/*
 * Reads separator-delimited text, one timestamp and several numbers per line, into series that
 * share one timeline, and writes such series back in the same layout. Reading goes through
 * readRows, which turns each line into a RowData via parseRow and the subclass's parseTime, sorts
 * the rows by time, then lets convertRowData turn rows into one value array per column. Writing
 * first requires equal timelines, then prints one line per time index, formatting the first column
 * with the subclass's formatTime.
 */
package com.ibm.watson.pm.IO.file;

import com.ibm.watson.pm.PMException;
import com.ibm.watson.pm.timeseries.ITimeline;
import com.ibm.watson.pm.timeseries.ITimeseries;
import com.ibm.watson.pm.timeseries.TimeUnits;
import com.ibm.watson.pm.timeseries.Timeline;
import com.ibm.watson.pm.timeseries.Timeseries;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

public abstract class AbstractTSFile {
	protected char separator=',';
	
	protected AbstractTSFile(char separator) {
		this.separator = separator;
	}
	
	// sub class to implement:
    protected abstract Date parseTime (String timeText);
    protected abstract String formatTime (Date time);

	
	

	/**
     * Simple internal class to hold row data parsed from file
     */
    protected static class RowData implements Comparable<RowData>{
        /**
         * Seconds since the epoch, as produced by TimeUnits.convert(date, TimeUnits.Seconds).
         */
        long time;
        double [] values;

        public RowData(long time, double [] values) {
			this.time = time;
			this.values = values;
		}
        
        /**
         * fields[0] is the timestamp and every later field becomes one value, so "t, 1.5, 2" gives
         * values {1.5, 2.0}; a null date or an unparsable number throws.
         */
        RowData (AbstractTSFile abstractTSFile, String [] fields) throws ParseException, PMException {
            Date date = abstractTSFile.parseTime(fields[0].trim());
            if (date == null) {
                throw new PMException("Could not parse date "+fields[0]);
            }
            this.time = TimeUnits.convert(date, TimeUnits.Seconds);
            values = new double [fields.length-1];
            for (int i=1; i<fields.length; i++)  {
                values[i-1] = Double.parseDouble(fields[i].trim());
            }
        }

        /**
         * Orders by time alone; equal times compare as 0, so duplicate timestamps are kept and,
         * because Collections.sort is stable, stay in file order.
         */
        @Override
		public int compareTo(RowData other) {
			if (this.time == other.time)
				return 0;
			else if (this.time > other.time)
				return 1;
			else
				return -1;
		}
    }

    
    /**
     * The stream is closed even when parsing throws.
     */
    public ITimeseries [] read (String file) throws IOException, PMException {
    	FileInputStream fis = new FileInputStream(file);
    	try {
    		return read(fis);
    	} finally {
    		fis.close();
    	}
    }

    public ITimeseries [] read (InputStream stream) throws IOException, PMException {
        return read (new InputStreamReader(stream));
    }

    public ITimeseries [] read (Reader reader) throws IOException, PMException {
    	ArrayList<RowData> rowData = readRows(reader);
    	// no data rows were found
    	if (rowData == null)
    		return new ITimeseries[0];
        return convertRowData(rowData);
    }
    

	private ArrayList<RowData> readRows(Reader reader)
		throws IOException, PMException {
		
		BufferedReader bsr = new BufferedReader(reader);
        String line;
        // -1 means no data row has been seen yet; the first data row fixes the value count every
        // later row must match.
        int fieldCount = -1;
        int rowCount = 0;
        ArrayList<RowData> rowData = new ArrayList<RowData>(32);
        //read each line of text file
        while ((line = bsr.readLine()) != null) {
        	// Counts every physical line, including blank and comment lines, so error messages
        	// point at positions in the file.
        	rowCount++;
        	line = line.trim();
        	RowData row = parseRow(line, rowCount);
            if (row == null)
            	continue;
  
            //number of fields will be number of values for each timestamp
            int fieldLen = row.values.length;
            if (fieldCount < 0) {
            	fieldCount = fieldLen;
            }
            else if (fieldCount != fieldLen) {
                throw new PMException("Number of fields is not consistent. Expected "+fieldCount+" fields, but got "+fieldLen+" at row "+rowCount);
            }
            
            rowData.add(row);
        }
        if (rowData.size() == 0)
        	return null;
        
        // Sorting makes the timeline ascending whatever order the file used.
        Collections.sort(rowData);

		return rowData;
	}

	protected RowData parseRow(String line, int rowNumber) throws PMException {
		String strSep = ""+separator;
    	//ignore comment lines
    	line = line.trim();
        // Lines starting with # and blank lines return null, which readRows skips.
        if (line.startsWith("#") || line.length() <= 0)
        	return null;

        // Quoting makes a separator such as '|' or '.' split literally instead of acting as a
        // regex.
        String[] fields = line.split(java.util.regex.Pattern.quote(strSep));

        RowData row;
        try {
        	row = new RowData (this, fields);

        } catch (Exception e) {
            // Any failure in RowData, including a bad date or number, is wrapped with the line
            // number.
            throw new PMException("Parse exception at row "+rowNumber, e);
        }
       
		return row;
	}

	private static ITimeseries [] convertRowData(ArrayList<RowData> rowData)
		throws PMException {

		int seriesLength = rowData.size();
        long [] times = new long [seriesLength];
        Iterator<RowData> iter = rowData.iterator();
        int i = 0;
        int seriesCount = 0;
        double [][] seriesValues = null;
        while (iter.hasNext()) {
        	RowData rd = iter.next();
        	// The first row sets the column count; values are stored column-major as
        	// seriesValues[column][rowIndex].
        	if (i == 0) {
        		seriesCount = rd.values.length;
        		seriesValues = new double [seriesCount][];
        		for (int j=0; j<seriesCount; j++) {
        			seriesValues[j] = new double [seriesLength];
        		}
        	}
        	else if (seriesCount != rd.values.length) {
        		throw new PMException("Did not get expected number of series values");
        	}
        	
        	times[i] = rd.time;
        	for (int j=0; j<rd.values.length; j++) {
        		seriesValues[j][i] = rd.values[j];
        	}
        	i++;
        }
        
        // Rows holding only a timestamp give zero columns, so no series are returned.
        if (seriesCount == 0) {
        	return new ITimeseries[0];
        }
        
        // One Timeline instance is shared by every returned series.
        ITimeline tl = new Timeline(TimeUnits.Seconds, times);
        ITimeseries [] ts = new ITimeseries[seriesCount];
        for (int i1=0; i1<seriesCount; i1++) {
        	ts[i1] = new Timeseries(tl, seriesValues[i1]);
        }
        return ts;

	}
	
	
	public void write(String file, ITimeseries... series) throws PMException, IOException {
    	FileOutputStream fos = new FileOutputStream(file);
    	try {
    		write (fos, series);
    	} finally {
    		fos.close();
    	}
	}

	
	public void write(OutputStream stream, ITimeseries... series) throws PMException { 				    
		write( new OutputStreamWriter(stream), series);
	}

	
	public void write(Writer writer, ITimeseries... series) throws PMException {
		if (!checkTimelines(series))
			throw new PMException ("series do not have the same time lines");
					
	    PrintWriter ps = new PrintWriter(writer);
	    if (series.length == 0) {
	    	ps.close();
	    	if (ps.checkError())
	    		throw new PMException("Could not write series");
	    	return;
	    }
	    
	    // Times and units come from the first series only, which is valid because checkTimelines
	    // required equal timelines.
	    long [] times = series[0].getTimeline().getTimeValues();
	    TimeUnits units = series[0].getTimeUnits();
	    
	    int valCount = series[0].getValueCount();
	    for (int i=0; i<valCount; i++) {
	    	for (int j=0; j<series.length; j++) {
	    		if (j == 0) {
		    		ps.print(formatTime(TimeUnits.convert(times[i], units)));
	    		}
	    		ps.print(separator);
		    	// Any separator other than space or tab gets a following space, giving lines like
		    	// "time, 1.0, 2.0".
		    	if (separator != ' ' && separator != '\t')
		    		ps.print(' ');
	    		ps.print(series[j].getValues()[i]);
	    	}
	    	ps.print("\n");
	    }
	   	
	    // PrintWriter does not throw IOException, so write failures are found only through
	    // checkError after closing.
	    ps.close();
	    if (ps.checkError())
	    	throw new PMException("Could not write series");
		
	}

	/**
	 * Zero or one series always pass; otherwise each timeline must equal the first one by
	 * ITimeline.equals.
	 */
	private static boolean checkTimelines(ITimeseries[] series) {
		if (series.length <= 1)
			return true;
		
		ITimeline tl = series[0].getTimeline();
		for (int i=1; i<series.length; i++) {
			ITimeline tl2 = series[i].getTimeline();
			if (!tl.equals(tl2))
				return false;
		}

		return true;
	}


}
