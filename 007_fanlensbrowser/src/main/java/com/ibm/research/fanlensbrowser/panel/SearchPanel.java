/*
 * Search view: a text field and Go button wired to a SearchController, plus a tree that config
 * fills with the root-to-node paths of matching BoxNodes. run builds the widgets and stores the
 * registry and tree model, so it must come before config. config takes the current RadialLayout's
 * dataset from the FanLens panel in the registry, walks each hit up to its root, adds each path as
 * a new chain under a hidden dummy root, and then expands the whole tree. The getters expose the
 * button, query text and result list to other components.
 */
package com.ibm.research.fanlensbrowser.panel;

import com.ibm.research.fanlensbrowser.BoxNode;
import com.ibm.research.fanlensbrowser.ColoredLabel;
import com.ibm.research.fanlensbrowser.ComponentRegistry;
import com.ibm.research.fanlensbrowser.Dataset;
import com.ibm.research.fanlensbrowser.FanLensDisplay;
import com.ibm.research.fanlensbrowser.RadialLayout;
import com.ibm.research.fanlensbrowser.SearchController;
import com.ibm.research.fanlensbrowser.ViewPanel;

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

public class SearchPanel extends JPanel implements ViewPanel {

	/***********************************************************************************
	 *                                    CONSTANTS                                    *
	 **********************************************************************************/
	
	public static final String SERVICE_ID = "SEARCH_PANEL";
	/**
	 * Registry key of the DefaultListModel that backs resultList.
	 */
	public static final String SEARCH_RESULT_LIST_SERVICE_ID = "SEARCH_RESULT_LIST_MODEL";
	
	/***********************************************************************************
	 *                               MEMBER VARIABLE                                   *
	 **********************************************************************************/
	
	private ComponentRegistry registry = null;
	
	private JButton searchButton = null;
	private JTextField searchField = null;
	private JList resultList = null; 
	private JTree resultTree = null;
	
	/**
	 * Kept as a field so config can swap its root and insert nodes, which refreshes resultTree
	 * through model events.
	 */
	private DefaultTreeModel treeModel = null;
	
	/***********************************************************************************
	 *                                 CONSTRUCTOR                                     *
	 ***********************************************************************************/
	
	public SearchPanel() { }
	
	/***********************************************************************************
	 *                               INTERFACE: ViewPanel                              *
	 ***********************************************************************************/
	
	/** 
	 * @see ViewPanel#getName()
	 */
	public String getName() {
		return "Search";
	}

	/** 
	 * @see ViewPanel#getID()
	 */
	public String getID() {
		return SERVICE_ID;
	} 

	/** 
	 * @see ViewPanel#run(ComponentRegistry)
	 */
	public void run(ComponentRegistry registry) {
		System.out.println("run: SearchPanel");
		this.registry = registry;
		
		//initialize
		JPanel searchPanel = new JPanel(new BorderLayout());
		// The placeholder text is real field content, so getTextToSearch returns "Search ..."
		// until the user edits it.
		searchField = new JTextField("Search ...");
		searchButton = new JButton("Go");
		
		//build
		searchPanel.add(searchField, BorderLayout.CENTER);
		searchPanel.add(searchButton, BorderLayout.EAST);
		
		// One controller receives both Go button clicks and result list selection changes.
		SearchController controller = new SearchController(registry);
		searchButton.addActionListener(controller);
		
		DefaultListModel listModel = 
			(DefaultListModel)registry.getInstance(SEARCH_RESULT_LIST_SERVICE_ID);
		resultList = new JList();
		resultList.setModel(listModel);
		resultList.addListSelectionListener(controller);
		
		// The "*" root is hidden by setRootVisible(false), so the first path elements appear as
		// top-level entries.
		treeModel = new DefaultTreeModel
		(new DefaultMutableTreeNode("*"));
		resultTree = new JTree(treeModel);
		resultTree.setRootVisible(false);
		
		JPanel resultPanel = new JPanel(new BorderLayout());
		resultPanel.add(searchPanel, BorderLayout.NORTH);
		resultPanel.add(new JScrollPane(resultTree), BorderLayout.CENTER);
		
		ColoredLabel titleLabel = new ColoredLabel("Search", Color.white, Color.gray, true);
		this.setLayout(new BorderLayout());
		this.add(titleLabel, BorderLayout.NORTH);
		this.add(resultPanel, BorderLayout.CENTER);
	}
	
	/**
	 * Starts at the model's root and expands or collapses every node beneath it.
	 */
	public void expandAll(JTree tree, boolean expand) {
	    TreeNode root = (TreeNode) tree.getModel().getRoot();

	    // Traverse tree from root
	    expandRecursive(tree, new TreePath(root), expand);
	}

	/**
	 * Depth-first walk: it recurses into each child path before acting on the parent path.
	 */
	private void expandRecursive(JTree tree, TreePath parent, boolean expand) {
	    // Traverse children
		TreeNode node = (TreeNode) parent.getLastPathComponent();
	    if (node.getChildCount() >= 0) {
	    	for (Enumeration e=node.children(); e.hasMoreElements(); ) {
	    		TreeNode n = (TreeNode) e.nextElement();
	    		TreePath path = parent.pathByAddingChild(n);
	    		expandRecursive(tree, path, expand);
	    	}
	    }

	    // Expansion or collapse must be done bottom-up
	    if (expand) {
	    	tree.expandPath(parent);
	    } else {
	    	tree.collapsePath(parent);
	    }
	}
	
	/** 
	 * @see ViewPanel#config(Object)
	 */
	public void config(Object obj) {
		// Non-list input is ignored. The list's elements are cast to BoxNode below.
		if(obj==null||!(obj instanceof List))   return;
		
		// These casts require the "FANLENS_PANEL" entry to be a FanLensPanel whose display's
		// layout result is a RadialLayout; otherwise a ClassCastException is thrown.
		FanLensPanel fanLensPanel = (FanLensPanel)registry.getInstance("FANLENS_PANEL");
		FanLensDisplay fanLensDisplay = (FanLensDisplay)fanLensPanel.getFanLensDisplay();
		RadialLayout layout = (RadialLayout)fanLensDisplay.getLayoutResult();
		
		DefaultMutableTreeNode dummyRoot = new DefaultMutableTreeNode("*");
		// A fresh root per call discards the results of the previous search.
		treeModel.setRoot(dummyRoot);
		Dataset tree = layout.tree;
		
		List searchResult = (List)obj;
		// One list is reused for every hit and cleared at the start of each pass.
		List<Object> paths = new ArrayList<Object>(0); 
		for (int i=0; i<searchResult.size(); i++) {
			BoxNode node = (BoxNode)searchResult.get(i);
			// Build the path to the root
			paths.clear();
			// The do-while includes the hit itself, then each ancestor until getParent returns
			// null. Prepending puts the list in root-first order: for hit C under B under root A,
			// paths becomes [A, B, C].
			do {
				Object propName = node.get("#PROP_NAME#");
				paths.add(0, propName);
			} while ((node=(BoxNode)tree.getParent(node))!=null);
			//add to the tree
			DefaultMutableTreeNode prev = dummyRoot;
			// Every path gets its own new nodes, so shared ancestors are not merged. Two hits
			// under the same parent produce two separate branches from the root down.
			for (int j=0; j<paths.size(); j++){
				String nodeString = paths.get(j).toString();
				DefaultMutableTreeNode branch = 
					new DefaultMutableTreeNode(nodeString);
				// Inserting at index 0 puts later hits above earlier ones, and insertNodeInto
				// fires the model events that update the visible tree.
				treeModel.insertNodeInto(branch, prev, 0);
				prev = branch;
			}
		}//for
		// Expansion runs once after all paths are inserted, so every new branch is open.
		expandAll(resultTree, true);
	}

	/** 
	 * @see ViewPanel#initialize()
	 */
	public void initialize() { }
	
	/** 
	 * @see ViewPanel#dispose()
	 */
	public void dispose() { }
	
	/***********************************************************************************
	 *                                     GETTERS                                     *
	 **********************************************************************************/
	
	public Object getButtonSearch() {
		return searchButton;
	}
	
	public Object getTextToSearch() {
		// Returns the raw field text with no trimming.
		return searchField.getText();
	}
	
	public Object getListSearchResult() {
		return resultList;
	}
	
	public int getSelectedSearchResult() {
		// Returns -1 when nothing is selected, which is standard JList behaviour.
		return resultList.getSelectedIndex();
	}
	
}
