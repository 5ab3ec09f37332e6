/*
 * Connects the search panel to the FanLens view. A click on the search button lowercases the
 * entered text, asks the FanLens panel for matches and loads them into the search panel's result
 * list. A selection in that list hands the chosen index back to the FanLens panel. Both panels are
 * fetched from the service manager by ID on every event, so they must be registered before any
 * event arrives.
 */
package com.ibm.research.fanlensbrowser.listener;

import com.ibm.research.fanlensbrowser.panel.FanLensPanel;
import com.ibm.research.fanlensbrowser.panel.SearchPanel;
import com.ibm.research.visualization.peony.service.IServiceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SearchPanelListener implements ActionListener, ListSelectionListener {
	IServiceManager manager = null;
	
	public SearchPanelListener(IServiceManager manager) {
		this.manager = manager;
	}

	/**
	 * Events from any source other than the search button are ignored, so the same listener can be
	 * registered on several components.
	 */
	public void actionPerformed(ActionEvent e) {
		SearchPanel panel = ((SearchPanel)manager.lookup("SEARCH_PANEL"));
		
		if (e.getSource() == panel.getButtonSearch()) {
			SearchButtonClicked();
		}
	}
	
	private void SearchButtonClicked() {
		// get parameters
		SearchPanel searchPanel = ((SearchPanel)manager.lookup("SEARCH_PANEL"));

		// get text data to search		
		String strValue = (String)searchPanel.getTextToSearch();
		// Because of this lowercasing, the same query typed in any case gives the same result.
		strValue = strValue.toLowerCase();
		
		// get matching data
		FanLensPanel fanlensPanel = ((FanLensPanel)manager.lookup(FanLensPanel.SERVICE_ID));
		List list = (List)fanlensPanel.searchText(strValue);
		
		// When there are no matches a dialog is shown, and the result list keeps the results of
		// the previous search.
		if (list.size() == 0) {
			JOptionPane.showMessageDialog(null, "No search result available!",
					"FanLens Browser", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		searchPanel.config(list);				
	}

	public void valueChanged(ListSelectionEvent e) {
		SearchPanel searchPanel = ((SearchPanel)manager.lookup("SEARCH_PANEL"));
				
		if (e.getSource() == searchPanel.getListSearchResult()) {
			ListSearchResultItemChanged();
		}
	}
	
	private void ListSearchResultItemChanged() {
		SearchPanel searchPanel = ((SearchPanel)manager.lookup("SEARCH_PANEL"));
		int index = searchPanel.getSelectedSearchResult();
		
		// An index of -1 is taken to mean nothing is selected, and nothing is passed on.
		if (-1 == index) {
			return;
		}
		
		FanLensPanel fanlensPanel = ((FanLensPanel)manager.lookup(FanLensPanel.SERVICE_ID));
		fanlensPanel.setSearchedAsFocus(index);
	}
}
