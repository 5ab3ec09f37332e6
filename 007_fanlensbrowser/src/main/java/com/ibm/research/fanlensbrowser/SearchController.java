/*
 * Connects the search panel to the fan lens panel. A click on the search button lowercases the
 * entered text, asks the fan lens panel for matches and loads them into the panel's result list.
 * Selecting a row in that list asks the fan lens panel to focus the match at that row. Both panels
 * are fetched by key from the shared ComponentRegistry on every event instead of being kept as
 * fields, so they must be registered before any event arrives.
 */
package com.ibm.research.fanlensbrowser;

import com.ibm.research.fanlensbrowser.panel.FanLensPanel;
import com.ibm.research.fanlensbrowser.panel.SearchPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class SearchController
    implements ActionListener, ListSelectionListener
{

	public ComponentRegistry context;

	public SearchController(ComponentRegistry r)
	{
		context = null;
		context = r;
	}

	public final void actionPerformed(ActionEvent e)
	{
		SearchPanel uiSearch = (SearchPanel)context.getInstance("SEARCH_PANEL");
		Object source = e.getSource();
		// The listener may be attached to other sources; their events are ignored.
		if(source == uiSearch.getButtonSearch())
		{
			performSearch();
		}
	}

	private void performSearch()
	{
		SearchPanel uiSearch = (SearchPanel)context.getInstance("SEARCH_PANEL");
		String text = (String)uiSearch.getTextToSearch();
		// The query is lowercased before it is handed to searchText.
		text = text.toLowerCase();
		FanLensPanel panel = (FanLensPanel)context.getInstance("FANLENS_PANEL");
		List result = (List)panel.searchText(text);
		// An empty result shows an information dialog and leaves the result list untouched.
		if(result.size() == 0)
		{
			JOptionPane.showMessageDialog(null, "No search result available!", "FanLens Browser", JOptionPane.INFORMATION_MESSAGE);
			return;
		} else
		{
			uiSearch.config(result);
			return;
		}
	}

	public final void valueChanged(ListSelectionEvent e)
	{
		SearchPanel uiSearch = (SearchPanel)context.getInstance("SEARCH_PANEL");
		Object source = e.getSource();
		if(source == uiSearch.getListSearchResult())
		{
			focusSearchResult();
		}
	}

	private void focusSearchResult()
	{
		SearchPanel uiSearch = (SearchPanel)context.getInstance("SEARCH_PANEL");
		int selected = uiSearch.getSelectedSearchResult();
		// -1 means no row is selected, so the current focus is left unchanged.
		if(-1 == selected)
		{
			return;
		} else
		{
			FanLensPanel panel = (FanLensPanel)context.getInstance("FANLENS_PANEL");
			// The list row index is passed unchanged to the panel.
			panel.setSearchedAsFocus(selected);
			return;
		}
	}
}
