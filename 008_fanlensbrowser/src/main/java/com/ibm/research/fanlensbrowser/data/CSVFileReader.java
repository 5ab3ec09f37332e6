package com.ibm.research.fanlensbrowser.data;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.table.DefaultTableModel;

/**
 * Loads a comma-separated file into a DefaultTableModel. The first line gives the column names,
 * and each later line gives one row of strings.
 */
public class CSVFileReader
{
    DefaultTableModel tableModel = null;
    
    public CSVFileReader() {
	tableModel = new DefaultTableModel();
    }
    
    /**
     * Removes the model's existing rows so the file's rows replace them. The columns are replaced
     * when read() sets the header.
     */
    public CSVFileReader(DefaultTableModel tableModel) {
	this.tableModel = tableModel;
	while ( this.tableModel.getRowCount() > 0 )
	    tableModel.removeRow(0);
    }
    
    public DefaultTableModel getTableModel() {return tableModel;}

    /**
     * Returns false if the file cannot open, is empty, or has a row whose field count differs from
     * the header's, or when a read fails partway. Rows read before that stay in the model.
     */
    public boolean read(String path) {
	// open file
	FileInputStream fis = null;
	try {
	    fis = new FileInputStream(path);
	} catch (FileNotFoundException e1) {
	    e1.printStackTrace();
	}
	if ( fis == null )
	    return false;
	BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
	// read data
	String line = null;
	int propCount = 0;
        Object[] tok = null;
	try
        {
	    line = reader.readLine();
	    if ( line==null)
		return false;
	    else {
		tok = parseLine(line);
	        propCount = tok.length;
		tableModel.setColumnIdentifiers(tok);
		// The header is set before this check, so a first line with no fields leaves the model
		// with zero columns.
		if ( propCount<=0 ) {
		    System.out.println("Invalid data at: " + line);
		    return false;
		}
            }
	    
	    do
	    {
		line = reader.readLine();
		if ( line == null )
		    break;
		else {
		    tok = parseLine(line);
		    if ( tok.length != propCount) {
			System.out.println("Invalid data at: " + line);
			return false;
		    }
		    tableModel.addRow(tok);
		}
	    }
	    while (line != null);
	}	
	catch (IOException e)
        {
	    e.printStackTrace();
	    return false;
	}
	finally
        {
	    try { reader.close(); } catch (IOException e) { e.printStackTrace(); }
	}
	return true;
    }
    
    /**
     * Splits on commas only. StringTokenizer drops empty tokens, so "a,,b" gives two fields and
     * that row fails the count check in read().
     */
    protected Object[] parseLine(String line)
    {
	// parse line
	StringTokenizer tok = new StringTokenizer(line, ",");
	ArrayList list = new ArrayList();
	while (tok.hasMoreTokens())
        {
	    list.add(tok.nextToken());
	}
	return list.toArray();
    }

}

// End of class CSVFileReader
