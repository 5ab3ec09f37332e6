/*
 * Pairs an attribute selection controller with an include table controller over one attributes
 * profile and links both back to the main controller. The main controller builds one instance for
 * the include list and one for the exclude list.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import com.ibm.research.testing.whitch.gui.model.AttributesProfileView;
import com.ibm.research.testing.whitch.gui.model.TestCasesView;

import javax.swing.JCheckBox;

public class IncludeController {

  private IncludeTableController includeTableController;

  private AttributeSelectionController attributeSelectionController;

  private CtsTofuController controller;

  public IncludeController( AttributesProfileView attributesProfile, 
                            CtsTofuController a_controller,
                            TestCasesView testCases,
                            JCheckBox checkBox )
  {
    controller = a_controller;
    
    // create controllers
    attributeSelectionController =
       new AttributeSelectionController( attributesProfile, this );
    // Built after the selection controller, because selecting a table row calls back through
    // getAttributeSelectionController.
    includeTableController = 
       new IncludeTableController( attributesProfile, this, testCases, checkBox );
  }
  
  public CtsTofuController getCtsTofuController()
  {
    return controller;
  }
  
  public AttributeSelectionController getAttributeSelectionController()
  {
    return attributeSelectionController;
  }

  public IncludeTableController getIncludeTableController()
  {
    return includeTableController;
  }
}
