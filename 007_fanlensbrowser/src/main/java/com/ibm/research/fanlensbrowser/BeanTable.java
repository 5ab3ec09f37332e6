package com.ibm.research.fanlensbrowser;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of named, typed columns; each row is a BoxNode holding its cells under the column names.
 */
public class BeanTable {
	public String[] names;
	public Class[] types;
	private List rows = new ArrayList();

	public BeanTable(String[] names, Class[] types) {
		this.names = names;
		this.types = types;
	}

	public void addRow(Object row) {
		rows.add(row);
	}

	public int getCount() {
		return rows.size();
	}

	public Object getRow(int index) {
		return rows.get(index);
	}
}
