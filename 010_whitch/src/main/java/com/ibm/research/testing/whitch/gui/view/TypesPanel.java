/*
 * Lays out the type editor as an AWT Panel with two columns. On the left are the controller's
 * types table and its remove and move-up/move-down buttons. On the right are a type-name input, a
 * bordered definition area and add/update buttons. Every input, list, radio button and action
 * comes from the types-update or types-table controller reached through the CtsTofuController, so
 * this class only arranges those components. Each sub-panel is built by a lazy getter that caches
 * it in a field, and the whole tree is assembled once, when initialize asks for the root panel.
 */
package com.ibm.research.testing.whitch.gui.view;

import com.ibm.research.testing.whitch.gui.controllers.CtsTofuController;
import com.ibm.research.testing.whitch.gui.controllers.TypesTableController;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EtchedBorder;

public class TypesPanel extends Panel {

  private JPanel rootPanel = null;
  private JPanel leftPanel = null;
  private JPanel rightPanel = null;
  private JScrollPane tableScroll = null;
  private JTable table = null;
  private JPanel tableButtonsPanel = null;
  private JPanel typeNamePanel = null;
  private JPanel typeDefinitionPanel = null;
  private JPanel boolPanel = null;
  private JPanel enumPanel = null;
  private JPanel rangePanel = null;
  private JPanel enumKindPanel = null;
  private JPanel elementPanel = null;
  private JPanel typeButtonsPanel = null;
  private JButton removeElementButton = null;
  private JButton addElementButton = null;
  private JButton addButton = null;
  private JButton updateButton = null;
  private JScrollPane enumScroll = null;

  private CtsTofuController controller;

  public TypesPanel(CtsTofuController controller) {
    this.controller = controller;
    initialize();
  }

  /**
   * The four type-kind radio buttons sit in three different sub-panels. Joining them in one
   * ButtonGroup here makes selecting any one deselect the others, whichever container holds it.
   */
  private void initialize() {
    FlowLayout thisLayout = new FlowLayout(FlowLayout.LEFT);
    this.setLayout(thisLayout);
    add(getRootPanel());

    ButtonGroup group = new ButtonGroup();
    group.add(controller.getTypesController().getTypesUpdateController().getBoolRadio());
    group.add(controller.getTypesController().getTypesUpdateController().getEnumRadio());
    group.add(controller.getTypesController().getTypesUpdateController().getNumberRadio());
    group.add(controller.getTypesController().getTypesUpdateController().getRangeRadio());

  }

  /**
   * Stacks the scrolling types table above its remove and move buttons in a single vertical
   * column.
   */
  private JPanel getLeftPanel() {
    if (leftPanel == null) {
      leftPanel = new JPanel();
      BoxLayout leftPanelLayout = new BoxLayout(leftPanel, BoxLayout.Y_AXIS);
      leftPanel.setLayout(leftPanelLayout);
      leftPanel.add(getTableScroll(), null);
      leftPanel.add(getTableButtonsPanel(), null);
    }
    return leftPanel;
  }

  /**
   * The viewport is sized before the column widths are set because Util.setColumnWidths reads its
   * preferred width: 300 pixels split 30/70 gives column 0 90 pixels and column 1 210. The height
   * of 11 row heights shows that many entries before scrolling. The table's model must have
   * exactly two columns, or setColumnWidths throws IllegalArgumentException.
   */
  private JTable getTable() {
    if (table == null) {
      TypesTableController typesTableController =
          controller.getTypesController().getTypesTableController();
      table = typesTableController.getTable();
      table.setPreferredScrollableViewportSize(new Dimension(300, table.getRowHeight() * 11));
      Util.setColumnWidths(table, new int[] { 30, 70 });
    }
    return table;
  }

  private JScrollPane getTableScroll() {
    if (tableScroll == null) {
      tableScroll = new JScrollPane();
      tableScroll.setViewportView(getTable());
      tableScroll.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
    }
    return tableScroll;
  }

  /**
   * The three actions come from the table controller, so that controller defines the labels,
   * enabled state and behaviour of these buttons.
   */
  private JPanel getTableButtonsPanel() {
    if (tableButtonsPanel == null) {
      tableButtonsPanel = new TableButtonsPanel(
          controller.getTypesController().getTypesTableController().getActionRemove(),
          controller.getTypesController().getTypesTableController().getActionMoveUp(),
          controller.getTypesController().getTypesTableController().getActionMoveDown());
    }
    return tableButtonsPanel;
  }

  /**
   * Right column, top to bottom: name row, definition box, add/update buttons.
   */
  private JPanel getRightPanel() {
    if (rightPanel == null) {
      rightPanel = new JPanel();
      rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
      rightPanel.add(getTypeNamePanel(), null);
      rightPanel.add(getTypeDefinitionPanel(), null);
      rightPanel.add(getTypeButtonsPanel(), null);
    }
    return rightPanel;
  }

  /**
   * Name row: a fixed "Type Name:" label to the left of the controller's name input.
   */
  private JPanel getTypeNamePanel() {
    if (typeNamePanel == null) {
      FlowLayout typeNamePanelLayout = new FlowLayout();
      JLabel typeNameLabel = new JLabel();
      typeNamePanel = new JPanel();
      typeNamePanel.setLayout(typeNamePanelLayout);
      typeNameLabel.setText("Type Name:");
      typeNamePanelLayout.setAlignment(FlowLayout.LEFT);
      typeNamePanel.add(typeNameLabel, null);
      typeNamePanel.add(
          controller.getTypesController().getTypesUpdateController().getTypeNameInput(), null);
    }
    return typeNamePanel;
  }

  /**
   * Enumeration row, laid out left to right: the enum/number radio pair, a scrolling value list,
   * then the element input with its add and remove buttons.
   */
  private JPanel getEnumPanel() {
    if (enumPanel == null) {
      FlowLayout enumPanelLayout = new FlowLayout();
      enumPanel = new JPanel();
      enumPanel.setLayout(enumPanelLayout);
      enumPanelLayout.setAlignment(FlowLayout.LEFT);
      enumPanel.add(getEnumKindPanel(), null);
      enumPanel.add(getEnumScroll(), null);
      enumPanel.add(getElementPanel(), null);
    }
    return enumPanel;
  }

  /**
   * The boolean row holds only its radio button, with no inputs beside it.
   */
  private JPanel getBoolPanel() {
    if (boolPanel == null) {
      FlowLayout boolPanelLayout = new FlowLayout();
      boolPanel = new JPanel();
      boolPanel.setLayout(boolPanelLayout);
      boolPanelLayout.setAlignment(FlowLayout.LEFT);

      boolPanel.add(controller.getTypesController().getTypesUpdateController().getBoolRadio(),
          null);
    }
    return boolPanel;
  }

  /**
   * Range row: range radio, start input, a ". ." separator label, then end input, so it reads as
   * start . . end.
   */
  private JPanel getRangePanel() {
    if (rangePanel == null) {
      JLabel dotDotLabel = new JLabel();
      FlowLayout rangePanelLayout = new FlowLayout();
      rangePanel = new JPanel();
      rangePanel.setLayout(rangePanelLayout);
      rangePanelLayout.setAlignment(FlowLayout.LEFT);

      dotDotLabel.setText(". .");

      rangePanel.add(controller.getTypesController().getTypesUpdateController().getRangeRadio(),
          null);
      rangePanel.add(controller.getTypesController().getTypesUpdateController().getStartInput(),
          null);
      rangePanel.add(dotDotLabel, null);
      rangePanel.add(controller.getTypesController().getTypesUpdateController().getEndInput(), null);
    }
    return rangePanel;
  }

  private JPanel getEnumKindPanel() {
    if (enumKindPanel == null) {
      enumKindPanel = new JPanel();
      BoxLayout enumKindPanelLayout = new BoxLayout(enumKindPanel, BoxLayout.Y_AXIS);
      enumKindPanel.setLayout(enumKindPanelLayout);
      enumKindPanel.add(controller.getTypesController().getTypesUpdateController().getEnumRadio(),
          null);
      enumKindPanel.add(controller.getTypesController().getTypesUpdateController().getNumberRadio(),
          null);
    }
    return enumKindPanel;
  }

  /**
   * Fixes the list's scroll area at 80 by 70 pixels, so a long enum value list scrolls instead of
   * enlarging the row.
   */
  private JScrollPane getEnumScroll() {
    if (enumScroll == null) {
      enumScroll = new JScrollPane();
      enumScroll.setViewportView(controller.getTypesController().getTypesUpdateController()
          .getEnumList());
      enumScroll.setPreferredSize(new Dimension(80, 70));
    }
    return enumScroll;
  }

  private JPanel getElementPanel() {
    if (elementPanel == null) {
      elementPanel = new JPanel();
      BoxLayout elementPanelLayout = new BoxLayout(elementPanel, BoxLayout.Y_AXIS);
      elementPanel.setLayout(elementPanelLayout);
      elementPanel.add(controller.getTypesController().getTypesUpdateController()
          .getEnumElementInput(), null);
      elementPanel.add(getAddElementButton(), null);
      elementPanel.add(getRemoveElementButton(), null);
    }
    return elementPanel;
  }

  private JPanel getTypeButtonsPanel() {
    if (typeButtonsPanel == null) {
      typeButtonsPanel = new JPanel();
      typeButtonsPanel.add(getAddButton(), null);
      typeButtonsPanel.add(getUpdateButton(), null);
    }
    return typeButtonsPanel;
  }

  /**
   * The etched border frames the three kind rows as one choice area, stacked as boolean,
   * enumeration, then range.
   */
  private JPanel getTypeDefinitionPanel() {
    if (typeDefinitionPanel == null) {
      typeDefinitionPanel = new JPanel();
      BoxLayout typeDefinitionPanelLayout =
          new BoxLayout(typeDefinitionPanel, BoxLayout.Y_AXIS);
      typeDefinitionPanel.setLayout(typeDefinitionPanelLayout);
      typeDefinitionPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));

      typeDefinitionPanel.add(getBoolPanel(), null);
      typeDefinitionPanel.add(getEnumPanel(), null);
      typeDefinitionPanel.add(getRangePanel(), null);
    }
    return typeDefinitionPanel;
  }

  /**
   * Both columns anchor to the top of their grid cell, so the shorter one doesn't float in the
   * middle. The left column's 5-pixel right inset keeps a gap between table and editor.
   */
  private JPanel getRootPanel() {
    if (rootPanel == null) {
      GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
      GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
      rootPanel = new JPanel();
      rootPanel.setLayout(new GridBagLayout());
      gridBagConstraints9.anchor = GridBagConstraints.NORTH;
      gridBagConstraints9.insets = new Insets(0, 0, 0, 5);
      gridBagConstraints8.anchor = GridBagConstraints.NORTH;
      rootPanel.add(getLeftPanel(), gridBagConstraints9);
      rootPanel.add(getRightPanel(), gridBagConstraints8);
    }
    return rootPanel;
  }

  /**
   * Zero top and bottom margins and 2-pixel side margins keep the element buttons compact beside
   * the input in the narrow element column.
   */
  public JButton getAddElementButton() {
    if (addElementButton == null) {
      addElementButton =
          new JButton(controller.getTypesController().getTypesUpdateController()
              .getActionAddValue());

      addElementButton.setMargin(new Insets(0, 2, 0, 2));
    }
    return addElementButton;
  }

  public JButton getRemoveElementButton() {
    if (removeElementButton == null) {
      removeElementButton =
          new JButton(controller.getTypesController().getTypesUpdateController()
              .getActionRemoveValue());
      removeElementButton.setMargin(new Insets(0, 2, 0, 2));
    }
    return removeElementButton;
  }

  /**
   * The add and update buttons take their label and enabled state from the types-update
   * controller's actions. These public getters create each button on first call and reuse it
   * after.
   */
  public JButton getAddButton() {
    if (addButton == null) {
      addButton =
          new JButton(controller.getTypesController().getTypesUpdateController().getActionAddTypes());
    }
    return addButton;
  }

  public JButton getUpdateButton() {
    if (updateButton == null) {
      updateButton = new JButton(controller.getTypesController().getTypesUpdateController()
          .getActionUpdateTypes());
    }
    return updateButton;
  }

}
