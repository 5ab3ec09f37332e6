/*
 * Limits the include table to one selected row, which the index-based edit actions rely on.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

public class IncludeTableSelectionModel extends DefaultListSelectionModel {

  public IncludeTableSelectionModel()
  {
    setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
  }
}
