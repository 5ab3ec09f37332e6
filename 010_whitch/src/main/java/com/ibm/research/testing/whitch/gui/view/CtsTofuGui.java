/*
 * Main application window: it creates the controller, passing itself as the Gui, and uses a
 * MainPanel as its content and the menu bar. It also keeps a dirty flag that is set whenever the
 * observed project reports a ProjectChanged event. Outside callers add tabs to the main panel
 * through addTabsToMainFrame. The window icon is loaded once from the class path and shared with
 * the other frames through the static getIcon().
 */
package com.ibm.research.testing.whitch.gui.view;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.research.testing.whitch.gui.controllers.CtsTofuController;
import com.ibm.research.testing.whitch.gui.model.CtsTofuProject;
import com.ibm.research.testing.whitch.util.PluginConstants;

import java.awt.Image;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class CtsTofuGui extends JFrame implements Gui, Observer {
	
	private static Class<CtsTofuGui> cls = CtsTofuGui.class;
	private static final ITracer g_log = RlmTracer.getTracer(PluginConstants.PLUGIN_ID);

	protected static final String VERSION = "2.1";
	protected static final String TITLE = "WHITCH Test Suite Builder [v" + VERSION + "]";
	protected static final String ICON_LOCATION = "/com/ibm/research/testing/icon/whitch.jpg";

	/**
	 * Shared across all frames. It is filled on the first successful lookup and stays null while
	 * the resource is missing.
	 */
	private static Image icon = null;

	private CtsTofuController controller;
	
	private MainPanel main;
	
	/**
	 * Nothing in this class clears this flag; resetting it is left to callers of setDirty(false).
	 */
	private boolean dirty = false;
	
	public CtsTofuGui() {
		controller = new CtsTofuController(this);
		// Registering as an observer is what lets update() mark the project modified.
		controller.getProject().addObserver(this);
		dirty = false;
		setResizable(false);
		initialize();
	}

	private void initialize() {
		main = new MainPanel(controller);
		setContentPane(main);
		if (getIcon() != null) {
			setIconImage(getIcon());
		}
		setTitle(TITLE);
		setJMenuBar(new MenuBar(controller, main));
	}

	public void center() {
		this.setLocationRelativeTo(null);
	}
	
	/**
	 * Returns the cached image when there is one. If the resource URL is null, the icon stays
	 * null, so each later call looks the resource up again and logs again.
	 */
	public static Image getIcon() {
		String meth_name = "getIcon";

		if (icon != null) {
			return icon;
		}
		URL url = CtsTofuGui.class.getResource(ICON_LOCATION);

		// Logs three class loaders so the trace shows which one was searched for the icon
		// resource.
		g_log.trace(cls, meth_name, "new classloader: " + new Object().getClass().getClassLoader());
		g_log.trace(cls, meth_name, "thread classloader: " + Thread.currentThread().getContextClassLoader());
		g_log.trace(cls, meth_name, "CTS classloader: " + CtsTofuGui.class.getClassLoader());
		
		if (url == null) {
			icon = null;
		} else {
			icon = new ImageIcon(url).getImage();
		}
		return icon;
	}

	/**
	 * The tab title is key.toString(), and any entry whose value is not a JPanel is skipped. Tab
	 * order follows the map's own key iteration order.
	 */
	public void addTabsToMainFrame(Map tabs) {
		Iterator it = tabs.keySet().iterator();
		while (it.hasNext()) {
			Object key = it.next();
			if (tabs.get(key) instanceof JPanel) {
				main.addTab(key.toString(), (JPanel) tabs.get(key));
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.research.testing.whitch.gui.view.Gui#isDirty()
	 */
	public boolean isDirty() {
		return dirty;
	}

	/* (non-Javadoc)
	 * @see com.ibm.research.testing.whitch.gui.view.Gui#setDirty(boolean)
	 */
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/* (non-Javadoc)
	 * @see com.ibm.research.testing.whitch.gui.view.Gui#getSaveAsDialog()
	 */
	public FileManagerDialog getSaveAsDialog() {
		return new SaveAsPanel("which");
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.research.testing.whitch.gui.view.Gui#getOpenDialog(java.lang.String)
	 */
	public FileManagerDialog getOpenDialog(String extension) {
		return new OpenPanel(controller, extension);
	}

	/**
	 * Only a ProjectChanged argument sets the dirty flag; any other notification is ignored.
	 */
	public void update(Observable o, Object arg) {
		if (arg instanceof CtsTofuProject.ProjectChanged) {
			setDirty(true);
		}
	}

}
