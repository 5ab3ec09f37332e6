/*
 * Converts spreadsheet rows into String arrays, turning each cell into text according to its type.
 * The iterator walks the sheet's own row iterator, so only rows that exist in the sheet are
 * yielded. Array width comes from numColumns when it is positive, otherwise from each row's last
 * cell number. The main method runs the same conversion over the first sheet of a file named on
 * the command line and prints the result.
 */
package com.ibm.sai.ie.formats;

import com.ibm.bluej.util.common.Lang;

import java.io.File;
import java.util.Iterator;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * <code>XLSIterable</code> reads from an XLS (or XLSX) as a String[] per row
 */
public class XLSIterable implements Iterable<String[]>{

  /**
   * WorkbookFactory detects whether the file is XLS or XLSX; any failure is passed to Lang.error.
   */
  public static Workbook getWorkBook(File xlsFile) {
    try {
      return WorkbookFactory.create(xlsFile);
    } catch (Exception e) {
      return Lang.error(e);
    }
  }
  
  /** apache.poi representation of the xls sheet */
  protected Sheet xlsSheet;
  /** resulting array will have this many columns padded with "" */
  protected int numColumns;
  public XLSIterable(Sheet xlsSheet) {
    // A width of -1 makes each row's array follow that row's own cells.
    this(xlsSheet,-1);
  }
  public XLSIterable(Sheet xlsSheet, int numColumns) {
    this.xlsSheet = xlsSheet;
    this.numColumns = numColumns;
  }
  
  public Iterator<String[]> iterator() {
    final Iterator<Row> rows = xlsSheet.iterator();
    return new Iterator<String[]>() {
      public boolean hasNext() {
        return rows.hasNext();
      }
      public String[] next() {
     // For each row, iterate through all the columns
        Row row = rows.next();
        
        // getLastCellNum is one past the last cell index, or -1 for a row with no cells, which the
        // max turns into an empty array; with numColumns 5, a row holding only A and B yields five
        // entries, the last three empty.
        int lastColumn = (numColumns>0) ? numColumns : Math.max(row.getLastCellNum(), 0);
        String[] cells = new String[lastColumn];
        for (int cn=0; cn<lastColumn; cn++){
          // Blank and missing cells both come back null here and become empty strings.
          Cell cell = row.getCell(cn, Row.RETURN_BLANK_AS_NULL);
          if (cell!=null) {
            switch (cell.getCellType()) {
            case Cell.CELL_TYPE_STRING:
                cells[cn] = cell.getRichStringCellValue().getString();
              break;
            case Cell.CELL_TYPE_NUMERIC:
                if (DateUtil.isCellDateFormatted(cell)) {
                    cells[cn] = cell.getDateCellValue().toString();  
                } else {
                    double val = cell.getNumericCellValue();
                    // Numbers are printed as doubles, so 3 becomes "3.0".
                    cells[cn] = String.valueOf(val);
                }
              break;
            case Cell.CELL_TYPE_FORMULA:
              // Formula cells give their formula text, such as SUM(A1:A3), not the cached result.
              cells[cn] = cell.getCellFormula();
              break;
            case Cell.CELL_TYPE_BOOLEAN:
              cells[cn] = String.valueOf(cell.getBooleanCellValue());
              break;
            default:
              cells[cn] = "UNHANDLED:"+cell.getCellType();
            }
          } else {
            cells[cn] = "";
          }
        }
        return cells;
      }
      public void remove() {
        throw new UnsupportedOperationException();
      }
    };
  }
  
  
  public static void main(String[] args) throws Exception {
    Workbook wb = WorkbookFactory.create(new File(args[0]));
    System.out.println("Sheet count = "+wb.getNumberOfSheets());
    Sheet sheet1 = wb.getSheetAt(0);
    int rowCount = 0;
    for (Row row : sheet1 ) {
      // At least three columns per row, so short rows are padded with empty strings.
      int lastColumn = Math.max(row.getLastCellNum(), 3);
      String[] cells = new String[lastColumn];
      for (int cn=0; cn<lastColumn; cn++){
        Cell cell = row.getCell(cn, Row.RETURN_BLANK_AS_NULL);
        if (cell!=null) {
          switch (cell.getCellType()) {
          case Cell.CELL_TYPE_STRING:
              cells[cn] = cell.getRichStringCellValue().getString();
            break;
          case Cell.CELL_TYPE_NUMERIC:
              if (DateUtil.isCellDateFormatted(cell)) {
                  cells[cn] = cell.getDateCellValue().toString();  
              } else {
                  double val = cell.getNumericCellValue();
                  cells[cn] = String.valueOf(val);
              }
            break;
          case Cell.CELL_TYPE_FORMULA:
            cells[cn] = cell.getCellFormula();
            break;
          case Cell.CELL_TYPE_BOOLEAN:
            cells[cn] = String.valueOf(cell.getBooleanCellValue());
            break;
          default:
            cells[cn] = "UNHANDLED:"+cell.getCellType();
          }
        } else {
          cells[cn] = "";
        }
      }
      System.out.println(Lang.stringList(cells,"\t"));
      // Stops after printing the 101st row, since the count is checked after the increment.
      if (++rowCount > 100) break;
    }
  }
}
