/*
 * Reacts to configuration-panel controls by reconfiguring the fan lens panel and its coloring
 * legend. Every event fetches the components it needs by string key from the shared
 * ComponentRegistry. A combo-box selection is compared with the last weight and color strings
 * seen. The fan panel is reconfigured only when either string changes, and the legend only when
 * the color changes. The two base-level buttons map straight to fanPanel's level steps.
 */
package com.ibm.research.fanlensbrowser;

import com.ibm.research.fanlensbrowser.panel.ColoringLegendPanel;
import com.ibm.research.fanlensbrowser.panel.ConfigurationPanel;
import com.ibm.research.fanlensbrowser.panel.FanLensPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

public final class ControlsListener implements ItemListener, ActionListener {

    /** Fields */
    
    public ComponentRegistry registry = null;
    
    /**
     * These hold the last selections processed. Both start empty, so the first non-empty selection
     * always counts as a change.
     */
    private String lastWeightValue = "", lastColorValue = "";
    
    /**
     * C'tor.
     */
    public ControlsListener(ComponentRegistry m) {
        registry = m;
    }

    /** ItemListener Implementation */
    
    public final void itemStateChanged(ItemEvent evt) {

        FanLensPanel fanPanel = (FanLensPanel)registry.getInstance("FANLENS_PANEL");
        
        FanLensDisplay display = (FanLensDisplay)fanPanel.getFanLensDisplay();
        RadialLayout layout = (RadialLayout)display.getLayoutResult();
        
        if (ItemEvent.DESELECTED == evt.getStateChange()) {
            return; // Only need to act when an item is selected!
        }

        /* only redraw fanPanel when either weight property or color property is changed. */
        ConfigurationPanel configPanel = (ConfigurationPanel)registry.getInstance("CONFIGURATION_PANEL");
        JComboBox weightComboBox = configPanel.getWeightComboBox();
        JComboBox colorCodingComboBox = configPanel.getColorCodingComboBox();
        
        // A combo box with no selection contributes an empty string, so the equals comparisons
        // below never see null.
        String weightValue = "", colorValue = "";
        if (weightComboBox.getSelectedItem() != null) {
            weightValue = weightComboBox.getSelectedItem().toString();
        }
        if (colorCodingComboBox.getSelectedItem() != null) {
            colorValue = colorCodingComboBox.getSelectedItem().toString();
        }
        
        // Example: the weight stays "w" while the color moves from "a" to "b". This redraw runs,
        // and so does the legend update below.
        if (!weightValue.equals(lastWeightValue) || !colorValue.equals(lastColorValue)) {
            fanPanel.config(display.getData());
        }

        if (!colorValue.equals(lastColorValue)) {
            ColoringLegendPanel legendPanel = (ColoringLegendPanel)registry.getInstance("COLORING_LEGEND_PANEL");
            // colorProperty is read from the layout result captured at method entry.
            legendPanel.config(layout.colorProperty);
        }
        
        // These are stored only after both comparisons, so each check compares against the
        // previous event's value.
        lastWeightValue = weightValue;
        lastColorValue = colorValue;
    }
    
    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public final void actionPerformed(ActionEvent e) {
        ConfigurationPanel configPanel = (ConfigurationPanel)registry.getInstance("CONFIGURATION_PANEL");
        FanLensPanel fanPanel = (FanLensPanel)registry.getInstance("FANLENS_PANEL");
        
        // Sources are matched by identity, and events from any other component do nothing.
        if (e.getSource() == configPanel.getIncrBaseLevelButton()) {
            fanPanel.incrBaseLevel();
        }
        else if (e.getSource() == configPanel.getDecrBaseLevelButton()) {
            fanPanel.decrBaseLevel();
        }        
    }
}
