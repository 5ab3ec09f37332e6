/*
 * Builds a File menu with Load and Close, a separator, then Exit, using mnemonics L, C and X, and
 * F for the menu itself. The menu stays empty until run stores the service manager and builds the
 * items. One FileMenuListener, created with that manager, handles the actions of all three items.
 */
package com.ibm.research.fanlensbrowser.ui;

import com.ibm.research.fanlensbrowser.listener.FileMenuListener;
import com.ibm.research.visualization.peony.service.IServicable;
import com.ibm.research.visualization.peony.service.IServiceManager;

import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class FileMenu extends JMenu implements IServicable {
	private static final long serialVersionUID = -1281873025230309453L;
	
	private JMenuItem miLoad = null;
	private JMenuItem miClose = null;
	private JMenuItem miExit = null;

	IServiceManager manager = null;

	public void run(IServiceManager manager) {
		this.manager = manager;

		initMenu();
	}
	
	private void initMenu() {		
		FileMenuListener listener = new FileMenuListener(manager);
		
		miLoad = new JMenuItem("Load", KeyEvent.VK_L);
		miLoad.addActionListener(listener);

		miClose = new JMenuItem("Close", KeyEvent.VK_C);
		miClose.addActionListener(listener);

		miExit = new JMenuItem("Exit", KeyEvent.VK_X);
		miExit.addActionListener(listener);

		add(miLoad);
		add(miClose);
		addSeparator();
		add(miExit);

		setText("File");
		setMnemonic(KeyEvent.VK_F);
	}
}
