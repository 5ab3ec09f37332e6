/*
 * Creates an icon-bearing window that owns a test-suite selection dialog, building the dialog from
 * the given controller and action and handing it to Dispatcher.initDialog.
 */
package com.ibm.research.testing.whitch.gui.view;

import com.ibm.research.testing.whitch.gui.controllers.StatisticsController;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFrame;

public class TestSuiteSelectionFrame extends JFrame {

  private JDialog dialog;

  public TestSuiteSelectionFrame(StatisticsController controller, AbstractAction action) {
    
    setIconImage(CtsTofuGui.getIcon());
    setLocationRelativeTo(null);
    dialog = new TestSuiteSelectionDialog(this, controller, action);
    Dispatcher.initDialog(dialog);
  }

}
