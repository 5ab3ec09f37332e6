/*
 * Legend panel showing a gradient color bar for the column chosen for color coding. run builds the
 * header and the bar. config takes a column name and uses it as the bar's title. It sets the bar's
 * range to that column's minimum and maximum when the column exists in the shared data table model
 * and is numeric, and to 0..1 otherwise.
 */
package com.ibm.research.fanlensbrowser.panel;

import com.ibm.research.fanlensbrowser.ColoredLabel;
import com.ibm.research.fanlensbrowser.ComponentRegistry;
import com.ibm.research.fanlensbrowser.GradientScalePanel;
import com.ibm.research.fanlensbrowser.TableStats;
import com.ibm.research.fanlensbrowser.ViewPanel;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;

public class ColoringLegendPanel extends JPanel implements ViewPanel {

	public static final String SERVICE_ID = "COLORING_LEGEND_PANEL";
	public GradientScalePanel colorBar = null;
	private ComponentRegistry registry = null;
	
	public String getName() {
		return "Coloring";
	}
	
	public String getID() {
		return SERVICE_ID;
	}

	public void run(ComponentRegistry registry) {
		
		System.out.println("run: ColoringLegendPanel");
		
		this.registry = registry;

		ColoredLabel labelControls = new ColoredLabel("Coloring",Color.white,Color.gray,true);
		
		colorBar = new GradientScalePanel("ColorBar", 0d, 1d);
		
		JPanel panel = this;
		panel.setLayout(new BorderLayout());
		panel.add(labelControls,BorderLayout.NORTH);
		panel.add(colorBar,BorderLayout.CENTER);
	}
	
	public void config(Object value) {
		
		if (value == null) return;
		// Calls before run are ignored, since neither the registry nor the color bar exists yet.
		if (registry == null) return;
		
		DefaultTableModel model = (DefaultTableModel)registry.getInstance("DATA_TABLE_MODEL");
		String colorCodingColumn = (String)value;
		
		colorBar.title = colorCodingColumn;

		// findColumn returns -1 when no column has that name, and the range then falls back to
		// 0..1.
		int columnId = model.findColumn(colorCodingColumn);
		if (-1 == columnId) {
			colorBar.setRange(0d, 1d);

			return;
		}
		
		if (!TableStats.isNumericColumn(model, columnId)) {
			colorBar.setRange(0d, 1d);
			return;
		}
			
		colorBar.setRange(
				TableStats.minValue(model, columnId),
				TableStats.maxValue(model, columnId)
		);

		// Only the numeric path calls updateUI; both fallback branches return before this line.
		updateUI();

		return;
	}
	
	public void initialize() {
	}

	public void dispose() {
	
	}
	
}
