/*
 * Builds the "File" menu with Load, Close and Exit items. The constructor adds nothing; run stores
 * the registry and builds the items. All three items report to one ActionHandler created from that
 * registry.
 */
package com.ibm.research.fanlensbrowser.ui;

import com.ibm.research.fanlensbrowser.ActionHandler;
import com.ibm.research.fanlensbrowser.ComponentRegistry;
import com.ibm.research.fanlensbrowser.MenuModule;

import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class FileMenu extends JMenu implements MenuModule {

	/**********************************************************************************
	 *                                   MEMBER VARIABLE                              *
	 **********************************************************************************/
	
	private JMenuItem loadItem = null;
	private JMenuItem closeItem = null;	
	private JMenuItem exitItem = null;
	
	/**
	 * Must be set before buildMenu, because the action handler is constructed from it.
	 */
	public ComponentRegistry registry = null;
	
	/**********************************************************************************
	 *                                   CONSTRUCTOR                                  *
	 **********************************************************************************/

	public FileMenu() { }
	
	/***********************************************************************************
	 *                             INTERFACE: MenuModule                               *
	 **********************************************************************************/

	/**
	 * @see MenuModule#run(ComponentRegistry)
	 */
	public void run(ComponentRegistry registry) {
		this.registry = registry;
		buildMenu();
	}

	private void buildMenu() {
		
		//initialize menu items
		ActionHandler actionHandler = new ActionHandler(this.registry);
		
		// The second argument is the item's mnemonic, so L, C and X select Load, Close and Exit
		// while the menu is open.
		loadItem = new JMenuItem("Load", KeyEvent.VK_L);
		loadItem.addActionListener(actionHandler);
		closeItem = new JMenuItem("Close", KeyEvent.VK_C);
		closeItem.addActionListener(actionHandler);
		exitItem = new JMenuItem("Exit", KeyEvent.VK_X);
		exitItem.addActionListener(actionHandler);
		
		//build menu
		this.add(loadItem);
		this.add(closeItem);
		// The separator places Exit apart from Load and Close.
		addSeparator();
		this.add(exitItem);
		
		//add properties
		setText("File");
		// Mnemonic F opens this menu from the menu bar.
		setMnemonic(KeyEvent.VK_F);
	}
	
}
