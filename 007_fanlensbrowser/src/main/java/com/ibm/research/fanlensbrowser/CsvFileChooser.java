package com.ibm.research.fanlensbrowser;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File chooser for CSV files, opened in the given directory.
 */
public class CsvFileChooser extends JFileChooser {

	public CsvFileChooser(String dir) {
		super(dir);
		setFileFilter(new FileNameExtensionFilter("CSV files (*.csv)", "csv"));
	}
}
