/*
 * Static helpers for table column widths and fixed-size spacer panels. The private constructor
 * means the class is never instantiated.
 */
package com.ibm.research.testing.whitch.gui.view;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

public class Util {

  private Util() {

  }

  /**
   * The widths are percentages, one per model column, and must sum to exactly 100, else
   * IllegalArgumentException; a table with zero columns therefore always throws. Columns 1 and up
   * get tableWidth × percent / 100, rounded down, and column 0 gets the rest, so rounding loss
   * lands there. A width of 301 with {30,70} gives 210 and 91.
   */
  public static void setColumnWidths(JTable table, int[] widths) {
    int columns = table.getModel().getColumnCount();

    if (widths.length != columns) {
      throw new IllegalArgumentException();
    }
    int total = 0;
    for (int i = 0; i < columns; i++) {
      total += widths[i];
    }
    if (total != 100) {
      throw new IllegalArgumentException();
    }

    TableColumnModel columnModel = table.getColumnModel();
    int tableWidth = table.getPreferredScrollableViewportSize().width;

    int rest = tableWidth;
    for (int i = 1; i < columns; i++) {
      int width = tableWidth * widths[i] / 100;
      columnModel.getColumn(i).setPreferredWidth(width);
      rest -= width;
    }
    columnModel.getColumn(0).setPreferredWidth(rest);
  }

  public static JComponent getFiller(int width, int height) {
    JComponent filler = new JPanel();
    filler.setPreferredSize(new Dimension(width, height));
    filler.setMinimumSize(new Dimension(width, height));
    filler.setMaximumSize(new Dimension(width, height));
    return filler;
  }

}
