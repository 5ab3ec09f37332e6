/*
 * Panel of two buttons, up then down. Each is built from the Action passed in, so its label, icon
 * and enabled state follow that action.
 */
package com.ibm.research.testing.whitch.gui.view;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

public class UpDownButtonsPanel extends JPanel {

  private JButton upButton;
  private JButton downButton;
  /**
   * A null action yields a button with no label or handler.
   */
  private Action upAction, downAction;

  public UpDownButtonsPanel(Action up, Action down) {
    this.upAction = up;
    this.downAction = down;
    initialize();
  }

  private void initialize() {
    add(getUpButton(), null);
    add(getDownButton(), null);
  }

  private JButton getUpButton() {
    if (upButton == null) {
      upButton = new JButton(upAction);
    }
    return upButton;
  }

  private JButton getDownButton() {
    if (downButton == null) {
      downButton = new JButton(downAction);
    }
    return downButton;
  }

}
