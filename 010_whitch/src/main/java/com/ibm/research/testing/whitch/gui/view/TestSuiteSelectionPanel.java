/*
 * Builds the content of a test-suite selection dialog: a 200 by 200 scroll area showing the
 * controller's test-suites panel, with two buttons beneath it. Each component is created lazily by
 * its getter and cached in a field, so repeated calls return the same instance. The done button
 * runs the caller's action and then closes the dialog through Dispatcher. The close button only
 * closes it.
 */
package com.ibm.research.testing.whitch.gui.view;

import com.ibm.research.testing.whitch.gui.controllers.StatisticsController;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;

public class TestSuiteSelectionPanel extends JPanel {

  private JDialog frame;
  private JPanel browseButtonPanel = null;
  private JPanel buttonsPanel = null;
  private JPanel jPanel = null;
  private JPanel jarPanel = null;
  private JPanel scrollPanel = null;
  private JScrollPane scroll = null;
  private JButton browseButton = null;
  private JButton addButton = null;
  private JButton exitButton = null;

  private AbstractAction action;
  private StatisticsController controller;

  /**
   * The dialog and action are stored before initialize runs, because the button actions built
   * there read the action's name and later close this dialog. A null action fails as soon as the
   * done button is built.
   */
  public TestSuiteSelectionPanel(JDialog frame, StatisticsController controller,
      AbstractAction action) {
    this.frame = frame;
    this.controller = controller;
    this.action = action;
    initialize();
  }

  private void initialize() {
    FlowLayout initLayout = new FlowLayout();
    this.setLayout(initLayout);
    initLayout.setAlignment(FlowLayout.LEFT);
    this.add(getJPanel(), null);
  }

  /**
   * The grid has a single column, with the scroll area in row 0 and the buttons panel in row 2.
   * GridBagLayout gives the empty row 1 no height, so the buttons sit directly below the list.
   */
  private JPanel getJPanel() {
    if (jPanel == null) {
      GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
      GridBagConstraints buttonsConstraints = new GridBagConstraints();
      GridBagConstraints scrollConstraints = new GridBagConstraints();
      jPanel = new JPanel();
      jPanel.setLayout(new GridBagLayout());
      gridBagConstraints5.gridx = 0;
      gridBagConstraints5.gridy = 0;
      buttonsConstraints.gridx = 0;
      buttonsConstraints.gridy = 1;
      scrollConstraints.gridx = 0;
      scrollConstraints.gridy = 2;
      jPanel.add(getScroll(), gridBagConstraints5);
      jPanel.add(getButtonsPanel(), scrollConstraints);
    }
    return jPanel;
  }

  private JScrollPane getScroll() {
    if (scroll == null) {
      scroll = new JScrollPane();
      scroll.setPreferredSize(new Dimension(200, 200));
      scroll.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
      scroll.setViewportView(getScrollPanel());
    }
    return scroll;
  }

  private JPanel getScrollPanel() {
    if (scrollPanel == null) {
      scrollPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      scrollPanel.add(controller.getTestSuitesPanel());
    }
    return scrollPanel;
  }

  private JPanel getButtonsPanel() {
    if (buttonsPanel == null) {
      buttonsPanel = new JPanel();
      buttonsPanel.add(getDoneButton(), null);

      buttonsPanel.add(getCancelButton(), null);
    }
    return buttonsPanel;
  }

  private JButton getDoneButton() {
    if (addButton == null) {
      addButton = new JButton(new ActionWithClose());
    }
    return addButton;
  }

  private JButton getCancelButton() {
    if (exitButton == null) {
      exitButton = new JButton(new ActionCancel());
    }
    return exitButton;
  }

  /**
   * Takes its label from the wrapped action once, at construction, so a later rename of that
   * action does not show here. On click the wrapped action runs first, and the dialog closes only
   * if that action returns without throwing.
   */
  private class ActionWithClose extends AbstractAction {
    public ActionWithClose() {
      putValue(NAME, action.getValue(NAME));
    }

    public void actionPerformed(ActionEvent e) {
      action.actionPerformed(e);
      Dispatcher.closeDialog(frame);
    }
  }

  /**
   * Labelled Close, it closes the dialog without running the caller's action.
   */
  private class ActionCancel extends AbstractAction {
    public ActionCancel() {
      putValue(NAME, "Close");
    }

    public void actionPerformed(ActionEvent e) {
      Dispatcher.closeDialog(frame);
    }
  }

}
