package com.ibm.research.fanlensbrowser;

/**
 * Headers of the hierarchy spec table, in cell order: name, check box, type, unique ratio and the
 * "..." button.
 */
public class ColumnDefs {
	public static String[] columnNames = {"Column", "In Order", "Type", "Unique Ratio", "Condition"};
}
