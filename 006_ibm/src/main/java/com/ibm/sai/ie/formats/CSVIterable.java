/*
 * Presents a CSV or TSV source as an iterable of String arrays, one per record. The constructors
 * either open a file through an InputStreamReader in the given encoding, UTF-8 by default, or
 * accept a ready Reader, and iterators parse that Reader with opencsv. Every iterator wraps the
 * same Reader field, so a second iteration continues from wherever the first stopped instead of
 * restarting.
 */
package com.ibm.sai.ie.formats;

import au.com.bytecode.opencsv.CSVReader;

import com.ibm.bluej.util.common.Lang;
import com.ibm.bluej.util.common.NextOnlyIterator;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Iterator;

/**
 * <code>CSVIterable</code> provides an iterable view to a CSV file.
 * 
 */

public class CSVIterable implements Iterable<String[]> {

	protected char separator=',';
	protected Reader inRead;
	protected boolean skipHeader;
	
	public CSVIterable(String filename) {
		this(filename,"UTF-8",false);
	}

	public CSVIterable(String filename, String encoding) {
		this(filename,encoding,false);
	}
	
	public CSVIterable(String filename, String encoding, boolean skipHeader) {
		inRead = fileReader(filename,encoding);
		this.skipHeader = skipHeader;
		// Any filename ending in tsv, such as data.tsv, switches to tabs; the Reader constructor
		// always keeps the comma.
		if (filename.endsWith("tsv"))
			separator = '\t';
	}
	public CSVIterable(Reader r, boolean skipHeader) {
		this.inRead = r;
		this.skipHeader = skipHeader;
	}
	
	protected Reader fileReader(String filename, String encoding) {
		try {
			return new InputStreamReader(new FileInputStream(filename), encoding);
		} catch (Exception e) {
			return Lang.error(e);
		}
	}
		
	public Iterator<String[]> iterator() {
    return new NextOnlyIterator<String[]>() {
      
      CSVReader reader;
      public void close() {
        try {
          reader.close();
        } catch (Exception e) {
          // don't care
        }
      }
      protected String[] getNext() {
        try {
          // The parser is built on the first call, so the optional header row is dropped once per
          // iterator.
          if (reader==null) {
            reader = new CSVReader(inRead,separator);
            if (skipHeader) {
                reader.readNext();
            }            
          }
          return reader.readNext();
        } catch(Exception e){
          return Lang.error(e);
        }
      }
    };
	}
  
}
