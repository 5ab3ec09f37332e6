package com.ibm.research.fanlensbrowser;

import com.ibm.research.fanlensbrowser.ui.richtable.JRichTable;

/**
 * Table whose cells may hold Swing components (check boxes, combo boxes, buttons).
 */
public class DataTable extends JRichTable {

	public DataTable() {
		super();
	}

	public DataTable(int rows, int cols) {
		super(rows, cols);
	}
}
