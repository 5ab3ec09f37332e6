/*
 * Shows a statistics summary for one StatisticalTuples suite as a labelled three-row form:
 * coverage, number of test cases and interaction level. The text is written once, when
 * getFieldsPanel first builds the form during construction, and nothing here refreshes it later.
 * The three text fields are exposed through public getters, which create each field on first use.
 * Callers can use them to read or overwrite the values after construction.
 */
package com.ibm.research.testing.whitch.gui.view;

import com.ibm.research.testing.whitch.StatisticalTuples;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TestSuiteStatisticsPanel extends JPanel {

  private JPanel rootPanel = null;
  private JPanel fieldsPanel = null;
  private JLabel coverageLabel = null;
  private JLabel interactionLabel = null;
  private JLabel sizeLabel = null;
  private JTextField coverageResult = null;
  private JTextField tsSize = null;
  private JTextField tsInteractionLevel = null;

  /**
   * Must be non-null, since getFieldsPanel calls getStatistics and size on it during construction.
   */
  private StatisticalTuples suite;

  public TestSuiteStatisticsPanel(StatisticalTuples suite) {
    this.suite = suite;
    initialize();
  }

  private void initialize() {
    FlowLayout thisLayout = new FlowLayout(FlowLayout.LEFT);
    this.setLayout(thisLayout);
    add(getRootPanel());
  }

  private JPanel getRootPanel() {
    if (rootPanel == null) {
      rootPanel = new JPanel();
      FlowLayout rootPanelLayout = new FlowLayout();
      rootPanel.setLayout(rootPanelLayout);
      rootPanel.add(getFieldsPanel(), null);
    }
    return rootPanel;
  }

  /**
   * Labels go in column 0, anchored right with a 5-pixel gap on their right. Values go in column
   * 1, anchored left and stretched horizontally. Row 0 holds coverage, row 1 size and row 2
   * interaction level.
   */
  private JPanel getFieldsPanel() {
    if (fieldsPanel == null) {
      fieldsPanel = new JPanel();
      GridBagConstraints gbc_coverage = new GridBagConstraints();
      GridBagConstraints gbc_coverageLabel = new GridBagConstraints();
      GridBagConstraints gbc_sizeLabel = new GridBagConstraints();
      GridBagConstraints gbc_sizeField = new GridBagConstraints();
      GridBagConstraints gbc_interactionLabel = new GridBagConstraints();
      GridBagConstraints gbc_interactionField = new GridBagConstraints();

      gbc_sizeLabel.gridx = 0;
      gbc_sizeLabel.gridy = 1;
      gbc_coverageLabel.gridx = 0;
      gbc_coverageLabel.gridy = 0;
      gbc_coverage.gridx = 1;
      gbc_coverage.gridy = 0;
      gbc_sizeField.gridx = 1;
      gbc_sizeField.gridy = 1;
      gbc_interactionLabel.gridx = 0;
      gbc_interactionLabel.gridy = 2;
      gbc_interactionField.gridx = 1;
      gbc_interactionField.gridy = 2;

      gbc_coverageLabel.anchor = GridBagConstraints.EAST;
      gbc_coverageLabel.insets = new Insets(0, 0, 0, 5);
      gbc_sizeLabel.anchor = GridBagConstraints.EAST;
      gbc_sizeLabel.insets = new Insets(0, 0, 0, 5);

      gbc_sizeField.anchor = GridBagConstraints.WEST;
      gbc_sizeField.fill = GridBagConstraints.HORIZONTAL;

      gbc_coverage.anchor = GridBagConstraints.WEST;
      gbc_coverage.fill = GridBagConstraints.HORIZONTAL;

      gbc_interactionLabel.anchor = GridBagConstraints.EAST;
      gbc_interactionLabel.insets = new Insets(0, 0, 0, 5);
      gbc_interactionField.anchor = GridBagConstraints.WEST;
      gbc_interactionField.fill = GridBagConstraints.HORIZONTAL;

      fieldsPanel.setLayout(new GridBagLayout());
      JTextField coverage = getCoverageField();
      // The "#.##" pattern keeps at most two fraction digits and drops trailing zeros, so a
      // coverage of 87.456 is shown as 87.46 and 50.0 as 50.
      DecimalFormat df = new DecimalFormat("#.##");

      JTextField interactionLevel = getTsInteractionLevelField();
      // When no statistics are attached, coverage and interaction level both show 0 instead of
      // failing on a null result. The size is still read from the suite itself.
      if (suite.getStatistics() == null) {
        coverage.setText("0");
        interactionLevel.setText("0");
      } else {
        coverage.setText(df.format(suite.getStatistics().getCoverageMesure()));
        interactionLevel.setText(suite.getStatistics().getInteractionLevel() + "");
      }
      JTextField size = getTsSizeField();
      size.setText(suite.size() + "");

      // The order of these adds doesn't affect placement, because each component carries its own
      // grid cell.
      fieldsPanel.add(getCoverageLabel(), gbc_coverageLabel);
      fieldsPanel.add(coverage, gbc_coverage);
      fieldsPanel.add(getSizeLabel(), gbc_sizeLabel);
      fieldsPanel.add(size, gbc_sizeField);
      fieldsPanel.add(getInteractionLevelLabel(), gbc_interactionLabel);
      fieldsPanel.add(interactionLevel, gbc_interactionField);

    }
    return fieldsPanel;
  }

  private JLabel getCoverageLabel() {
    if (coverageLabel == null) {
      coverageLabel = new JLabel();
      coverageLabel.setText("Coverage percentage:");
    }
    return coverageLabel;
  }

  private JLabel getInteractionLevelLabel() {
    if (interactionLabel == null) {
      interactionLabel = new JLabel();
      interactionLabel.setText("Interaction level:");
    }
    return interactionLabel;
  }

  private JLabel getSizeLabel() {
    if (sizeLabel == null) {
      sizeLabel = new JLabel();
      sizeLabel.setText("Number Test Cases:");
    }
    return sizeLabel;
  }

  /**
   * Five columns set the field's preferred width, enough for a value such as 87.46. Longer text
   * scrolls inside the field rather than widening it.
   */
  public JTextField getCoverageField() {
    if (coverageResult == null) {
      coverageResult = new JTextField();
      coverageResult.setColumns(5);
    }
    return coverageResult;
  }

  public JTextField getTsSizeField() {
    if (tsSize == null) {
      tsSize = new JTextField();
      tsSize.setColumns(5);
    }
    return tsSize;
  }

  public JTextField getTsInteractionLevelField() {
    if (tsInteractionLevel == null) {
      tsInteractionLevel = new JTextField();
      tsInteractionLevel.setColumns(5);
    }
    return tsInteractionLevel;
  }

}
