/*
 * Shows a warning message box parented to this icon-bearing frame. invokeLater defers the box to
 * the Swing event thread until after the constructor returns.
 */
package com.ibm.research.testing.whitch.gui.view;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class WarningPanel extends JFrame {

  public WarningPanel(final String warningMessage) {
    setIconImage(CtsTofuGui.getIcon());
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {

        JOptionPane.showMessageDialog(WarningPanel.this, warningMessage, "Warning",
            JOptionPane.WARNING_MESSAGE);
      }
    });
  }

}
