/*
 * Computes column statistics over a DefaultTableModel whose cells are Strings: distinct counts,
 * numeric checks, min and max, and a column order by cardinality. sortColumnsByCardinality fills
 * distinctCounts and splitIndex, and reorderWithSplit reads them, so both fields reflect the last
 * call. buildFromContext copies the registry's data table into a BeanTable and builds a tree whose
 * levels follow the checked columns.
 */
package com.ibm.research.fanlensbrowser;

import com.ibm.research.fanlensbrowser.ui.JTableEx;

import java.util.ArrayList;

import javax.swing.table.DefaultTableModel;

public final class TableStats {
  private int[] distinctCounts = null;

  /**
   * Distinct values divided by rows, so 3 distinct values in 12 rows give 0.25; an empty table or
   * an out-of-range column gives 0.
   */
  public static double uniqueRatio(DefaultTableModel model, int colNo) {
    int cardinality = countDistinct(model, colNo);
    int totalRows = model.getRowCount();
    if (0 == totalRows) return 0.0;

    double ratio = ((double)cardinality)/((double)totalRows);
    return ratio;
  }

  private static int countDistinct(DefaultTableModel model, int colNo) {
    int columnCount = model.getColumnCount();
    int totalRows = model.getRowCount();
    if (columnCount <= colNo) return 0;
    if (totalRows == 0) return 0;

    // Distinctness is tested with equals through indexOf, so the cost grows quadratically with
    // rows; all null cells count as one value.
    ArrayList column = new ArrayList();
    for (int i = 0; i < model.getRowCount(); i++) {
      String cell = (String)model.getValueAt(i, colNo);
      if (-1 == column.indexOf(cell))
        column.add(cell);
    }

    return column.size();
  }

  /**
   * An empty model counts as numeric; the first cell that Double.valueOf rejects makes the result
   * false.
   */
  public static boolean isNumericColumn(DefaultTableModel model, int colNo) {
    if (model == null) return false;

    for (int i = 0; i < model.getRowCount(); i++) {
      Object cell = model.getValueAt(i, colNo);
      try {
        Double.valueOf((String)cell);
      }
      catch (NumberFormatException nfe) {
        return false;
      }
    }

    return true;
  }

  /**
   * Holds -1 until sortColumnsByCardinality runs; after that, the position where the last ranked
   * column is reinserted.
   */
  public int splitIndex = -1;

  public final Object[] sortColumnsByCardinality(DefaultTableModel model) {
    if (model.getColumnCount() == 0) return null;

    int columnCount = model.getColumnCount();
    distinctCounts = new int[columnCount];
    ArrayList cardinalities = new ArrayList();
    for (int i = 0; i < columnCount; i++) {
      ArrayList unique = new ArrayList();
      for (int j = 0; j < model.getRowCount(); j++) {
        String cell = (String)model.getValueAt(j, i);
        if (-1 == unique.indexOf(cell))
          unique.add(cell);
      }

      distinctCounts[i] = unique.size();
      cardinalities.add(Integer.valueOf(distinctCounts[i]));
    }

    Object[] indices = rankIndices(distinctCounts);
    return reorderWithSplit(model, indices);
  }

  /**
   * The loop reads counts as reordered by the sort and maps each count back to the first original
   * column with that count. That column's slot is then set to Integer.MIN_VALUE, so tied counts
   * map to different columns: if {5,2,5} becomes {2,5,5}, the result is {1,0,2}. counts is the
   * distinctCounts array itself, so reorderWithSplit reads the order the sort leaves.
   */
  private static Object[] rankIndices(int[] counts) {
    ArrayList clonedCounts = new ArrayList();
    for (int i = 0; i < counts.length; i++)
      clonedCounts.add(Integer.valueOf(counts[i]));

    try {
      IntArraySorter.sort(counts);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }

    ArrayList indices = new ArrayList();
    for (int i = 0; i < counts.length; i++) {
      int index = clonedCounts.indexOf(Integer.valueOf(counts[i]));
      indices.add(Integer.valueOf(index));
      clonedCounts.set(index, Integer.MIN_VALUE);
    }

    return indices.toArray();
  }

  private int maxSplitColumns = 8;
  private Object[] reorderWithSplit(DefaultTableModel model, Object[] sortedIndices) {
    if (distinctCounts == null) return null;
    int rowCount = model.getRowCount();

    //// Clone the array
    ArrayList clonedIndices = new ArrayList();
    for (int i = 0; i < sortedIndices.length; i++) clonedIndices.add(sortedIndices[i]);

    // Counts up from 1 while the count at that position is at most half the rows and below
    // maxSplitColumns (8), stopping at the first position that fails.
    splitIndex = 1;
    while (splitIndex < sortedIndices.length) {
      if (distinctCounts[splitIndex] <= rowCount/2 && splitIndex < maxSplitColumns)
        splitIndex++;
      else
        break;
    }
    // Moves the last ranked column to splitIndex, so [a,b,c,d] with splitIndex 2 becomes
    // [a,b,d,c]; a splitIndex of 3 or 4 leaves the order unchanged.
    clonedIndices.add(splitIndex, clonedIndices.get(clonedIndices.size()-1));
    clonedIndices.remove(clonedIndices.size()-1);

    return clonedIndices.toArray();
  }


  /**
   * Copies every cell under its column name into a BoxNode row, with all columns typed String. On
   * an exception it prints the trace and returns whatever table exists, possibly null.
   */
  private static Object toBeanTable(DefaultTableModel model) {
    int colCount = model.getColumnCount();
    Class[] classes = new Class[colCount];
    String[] names = new String[colCount];
    for (int i = 0; i < colCount; i++) {
      names[i] = model.getColumnName(i);
      classes[i] = String.class;
    }

    BeanTable bt = null;
    try {
      bt = new BeanTable(names, classes);
      for (int i = 0; i < model.getRowCount(); i++) {
        BoxNode row = new BoxNode();
        for (int j = 0; j < colCount; j++) {
          row.put(names[j], model.getValueAt(i, j));
        }
        bt.addRow(row);
      }

      return bt;
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }

    return bt;
  }

  private static Object createView(BeanTable bt, String[] orderedProperties, String rootValue) {
    Class[] classes = new Class[orderedProperties.length];
    for (int i = 0; i < classes.length; i++) classes[i] = String.class;
    PriorityList pl = new PriorityList(orderedProperties);
    TreeModelBuilder tmb = new TreeModelBuilder(bt, pl, classes, rootValue);
    Object treeModel = tmb.build();
    return treeModel;
  }

  /**
   * Expects "DATA_TABLE" and "DATA_TABLE_MODEL" in the registry; the checked column names, in
   * order, set the tree levels, and "*" is passed as the root value.
   */
  public final Object buildFromContext(ComponentRegistry registry) {
    JTableEx table = (JTableEx)registry.getInstance("DATA_TABLE");
    Object[] cols = table.getCheckedColumns();
    String[] ordered = new String[cols.length];
    for (int i = 0; i < cols.length; i++) ordered[i] = (String)cols[i];
    DefaultTableModel model = (DefaultTableModel)registry.getInstance("DATA_TABLE_MODEL");
    BeanTable bt = (BeanTable)toBeanTable(model);
    Object treeModel = (Dataset)createView(bt, ordered, "*");
    return treeModel;
  }

  public static double minValue(DefaultTableModel model, int colNo) {
    int rowCount = model.getRowCount();
    double minValue = Double.MAX_VALUE;
    // A non-numeric column gives 0.0 here and 1.0 from maxValue; a table with no rows gives
    // Double.MAX_VALUE here and -Double.MAX_VALUE from maxValue.
    if (!isNumericColumn(model, colNo)) return 0.0;

    for (int i = 0; i < rowCount; i++) {
      double v = Double.valueOf((String)model.getValueAt(i, colNo)).doubleValue();
      minValue = Math.min(minValue, v);
    }

    return minValue;
  }

  public static double maxValue(DefaultTableModel model, int colNo) {
    int rowCount = model.getRowCount();
    double maxValue = -Double.MAX_VALUE;
    if (!isNumericColumn(model, colNo)) return 1.0;

    for (int i = 0; i < rowCount; i++) {
      double v = Double.valueOf((String)model.getValueAt(i, colNo)).doubleValue();
      maxValue = Math.max(maxValue, v);
    }

    return maxValue;
  }

  public static boolean isNumericColumnByName(Object tableObj, Object columnObj) {
    if (tableObj == null || columnObj == null) return false;

    DefaultTableModel model = (DefaultTableModel)tableObj;
    String column = (String)columnObj;
    final int colNo = model.findColumn(column);
    // findColumn gives -1 for an unknown name, which counts as not numeric.
    if (-1 == colNo) return false;

    for (int i = 0; i < model.getRowCount(); i++) {
      Object cell = model.getValueAt(i, colNo);
      try {
        Double.valueOf((String)cell);
      }
      catch (NumberFormatException nfe) {
        return false;
      }
    }

    return true;
  }
}
