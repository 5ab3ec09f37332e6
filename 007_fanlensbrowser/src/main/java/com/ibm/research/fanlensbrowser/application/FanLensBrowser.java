/*
 * Main application window, looked up by service id and built from the component registry. config
 * reads the window position, size, title and split divider offset from a ConfigEntry and applies
 * the window bounds. run reuses the stored divider offset to lay out the window from the menu bar,
 * two tabbed result panes and the registry's configuration panel. The configuration panel sits
 * above the main pane on the left, and the side tabbed pane is on the right. Because run reads the
 * offset that config stored, config has to run first or the divider stays at zero.
 */
package com.ibm.research.fanlensbrowser.application;

import com.ibm.research.fanlensbrowser.ComponentRegistry;
import com.ibm.research.fanlensbrowser.ConfigEntry;
import com.ibm.research.fanlensbrowser.Dataset;
import com.ibm.research.fanlensbrowser.FanLensMenuBar;
import com.ibm.research.fanlensbrowser.NodeRegistry;
import com.ibm.research.fanlensbrowser.TabbedResultPanel;
import com.ibm.research.fanlensbrowser.ViewPanel;
import com.ibm.research.fanlensbrowser.panel.ConfigurationPanel;

import java.awt.AWTEvent;
import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;

public class FanLensBrowser extends JFrame implements ViewPanel {

	public static final String SERVICE_ID = "FANLENS_BROWSER";

	private FanLensMenuBar menuBar = null;
	private TabbedResultPanel mainPane = null;
	private TabbedResultPanel sideTabbedPane = null;
	private JSplitPane mainSplit = null;
	private JSplitPane configSplit = null;

	/**
	 * Window geometry and divider position, set by config; each is zero until config has run.
	 */
	private int offsetX;
	private int offsetY;
	private int width;
	private int height;
	private int dividerOffset;

	public String getID() {
		return SERVICE_ID;
	}

	public void run(ComponentRegistry registry) {

		menuBar = new FanLensMenuBar(this);
		menuBar.menuName = "MENU";
		menuBar.populate(registry);

		mainPane = new TabbedResultPanel();
		mainPane.setTabPlacement(SwingConstants.BOTTOM);
		mainPane.itemId = "MAIN_PANE";
		mainPane.load(registry);
		
		sideTabbedPane = new TabbedResultPanel();
		sideTabbedPane.setTabPlacement(SwingConstants.TOP);
		sideTabbedPane.itemId = "SIDE_TABBED_PANE";
		sideTabbedPane.load(registry);
		// Each side tab is titled with its panel's component name, so every component in the side
		// pane must be a JPanel or the cast throws ClassCastException.
		for (int i = 0; i < sideTabbedPane.getTabCount(); i++) {
			JPanel panel = (JPanel)sideTabbedPane.getComponent(i);
			sideTabbedPane.setTitleAt(i, panel.getName());
		}
		
		// The shared configuration panel comes from the registry, the same instance other
		// components look up by this service id.
		ConfigurationPanel configPanel = (ConfigurationPanel)registry.getInstance(ConfigurationPanel.SERVICE_ID);
		
		// Left column: configuration controls on top, main result pane below.
		configSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, configPanel, mainPane);
		configSplit.setAutoscrolls(true);
		configSplit.setOneTouchExpandable(true);
		
		mainSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, configSplit, sideTabbedPane);
		// Uses the offset stored by config, or zero if config has not run yet.
		mainSplit.setDividerLocation(dividerOffset);
		mainSplit.setOneTouchExpandable(true);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainSplit, BorderLayout.CENTER);

		setJMenuBar(menuBar);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	public void config(Object value) {
		if (value == null) return;
		
		ConfigEntry config = (ConfigEntry)value;
		// Every property is cast to String and parsed, so null or non-numeric text makes parseInt
		// throw NumberFormatException.
		offsetX = Integer.parseInt((String)config.getProperty("offset_x"));
		offsetY = Integer.parseInt((String)config.getProperty("offset_y"));
		width = Integer.parseInt((String)config.getProperty("width"));
		height = Integer.parseInt((String)config.getProperty("height"));
		dividerOffset = Integer.parseInt((String)config.getProperty("devider_offset"));
		setTitle((String)config.getProperty("title"));
		setBounds(offsetX, offsetY, width, height);

		// Enables component events, so move and resize events reach processComponentEvent.
		enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
		
	}

	public void initialize() {
	}

	public void dispose() {
	
	}

	public void dataLoaded(Dataset before, Dataset after,
			NodeRegistry nodeRegistry) {
		// Only logs the load; the frame itself does not react to new data.
		System.out.println("System: data loaded");
		
	}

}
