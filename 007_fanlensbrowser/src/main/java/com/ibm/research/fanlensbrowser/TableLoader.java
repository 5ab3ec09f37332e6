package com.ibm.research.fanlensbrowser;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.table.DefaultTableModel;

/**
 * Provides a class that allows loading a csv file into a DefaultTableModel.
 *
 *
 * @see DefaultTableModel
 *
 */
public final class TableLoader {
    
    /**
     * Public and replaceable; loadCsv writes into whatever model this holds at the time it runs.
     */
    public DefaultTableModel model = null;
    
    
    /**
     * Create an instance of TableLoader.
     *
     */
    public TableLoader() {
        model = new DefaultTableModel();
        
    }
    
    
    /**
     * Create an instance of TableLoader with a predefined model
     * For model reuse, tables will be cleared first
     *
     */
    public TableLoader(DefaultTableModel model) {
        // Only rows are removed here; the old column identifiers stay until loadCsv replaces them
        // with the header line.
        this.model = model;
        
        // Row 0 is removed repeatedly until the count reaches zero.
        while (this.model.getRowCount() > 0) {
            model.removeRow(0);
        }
    }
    
    
    /**
     * Load the rows of a CSV file into the table model
     *
     * @param  uri path of the CSV file
     * @return  boolean indicate whether successful or not.
     */
    public final boolean loadCsv(final String uri) {
        /*
         * First, open the input stream
         */
        FileInputStream fin = null;
        
        
        try {
            fin = new FileInputStream(uri);
        }
        catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
            return false;
        }
        
        BufferedReader bufReader = new BufferedReader(new InputStreamReader(fin));
        
        String line = null;
        
        
        try {
            /*
             *  let's always assume input csv file format  is correct CSV
             *  first line is the headers and rest is the ordinary rows
             */
            /*  Let's read the first line and get the number of columns */
            if ((line = bufReader.readLine()) == null)
                return false;

            
            Object[] obs = splitCsvLine(line);
            
            int totalCols = obs.length;
            
            // Columns are set before the count is checked, so a header line with no fields still
            // clears the column identifiers before false is returned.
            model.setColumnIdentifiers(obs);

            if (totalCols <= 0) {
                System.out.println("Invalid data at: " + line);

                return false;
            }

            
            while ((line = bufReader.readLine()) != null) {
                obs = splitCsvLine(line);
                
                // A row with a different field count stops the load with false, but the rows
                // already added stay in the model.
                if (obs.length != totalCols) {
                    System.out.println("Invalid data at: " + line);

                    return false;  
                }
                
                model.addRow(obs);

            }
        }
        catch (IOException ie) {
            ie.printStackTrace();
            return false;
        }
        finally {
            try {
                bufReader.close();
            }
            catch (IOException ce) {
                ce.printStackTrace();
            }
        }
        
        return true;
        
    } // end of loadCsv()
    
    
    /**
     * StringTokenizer skips empty fields and does not handle quotes, so "a,,b" yields two fields
     * and a quoted comma still splits.
     */
    private static Object[] splitCsvLine(String line) {
        StringTokenizer tokenizer = new StringTokenizer(line, ",");
        
        ArrayList l = new ArrayList();
        
        while (tokenizer.hasMoreTokens()) {
            l.add(tokenizer.nextToken());
            
        }
        
        return l.toArray();
        
    } // end of splitCsvLine()



} // end of class
