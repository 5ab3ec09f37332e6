/*
 * Drives a single-selection table of test cases. It wires the table to its model and enables the
 * remove, update and move actions only when they apply. It also sends the selected test case to
 * the attribute selection controller. Each edit method works on the selected row and then selects
 * the row that now holds the edited item. The checkbox passed in stays ticked whenever the table
 * has rows.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import com.ibm.research.testing.whitch.gui.model.AttributesProfileView;
import com.ibm.research.testing.whitch.gui.model.TestCaseView;
import com.ibm.research.testing.whitch.gui.model.TestCasesView;
import com.ibm.research.testing.whitch.gui.view.ErrorPanel;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class IncludeTableController {

  private JTable table;

  private IncludeTableModel includeTableModel;
  
  private IncludeTableSelectionModel includeTableSelectionModel;

  private ActionRemoveInclude actionRemove;

  private ActionMoveIncludeUp actionMoveUp;
  
  private ActionMoveIncludeDown actionMoveDown;

  private ActionUpdateInclude actionUpdate;

  private IncludeController controller;
  
  private JCheckBox checkBox;

  public IncludeTableController( AttributesProfileView attributesProfile, 
                                IncludeController a_controller,
                                TestCasesView testCases,
                                JCheckBox cBox )
  {
    controller = a_controller;
    checkBox = cBox;

    // create view components
    table = new JTable();
    
    // create models
    includeTableModel = new IncludeTableModel( testCases, attributesProfile );
    includeTableSelectionModel = new IncludeTableSelectionModel();
    
    // set view components defaults
    getTable().setModel( includeTableModel );
    getTable().setSelectionModel( includeTableSelectionModel );

    // create actions
    actionRemove = new ActionRemoveInclude( this );
    actionMoveUp = new ActionMoveIncludeUp( this );
    actionMoveDown = new ActionMoveIncludeDown( this );
    // The remove and move actions must exist before this call; the update action is created here
    // on demand by its getter.
    updateButtonsState();
    // On each selection change, the buttons are refreshed and the newly selected test case goes to
    // the attribute selection controller.
    includeTableSelectionModel.addListSelectionListener(
        new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent e)
          {
            updateButtonsState();
            select();
          }
        });
    setSelectedIndex( -1 );
    
    // listen to changes
    includeTableModel.addTableModelListener( new TableModelListener()
      {
        public void tableChanged( TableModelEvent e )
        {
          // Ticked while at least one row exists, unticked once the last row is gone.
          checkBox.setSelected( includeTableModel.getRowCount() > 0 );
        }
      }
    );
  }

  public IncludeTableModel getIncludeTableModel()
  {
    return includeTableModel;
  }

  /**
   * With 3 rows and row 2 selected, remove, update and move up are enabled and move down is not.
   * With no selection (-1), all four are disabled.
   */
  private void updateButtonsState()
  {
    int i = getSelectedIndex();
    getActionRemove().setEnabled( i >= 0 );
    getActionUpdate().setEnabled( i >= 0 );
    getActionMoveUp().setEnabled( i > 0 );
    getActionMoveDown().setEnabled( ( i >= 0 ) && ( i < includeTableModel.getRowCount() - 1 ) );
  }

  private void select()
  {
    int i = getSelectedIndex();
    
    if ( i < 0 )
    {
      return;
    }
    
    controller.getAttributeSelectionController().select( includeTableModel.get( i ) );
  }
  
  public JTable getTable()
  {
    return table;
  }
  
  public Action getActionUpdate()
  {
    if ( actionUpdate == null )
    {
      actionUpdate = new ActionUpdateInclude( this );
    }

    return actionUpdate;
  }

  public Action getActionRemove()
  {
    return actionRemove;
  }

  public Action getActionMoveUp()
  {
    return actionMoveUp;
  }

  public Action getActionMoveDown()
  {
    return actionMoveDown;
  }

  public int getSelectedIndex()
  {
    return table.getSelectedRow();
  }
  
  public void setSelectedIndex( int i )
  {
    table.changeSelection( i, 0, false, false );
  }
  
  /**
   * Copies the attribute selection's current values into the selected row. On success the same row
   * is selected again; otherwise an error panel is shown.
   */
  public void update()
  {
    int i = getSelectedIndex();
    
    if ( i < 0 )
    {
      return;
    }
    
    if ( includeTableModel.replace( i, controller.getAttributeSelectionController().update() ) )
    { 
      setSelectedIndex( i );
    }
    else
    {
      new ErrorPanel( "The test case couldn't be replaced" );
    }
  }

  /**
   * After removing, the same index is selected, which now holds the next row, or the previous row
   * if the last one went. With 3 rows, removing 2 selects 1 and removing 0 selects 0. An emptied
   * table gets no new selection.
   */
  public void remove()
  {
    int i = getSelectedIndex();
    
    if ( i < 0 )
    {
      return;
    }
    
    includeTableModel.remove( i );
    int size = includeTableModel.getRowCount();
    
    if ( size == 0 )
    {
      return;
    }
    
    int select;
    
    if ( i == size )
    {
      select = i - 1;
    }
    else
    {
      select = i;
    }
    
    setSelectedIndex( select );    
  }
  
  /**
   * Appends the test case and selects it as the new last row; the model refuses a test case that
   * is already in the list.
   */
  public void add( TestCaseView testCase )
  {
    if ( includeTableModel.add( testCase ) )
    {
      setSelectedIndex( includeTableModel.getRowCount() - 1 );
    }
    else
    {
      new ErrorPanel( "The test case couldn't be added" );
    }
  }

  /**
   * The selection follows the moved row; if the model refuses the move, the selection is left
   * alone.
   */
  public void moveUp()
  {
    int i = getSelectedIndex();
    
    if ( ! includeTableModel.moveUp( i ) )
    {
      return;
    }
    
    setSelectedIndex( i - 1 );
  }

  public void moveDown()
  {
    int i = getSelectedIndex();
    
    if ( ! includeTableModel.moveDown( i ) )
    {
      return;
    }
    
    setSelectedIndex( i + 1 );
  }
}
