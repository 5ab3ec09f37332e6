/*
 * Tabbed pane filled from the ComponentRegistry. config takes the registry key from a
 * ConfigEntry's name, and load fetches every instance under that key. load adds a tab for each
 * Display and for each Component that is also a MenuModule. config must run before load, since
 * itemId starts empty.
 */
package com.ibm.research.fanlensbrowser;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public final class TabbedResultPanel extends JTabbedPane implements ViewPanel
{

	private Object tabItems[] = null;
	private Map tabIndex = null;
	private boolean scrollable = false;
	public String itemId = "";

	public TabbedResultPanel()
	{
		tabIndex = new HashMap();
	}

	public final void config(Object item)
	{
		if(item != null && (item instanceof ConfigEntry))
		{
			itemId = ((ConfigEntry)item).name;
		}
	}

	public final void load(ComponentRegistry context)
	{
		tabItems = context.getInstances(itemId);
		// A null or empty lookup adds no tabs.
		if(tabItems == null || tabItems.length == 0)
		{
			return;
		}
		JScrollPane pane = null;
		for(int i = 0; i < tabItems.length; i++)
			if(tabItems[i] instanceof Display)
			{
				// When scrollable is set, each item is wrapped in a JScrollPane before it becomes
				// a tab.
				if(scrollable)
				{
					pane = new JScrollPane((Component)tabItems[i]);
					addTab(((Display)tabItems[i]).getName(), ((Display)tabItems[i]).icon, pane);
				} else
				{
					addTab(((Display)tabItems[i]).getName(), ((Display)tabItems[i]).icon, (Display)tabItems[i]);
				}
				// tabIndex maps a tab title to its position in tabItems, not to its tab index. The
				// two differ once an earlier item was skipped, and equal titles overwrite each
				// other.
				tabIndex.put(((Display)tabItems[i]).getName(), new Integer(i));
			} else
			if((tabItems[i] instanceof Component) && (tabItems[i] instanceof MenuModule))
			{
				if(scrollable)
				{
					pane = new JScrollPane((Component)tabItems[i]);
					addTab(((Component)tabItems[i]).getName(), null, pane);
				} else
				{
					addTab(((Component)tabItems[i]).getName(), null, (Component)tabItems[i]);
				}
				tabIndex.put(((Component)tabItems[i]).getName(), new Integer(i));
			} else
			{
				// Unsupported entries are nulled, so tabItems keeps only items that became tabs.
				tabItems[i] = null;
			}

		if(getTabCount() != 0)
		{
			setSelectedIndex(0);
		}
	}

	public final void initialize()
	{
	}
}
