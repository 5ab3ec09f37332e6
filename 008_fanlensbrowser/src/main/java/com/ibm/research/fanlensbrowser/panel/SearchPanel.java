/*
 * Builds a search panel, a text field with a Go button above a tree of results, and shows each
 * search result as the chain of its ancestors in the fan lens data tree. The service manager
 * passed to run is stored and reused: config looks up the fan lens panel through it, and run
 * fetches the shared result list model from it. One SearchPanelListener, created in run, receives
 * the button's action events and the result list's selection events. run must come before config,
 * because config relies on the manager and the tree model that run creates.
 */
package com.ibm.research.fanlensbrowser.panel;

import com.ibm.research.fanlensbrowser.listener.SearchPanelListener;
import com.ibm.research.fanlensbrowser.ui.JLabelEx;
import com.ibm.research.vistools.data.api.ITreeDataEx;
import com.ibm.research.visualization.peony.component.fanlens.FanLensData;
import com.ibm.research.visualization.peony.component.fanlens.FanLensDisplay;
import com.ibm.research.visualization.peony.geometry.IVisualNode;
import com.ibm.research.visualization.peony.service.IService;
import com.ibm.research.visualization.peony.service.IServiceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class SearchPanel extends JPanel implements IService {
	private static final long serialVersionUID = -3641646505090985759L;

	/**
	 * Identifier returned by getID().
	 */
	public static final String SERVICE_ID = "SEARCH_PANEL";
	
	/**
	 * Key passed to the service manager in run to get the DefaultListModel that backs the result
	 * list.
	 */
	public static final String SEARCH_RESULT_LIST_SERVICE_ID = "SEARCH_RESULT_LIST_MODEL";
	
	/**
	 * Stays null until run is called; config dereferences it.
	 */
	private IServiceManager manager = null;
	
    private JButton buttonSearch = null;
    
    private JTextField textSearch = null;
    
    private JList listSearchResult = null;
    private JTree searchResultTree = null;
    private DefaultTreeModel searchResultModel = null;

	@Override
	public String getName() {
		return "Search";
	}
	
	public String getID() {
		return SERVICE_ID;
	}
	
	public void run(IServiceManager manager) {
		System.out.println("run: SearchPanel");
		
		this.manager = manager;

		JLabelEx label = null;

        JPanel panelSearchContent = new JPanel(new BorderLayout());
        
        textSearch = new JTextField("Search ...");
        buttonSearch = new JButton("Go");

        panelSearchContent.add(textSearch, BorderLayout.CENTER);
        panelSearchContent.add(buttonSearch, BorderLayout.EAST);
        
        // A single listener instance serves both the Go button and the result list.
        SearchPanelListener listener = new SearchPanelListener(manager);
        buttonSearch.addActionListener(listener);

        // The cast assumes this key maps to a DefaultListModel. The list shares that model object,
        // so entries added to it elsewhere appear in this list.
        DefaultListModel model = (DefaultListModel) manager.lookup(SEARCH_RESULT_LIST_SERVICE_ID);
    	listSearchResult = new JList();
    	listSearchResult.setModel(model);
    	listSearchResult.addListSelectionListener(listener);

    	// initialize search result tree

		searchResultModel = new DefaultTreeModel(new DefaultMutableTreeNode("*"));
		searchResultTree = new JTree(searchResultModel);
		
		searchResultTree.setRootVisible(false);

    	JPanel container = new JPanel(new BorderLayout());
        container.add(panelSearchContent, BorderLayout.NORTH);

    	JScrollPane scrollPane = new JScrollPane(searchResultTree);
        container.add(scrollPane, BorderLayout.CENTER);

		label = new JLabelEx("Search", Color.white , Color.gray, true);

        setLayout(new BorderLayout());
        add(label, BorderLayout.NORTH);
        add(container, BorderLayout.CENTER);
	}
	
	public void expandAll(JTree tree, boolean expand) {
	    TreeNode root = (TreeNode) tree.getModel().getRoot();

	    expandAll(tree, new TreePath(root), expand);
	}
	 
	@SuppressWarnings("unchecked")
	private void expandAll(JTree tree, TreePath parent, boolean expand) {
	    TreeNode node = (TreeNode) parent.getLastPathComponent();
	    if (node.getChildCount() >= 0) {
	        for (Enumeration e = node.children(); e.hasMoreElements(); ) {
	            TreeNode n = (TreeNode) e.nextElement();
	            TreePath path = parent.pathByAddingChild(n);
	            expandAll(tree, path, expand);
	        }
	    }
	 
	    if (expand) {
	        tree.expandPath(parent);
	    } else {
	        tree.collapsePath(parent);
	    }
	}

	@SuppressWarnings("unchecked")
	public void config(Object obj) {
		if (obj == null || !(obj instanceof List<?>)) {
			return;
		}

		// Reaches the FanLensData through the panel registered under this literal key; its full
		// tree supplies the parent links.
		FanLensPanel fanlensPanel = (FanLensPanel) manager.lookup("FANLENS_PANEL");
        FanLensDisplay disp = (FanLensDisplay) fanlensPanel.getFanLensDisplay();        
		FanLensData data = (FanLensData) disp.getFanLensData();		

		// A new root discards the previous results.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("*");
		searchResultModel.setRoot(root);

		ITreeDataEx tree = (ITreeDataEx) data.getFullTree();
		
		List<IVisualNode> results = (List<IVisualNode>)obj;
		List<Object> path = new ArrayList<Object>(0);

		for (int i = 0; i < results.size(); i++) {
			IVisualNode node = results.get(i);

			path.clear();
      	  	// Climbs to the tree root, prepending each name so the path ends up root-first; stops
      	  	// once getParent returns null.
      	  	do {
      			path.add(0, node.getProperty("#PROP_NAME#"));
      			node = (IVisualNode) tree.getParent(node);
      	  	} while (node != null);
      	  	
      	  	DefaultMutableTreeNode parent = root;
      	  	for (int j = 0; j < path.size(); j++) {
      	  		String text = path.get(j).toString();
      	  		DefaultMutableTreeNode child = new DefaultMutableTreeNode(text);
      	  		
      	  		// insertNodeInto fires model events, so the JTree updates without a reload.
      	  		searchResultModel.insertNodeInto(child, parent, 0);
      	  		parent = child;
      	  	}      					
		}

		// Expands every new branch so the matched nodes are visible.
		expandAll(searchResultTree, true);
	}
	
	public void initialize() {
	}

	public void dispose() {
	}
	
	public Object getButtonSearch()
	{
		return buttonSearch;
	}
	
	/**
	 * Returns the field's current text, which is "Search ..." until the user edits it.
	 */
	public Object getTextToSearch()
	{
		return textSearch.getText();
	}
	
	public Object getListSearchResult()
	{
		return listSearchResult;
	}
	
	/**
	 * Returns -1 when no row is selected.
	 */
	public int getSelectedSearchResult() {
		return listSearchResult.getSelectedIndex();
	}
}
