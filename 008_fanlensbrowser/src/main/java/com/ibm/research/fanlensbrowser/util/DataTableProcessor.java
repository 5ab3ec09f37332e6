/*
 * Analyses a DefaultTableModel whose cells are mostly Strings, to drive tree building and
 * colouring. It counts distinct values per column and orders columns by that count to suggest a
 * break-down sequence. It converts the model into an EntityTable and then an EntityTree, and turns
 * a column into per-row colour fractions. autoGenBreakDownSeq, sort and genCheckedList share the
 * diversity array and breakDownEnd, so getDiversity and getBreakDownEnd read those results only
 * after autoGenBreakDownSeq has run; the static helpers keep no state.
 */
package com.ibm.research.fanlensbrowser.util;

import com.ibm.research.fanlensbrowser.ui.JTableEx;
import com.ibm.research.vistools.data.table.impl.EntityTable;
import com.ibm.research.vistools.data.tree.impl.EntityTree;
import com.ibm.research.visualization.peony.geometry.IVisualNode;
import com.ibm.research.visualization.peony.geometry.VisualNode;
import com.ibm.research.visualization.peony.service.IServiceManager;

import java.util.ArrayList;

import javax.swing.table.DefaultTableModel;

public class DataTableProcessor {

    /**
     * Distinct-value count per column from the last autoGenBreakDownSeq call; the same array is
     * passed to sort, so genCheckedList reads it in whatever order the sort leaves.
     */
    private int[] diversity = null;
    private int maxBreakDownSeq = 8;
    private int breakDownEnd = -1;
    private String tempXMLPath = "data/temp.xml";

    // This function will return a value. 0 <= value <= 1
    public static double getNormColumnValueDensity(DefaultTableModel tableModel, int col) {
	// Example: 3 distinct values in 6 rows give 0.5.
	int density = getColumnValueDensity(tableModel, col);
	int rowCount = tableModel.getRowCount();
	if (rowCount == 0)
	    return 0; // Always return 0, won't make sense to discuss when no
		      // data value available.
	return (double) density / (double) rowCount;
    }

    // This function will return a value. 0 <= value
    public static int getColumnValueDensity(DefaultTableModel tableModel, int col) {
	int count = tableModel.getColumnCount();
	int rowCount = tableModel.getRowCount();
	if (count <= col || rowCount == 0)
	    return 0;

	ArrayList<String> valueList = new ArrayList<String>();
	// Values are matched with equals through indexOf, so the work grows with the square of the row
	// count; a null cell counts as one value.
	for (int j = 0; j < tableModel.getRowCount(); j++) {
	    String value = (String) tableModel.getValueAt(j, col);
	    if (-1 == valueList.indexOf(value))
		valueList.add(value);
	}

	return valueList.size();
    }

    public static boolean isQuantitativeData(DefaultTableModel tableModel, int col) {
	if (tableModel == null)
	    return false;

	// True needs every cell to parse as a double, so a column with no rows reports true.
	for (int i = 0; i < tableModel.getRowCount(); i++) {
	    Object value = tableModel.getValueAt(i, col);
	    try {
		Double.valueOf((String) value);
	    } catch (NumberFormatException e) {
		return false;
	    }
	}

	return true;
    }

    /**
     * Returns column indexes ordered by diversity, with one column moved to the break-down
     * boundary by genCheckedList; returns null when the model has no columns.
     */
    public Object[] autoGenBreakDownSeq(DefaultTableModel tableModel) {

	if (tableModel.getColumnCount() == 0)
	    return null;

	int count = tableModel.getColumnCount();
	diversity = new int[count];

	ArrayList<Integer> diversityList = new ArrayList();
	for (int i = 0; i < count; i++) {

	    ArrayList<String> valueList = new ArrayList<String>();
	    for (int j = 0; j < tableModel.getRowCount(); j++) {
		String value = (String) tableModel.getValueAt(j, i);
		if (-1 == valueList.indexOf(value))
		    valueList.add(value);
	    }

	    diversity[i] = valueList.size();
	    diversityList.add(diversity[i]);
	}

	Object[] sortedList = sort(diversity);
	return genCheckedList(tableModel, sortedList);
    }

    public int getDiversity(int index) {
	return diversity[index];
    }

    /**
     * Returns the original positions of value's entries in the order value holds after sorting.
     * Each sorted value is matched to its first remaining position in the unsorted copy, and that
     * position is overwritten with Integer.MIN_VALUE so duplicates map to different columns.
     * Example: {5, 2, 5} sorted to {2, 5, 5} yields 1, 0, 2.
     */
    public Object[] sort(int[] value) {
	ArrayList valueList = new ArrayList();
	int count = value.length;

	for (int i = 0; i < count; i++) {
	    valueList.add(value[i]);
	}

	try {
	    FastQSortAlgorithm.sort(value);
	} catch (Exception e) {
	    e.printStackTrace();
	}

	ArrayList sortedList = new ArrayList();
	for (int i = 0; i < value.length; i++) {
	    int index = valueList.indexOf(value[i]);
	    sortedList.add(index);
	    valueList.set(index, Integer.MIN_VALUE);
	}

	return sortedList.toArray();
    }

    // This function uses diversity as another input
    public Object[] genCheckedList(DefaultTableModel tableModel, Object[] sortedList) {
	if (diversity == null)
	    return null;

	int totalRows = tableModel.getRowCount();
	ArrayList checkedList = new ArrayList();
	for (int i = 0; i < sortedList.length; i++)
	    checkedList.add(sortedList[i]);

	// Based on how many diversity values are less than half of
	// total rows, set breakDownEnd
	breakDownEnd = 1;

	// Grows from 1 while diversity at that position is at most half the rows, stopping at the list
	// length or maxBreakDownSeq. Example: 10 rows with diversity {2, 3, 4, 9} stop at 3, since 9 >
	// 5.
	while (breakDownEnd < sortedList.length && 
		diversity[breakDownEnd] <= (totalRows / 2) && 
		breakDownEnd < maxBreakDownSeq)
	    breakDownEnd++;

	// Moves the last entry to position breakDownEnd: [1, 0, 2, 3] with breakDownEnd 2 becomes [1,
	// 0, 3, 2].
	checkedList.add(breakDownEnd, checkedList.get(checkedList.size() - 1));
	checkedList.remove(checkedList.size() - 1);

	return checkedList.toArray();
    }

    public int getBreakDownEnd() {
	return breakDownEnd;
    }

    /**
     * Every column is typed String, and each row becomes a VisualNode whose properties are keyed
     * by column name. If anything throws, the trace is printed and the table built so far is
     * returned, or null if the EntityTable constructor failed.
     */
    public Object convertModelToTable(DefaultTableModel tableModel) {
	// Convert table model to entity table
	int columnCount = tableModel.getColumnCount();
	Class[] scheme = new Class[columnCount];
	String[] colName = new String[columnCount];
	for (int i = 0; i < columnCount; i++) {
	    colName[i] = tableModel.getColumnName(i);
	    scheme[i] = String.class;
	}

	EntityTable entityTable = null;
	try {
	    entityTable = new EntityTable(colName, scheme);
	    for (int i = 0; i < tableModel.getRowCount(); i++) {
		IVisualNode node = new VisualNode();
		for (int j = 0; j < columnCount; j++) {
		    node.addProperty(colName[j], tableModel.getValueAt(i, j));
		}
		entityTable.addRow(node);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}

	return entityTable;
    }

    public Object convertTableToTree(EntityTable entityTable, String[] columns, String rootName) {
	int colCount = columns.length;
	Class[] scheme = new Class[colCount];
	for (int i = 0; i < colCount; i++) {
	    scheme[i] = String.class;
	}

	// tree configuration
	TreeConfiguration treeConfig = new TreeConfiguration(columns);

	Table2TreeConverter converter = new Table2TreeConverter(entityTable, treeConfig, scheme, rootName);
	return converter.createTree();
    }

    /**
     * Needs "DATA_TABLE" registered as a JTableEx whose checked columns are String column names,
     * and "DATA_TABLE_MODEL" as a DefaultTableModel. The whole model, not just the checked
     * columns, goes into the EntityTable.
     */
    public Object buildEntityTree(IServiceManager manager) {
	JTableEx dataTable = (JTableEx) manager.lookup("DATA_TABLE");
	Object[] checkedColumns = dataTable.getCheckedColumns();
	// Convert checked list to a string array, and rootName is always "*"
	String[] columns = new String[checkedColumns.length];
	for (int i = 0; i < checkedColumns.length; i++) {
	    columns[i] = (String) checkedColumns[i];
	}

	DefaultTableModel dataTableModel = (DefaultTableModel) manager.lookup("DATA_TABLE_MODEL");

	EntityTable entityTable = (EntityTable) convertModelToTable(dataTableModel);
	return (EntityTree) convertTableToTree(entityTable, columns, "*");
    }

    /**
     * A column that is not fully numeric gives 0, and getMaxColoringValue gives 1, so together
     * they bound getColoring's categorical fractions. An empty column counts as numeric and leaves
     * Double.MAX_VALUE.
     */
    public static double getMinColoringValue(DefaultTableModel dataTableModel, int col) {
	int rowCount = dataTableModel.getRowCount();
	double minValue = Double.MAX_VALUE;
	if (DataTableProcessor.isQuantitativeData(dataTableModel, col)) {
	    for (int i = 0; i < rowCount; i++) {
		double value = Double.valueOf((String) dataTableModel.getValueAt(i, col));
		minValue = Math.min(minValue, value);
	    }
	} else {
	    minValue = 0;
	}
	return minValue;
    }

    public static double getMaxColoringValue(DefaultTableModel dataTableModel, int col) {
	int rowCount = dataTableModel.getRowCount();
	double maxValue = -Double.MAX_VALUE;
	if (DataTableProcessor.isQuantitativeData(dataTableModel, col)) {
	    for (int i = 0; i < rowCount; i++) {
		double value = Double.valueOf((String) dataTableModel.getValueAt(i, col));
		maxValue = Math.max(maxValue, value);
	    }
	} else {
	    maxValue = 1;
	}
	return maxValue;
    }

    public double[] getColoring(DefaultTableModel dataTableModel, String ccName) {
	
	int col = dataTableModel.findColumn(ccName);

	int rowCount = dataTableModel.getRowCount();
	double[] coloring = new double[rowCount];
	// A categorical column maps each value to 0.8 × its first-appearance index ÷ the number of
	// distinct values, so results stay below 0.8. Example: A, B, A, C give 0, 0.267, 0, 0.533.
	if (!DataTableProcessor.isQuantitativeData(dataTableModel, col)) {
	    ArrayList valueList = new ArrayList();
	    for (int i = 0; i < rowCount; i++) {
		Object obj = dataTableModel.getValueAt(i, col);
		if (valueList.indexOf(obj) == -1)
		    valueList.add(obj);
	    }
	    int max_index = valueList.size();
	    for (int i = 0; i < rowCount; i++) {
		Object obj = dataTableModel.getValueAt(i, col);
		coloring[i] = 0.8 * valueList.indexOf(obj) / max_index;
	    }
	} else if (rowCount > 0) {
	    double max_value, min_value;
	    max_value = Double.valueOf((String) dataTableModel.getValueAt(0, col));
	    min_value = Double.valueOf((String) dataTableModel.getValueAt(0, col));
	    for (int i = 1; i < rowCount; i++) {
		double value = Double.valueOf((String) dataTableModel.getValueAt(i, col));
		max_value = Math.max(max_value, value);
		min_value = Math.min(min_value, value);
	    }
	    // Min-max scaling: 10, 15 and 20 give 0, 0.5 and 1. If all values are equal they all give 0.
	    for (int i = 0; i < rowCount; i++) {
		double value = Double.valueOf((String) dataTableModel.getValueAt(i, col));
		coloring[i] = max_value == min_value ? 0.0 : ((double) (value - min_value)) / (double) (max_value - min_value);
	    }
	}
	return coloring;
    }

    /**
     * Returns the distinct values of the named column, in first-appearance order, compared with
     * equals and without casting to String.
     */
    public Object[] getPropertyValues(IServiceManager manager, Object property) {
	DefaultTableModel dataTableModel = (DefaultTableModel) manager.lookup("DATA_TABLE_MODEL");

	ArrayList valueList = new ArrayList();

	int col = dataTableModel.findColumn((String)property);
	for (int i = 0; i < dataTableModel.getRowCount(); i++) {
	    Object value = dataTableModel.getValueAt(i, col);
	    if (-1 == valueList.indexOf(value))
		valueList.add(value);
	}

	return valueList.toArray();
    }

    /**
     * Applies the same parse test as isQuantitativeData but finds the column by name. Returns
     * false for a null argument or an unknown column; a column with no rows counts as numerical.
     */
    public static boolean isNumericalProperty(Object objTableModel, Object objColumnName) {

	if(objTableModel == null || objColumnName == null)
	    return false;
	
	DefaultTableModel tableModel = (DefaultTableModel) objTableModel;
	String columnName = (String) objColumnName;

	int colIndex = tableModel.findColumn((String) columnName);
	if(-1 == colIndex)
	    return false;
	
	for (int i = 0; i < tableModel.getRowCount(); i++) {
	    // Test the column value from row NO. 0 to NO. total - 1
	    Object value = tableModel.getValueAt(i, colIndex);

	    try {
		Double numericValue = Double.valueOf((String) value);
	    } catch (NumberFormatException e) {
		return false;
	    }
	}

	return true;
    }
}
