/*
 * Table model with one row per test case and one column per profile attribute, reading cells
 * straight from the test-case views. It listens to both views and turns their events into table
 * events. Attribute changes rebuild the whole table, since columns may appear, disappear or move,
 * while test-case events touch only the affected rows or cell. The edit methods change the
 * test-case view and fire no table events themselves; table events come only from the listener
 * callbacks.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import com.ibm.research.testing.whitch.gui.model.AttributesProfileListener;
import com.ibm.research.testing.whitch.gui.model.AttributesProfileView;
import com.ibm.research.testing.whitch.gui.model.TestCaseView;
import com.ibm.research.testing.whitch.gui.model.TestCasesListener;
import com.ibm.research.testing.whitch.gui.model.TestCasesView;

import javax.swing.table.AbstractTableModel;

public class IncludeTableModel extends AbstractTableModel {

  private TestCasesView testCases;

  private AttributesProfileView attributesProfile;

  public IncludeTableModel( TestCasesView a_testCass, 
		                    AttributesProfileView a_attributesProfile ) 
  {
	attributesProfile=a_attributesProfile;
	testCases=a_testCass;

    attributesProfile.addAttributesProfileViewListener( 
                         new AttributesProfileListener() {
	                       public void attributeAdded()
	                       {
	                         updateTable();
	                       }
	
	                       public void attributeRemoved(
	                           int columnIndex)
	                       {
	                         updateTable();
	                       }
	
	                       public void attributeChanged(int type,
	                           int size)
	                       {
	                         
	                       }
	
	                       public void attributeChanged(int column)
	                       {
	                         updateTable();
	                       }

	                       public void attributeNameChanged(int column)
	                       {
	                         updateTable();
	                       }
	
	                       public void attributesOrderChanged(int oldIndex,
	                           int newIndex)
	                       {
	                         updateTable();
	                       }
                         } );

    testCases.addTestCasesListener(
                new TestCasesListener()
                {
                  public void testCaseAdded()
                  {
                    // A new test case is reported as the last row, which matches add, since add
                    // inserts at the end.
                    fireTableRowsInserted( testCases.size() - 1, testCases.size() - 1 );
                  }
                  
                  public void testCaseRemoved(int index)
                  {
                    fireTableRowsDeleted( index, index );
                  }
                  
                  public void testCaseOrderChanged(int startIndex, int endIndex)
                  {
                    // Orders the range so the smaller index comes first; a move between rows 4 and
                    // 2 updates rows 2 to 4 either way.
                    if ( startIndex < endIndex )
                    {
                      fireTableRowsUpdated( startIndex, endIndex );
                    }
                    else
                    {
                      fireTableRowsUpdated( endIndex, startIndex );
                    }                    
                  }
                  
                  public void testCaseChanged(int index)
                  {
                  }

                  public void testCaseChanged(int index, int place)
                  {
                    fireTableCellUpdated( index, place );
                  }
                } );
    
    updateTable();
  }
  
  private void setAttributesProfile( AttributesProfileView a_attributesProfile )
  {
    attributesProfile = a_attributesProfile;
    updateTable();
  }

  /**
   * The structure change comes first, so the table rebuilds its columns from getColumnCount; the
   * data change then covers every row.
   */
  private void updateTable()
  {
    fireTableStructureChanged();
    fireTableDataChanged();    
  }
  
  public boolean remove(int i) {
    if ( testCases.remove( i ) == null )
    {
      return false;
    }
    
    return true;
  }

  /**
   * Refuses an index outside 0 to size-1, a test case of a different length, or one already
   * present. Otherwise it copies the values one by one into the existing test case, so the row
   * keeps its object and only its values change. Replacing a 4-value row with a 3-value test case
   * returns false.
   */
  public boolean replace( int i, TestCaseView testCase )
  {
	  if ( ( i < 0 ) || ( i >= testCases.size() ) )
      {
        return false;
      }
	  
	TestCaseView oldTestCase = testCases.getTestCase( i );
	
	if ( testCase.size() != oldTestCase.size() )
    {
        return false;
    }
	
	if ( testCases.contains( testCase ) )
    {
	  return false;
    }
	
	for ( int j = 0 ; j < oldTestCase.size() ; j++ )
    {
      oldTestCase.setValue( j, testCase.getValue( j ) );
    }
	
	return true;
  }
  
  public boolean add(TestCaseView testCase)
  {
    // Inserts at the current row count, which is the end of the list; duplicates, as judged by
    // contains, are refused.
    int ind=this.getRowCount();
    
    if ( testCases.contains( testCase ) )
    {
      return false;
    }
    
    testCases.add( ind, testCase);
    return true;
  }
  
  /**
   * Returns null for an out-of-range index, so callers such as select need not check the size
   * first.
   */
  public TestCaseView get( int i )
  {
    if ( ( i < 0 ) || ( i >= testCases.size() ) )
    {
      return null;
    }

    return testCases.getTestCase( i );
  }

  public int getColumnCount() {
    return attributesProfile.size();
  }

  public int getRowCount() {
    return testCases.size();
  }

  @Override
  public String getColumnName(int col) {
    // The column name comes from the attribute at that position in the profile.
    return attributesProfile.getAttribute(col).getAttribute().getName();
  }

  /**
   * Only negative indexes give null; any other index goes straight to the test-case view.
   */
  public Object getValueAt (int row, int col) {
    if ( ( row < 0 ) || ( col < 0 ) )
    {
      return null;
    }
    
    return testCases.getTestCase( row ).getValue( col );
  }
  
  public boolean moveUp(int index)
  {
    if ( ! testCases.moveUp( index ) )
    {
      return false;
    }
    
    return true;
  }
  
  public boolean moveDown(int index)
  {
    if ( ! testCases.moveDown( index ) )
    {
      return false;
    }
    
    return true;
  }
}
