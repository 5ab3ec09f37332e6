/*
 * Shows a titled color bar for the column chosen for color mapping. run builds the label and a bar
 * with the range 0 to 1. config then takes a column name, looks it up in the shared data table
 * model registered as "DATA_TABLE_MODEL", and sets the bar's caption and range. config does
 * nothing until run has stored the service manager.
 */
package com.ibm.research.fanlensbrowser.panel;

import com.ibm.research.fanlensbrowser.ui.JColorBar;
import com.ibm.research.fanlensbrowser.ui.JLabelEx;
import com.ibm.research.fanlensbrowser.util.DataTableProcessor;
import com.ibm.research.visualization.peony.service.IService;
import com.ibm.research.visualization.peony.service.IServiceManager;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;

public class ColoringLegendPanel extends JPanel implements IService {
	private static final long serialVersionUID = -3641646105690985759L;

	public static final String SERVICE_ID = "COLORING_LEGEND_PANEL";
	
	JColorBar colorBar = null;
	private IServiceManager manager = null;

	public ColoringLegendPanel() {
	}

	public String getName() {
		return "Coloring";
	}

	public String getID() {
		return SERVICE_ID;
	}

	public void run(IServiceManager manager) {
		System.out.println("run: ColoringLegendPanel");
		this.manager = manager;
		
		JLabelEx label = null;
		label = new JLabelEx("Coloring", Color.white, Color.gray, true);
		
		colorBar = new JColorBar("ColorBar", 0, 1);

		setLayout(new BorderLayout());
		add(label, BorderLayout.NORTH);
		add(colorBar, BorderLayout.CENTER);
	}

	public void config(Object obj) {
		if ((obj == null) || (manager == null)) {
			return;
		}
		
		DefaultTableModel dataTableModel = (DefaultTableModel)manager.lookup("DATA_TABLE_MODEL");
		
		String colorName = (String)obj;
		colorBar.setCaption(colorName);
		int col = dataTableModel.findColumn(colorName);
		// A name with no matching column, or a column that is not quantitative, falls back to the
		// default range of 0 to 1, but the caption still shows the given name.
		if (-1 == col) {
			colorBar.setRange(0, 1);
			return;
		}
		
		boolean isQuantitative = DataTableProcessor.isQuantitativeData(dataTableModel, col);
		if (!isQuantitative) {
			colorBar.setRange(0, 1);
			return;
		}

		// For a quantitative column, the bar spans the minimum and maximum coloring values that
		// the processor computes from that column; only this path calls updateUI.
		colorBar.setRange(DataTableProcessor.getMinColoringValue(dataTableModel, col), 
				DataTableProcessor.getMaxColoringValue(dataTableModel, col));
		updateUI();
	}

	public void initialize() {
	}

	public void dispose() {
	}
}
