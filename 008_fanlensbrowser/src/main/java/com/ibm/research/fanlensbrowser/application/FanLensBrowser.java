package com.ibm.research.fanlensbrowser.application;

import com.ibm.research.fanlensbrowser.listener.IDataLoadListener;
import com.ibm.research.fanlensbrowser.panel.ConfigurationPanel;
import com.ibm.research.vistools.data.graph.impl.EntityGraph;
import com.ibm.research.vistools.data.tree.impl.EntityTree;
import com.ibm.research.visualization.peony.service.IService;
import com.ibm.research.visualization.peony.service.IServiceManager;
import com.ibm.research.visualization.peony.service.ServiceInfo;
import com.ibm.research.visualization.peony.ui.ExtendableMenu;
import com.ibm.research.visualization.peony.ui.ExtendablePanel;

import java.awt.AWTEvent;
import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/****************************************************************
 * $ Application:   FanLensBrowser
 * $ Package:       com.ibm.research.fanlensbrowser.application
 *
 ****************************************************************
 *
 *  this class is the Application Topmost Window
 *
 ****************************************************************/
public class FanLensBrowser extends JFrame implements IService, IDataLoadListener {
	/**
	 * Default Serial Version UID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Service Identifier
	 */
	public final static String SERVICE_ID = "FANLENS_BROWSER";

	/**
	 * Topmost Window Menu Bar
	 */
	private ExtendableMenu m_menu = null;
	/**
	 * Topmost Window Display Panel
	 */
	private ExtendablePanel m_display = null;
	
	/**
	 * Side tab panel; run() titles each tab with the name of its panel.
	 */
	private ExtendablePanel m_leftTabbedPane = null;
	/**
	 * Divider of Window
	 */
	private JSplitPane m_divider = null;
	/**
	 * Holds the configuration panel above the main display, and forms the left side of m_divider.
	 */
	private JSplitPane m_spliter = null;

	/**
	 * X of Window
	 */
	private int x;
	/**
	 * Y of Window
	 */
	private int y;
	/**
	 * Width of Window
	 */
	private int width;
	/**
	 * Height of Window
	 */
	private int height;
	/**
	 * Offset of Divider
	 */
	private int offset;

	/**
	 * Constructor
	 */
	public FanLensBrowser() {
		// Empty Constructor
	}

	/**
	 * Get Service Identifier
	 * 
	 * @return SERVICE_ID
	 */
	public String getID() {
		return SERVICE_ID;
	}

	/**
	 * Execute the service
	 * 
	 * @param manager
	 *            Service Manager
	 */
	public void run(IServiceManager manager) {

		// menu bar
		m_menu = new ExtendableMenu(this);
		m_menu.setID("MENU");
		m_menu.run(manager);

		// main display panel
		m_display = new ExtendablePanel();
		m_display.setTabPlacement(JTabbedPane.BOTTOM);
		m_display.setID("MAIN_PANE");
		m_display.run(manager);
		
		// tabbed display panel
		m_leftTabbedPane = new ExtendablePanel();
		m_leftTabbedPane.setTabPlacement(JTabbedPane.TOP);
		m_leftTabbedPane.setID("SIDE_TABBED_PANE");
		m_leftTabbedPane.run(manager);
		// Every component at a tab index must be a JPanel, or the cast fails while the window is
		// being built.
		for(int i = 0; i < m_leftTabbedPane.getTabCount(); i++) {
			JPanel panel = (JPanel) m_leftTabbedPane.getComponent(i);
			m_leftTabbedPane.setTitleAt(i, panel.getName());
		}

		// spliter
		ConfigurationPanel confPanel = (ConfigurationPanel) (manager.lookup("CONFIGURATION_PANEL"));
		// The manager must hold a ConfigurationPanel under this key, or the cast throws.
		m_spliter = new JSplitPane(JSplitPane.VERTICAL_SPLIT,confPanel, m_display);
		m_spliter.setAutoscrolls(true);
		m_spliter.setOneTouchExpandable(true);
			
		// divider
		m_divider = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, m_spliter, m_leftTabbedPane);
		// offset is set only in config(). If config() has not run, it is still 0 and the divider
		// starts at the left edge.
		m_divider.setDividerLocation(offset);
		m_divider.setOneTouchExpandable(true);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(m_divider, BorderLayout.CENTER);
		setJMenuBar(m_menu);

		// Closing this window ends the whole JVM.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	/**
	 * Config service
	 * 
	 * @param obj
	 *            Class ServiceInfo instance
	 */
	public void config(Object obj) {
		// A null configuration leaves the frame with its default title and bounds.
		if (obj == null) {
			return;
		}

		ServiceInfo info = (ServiceInfo) obj;

		// Each property must be present and a decimal integer. A missing key or a bad value throws
		// NumberFormatException, and the title, bounds and later keys are then not applied.
		x = Integer.parseInt((String) info.getProperty("offset_x"));
		y = Integer.parseInt((String) info.getProperty("offset_y"));
		width = Integer.parseInt((String) info.getProperty("width"));
		height = Integer.parseInt((String) info.getProperty("height"));
		// The key is read exactly as "devider_offset", so the service configuration must use that
		// spelling.
		offset = Integer.parseInt((String) info.getProperty("devider_offset"));

		setTitle((String) info.getProperty("title"));
		setBounds(x, y, width, height);
		enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
	}

	/**
	 * Initialize service
	 */
	public void initialize() {
		// empty implementation
	}

	/**
	 * Destroy service
	 */
	@Override
	public void dispose() {
		// empty implementation
	}
	
	// main tree data model listenser
	public void dataLoaded(EntityTree acttree,
			EntityTree orgtree,
			EntityGraph socialnet) {

		// Only logs the load; the trees and graph are not kept.
		System.out.println("System: data loaded");
	}

}

// End of class FanLensBrowser
