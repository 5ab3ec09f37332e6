/*
 * Builds a tree from table rows, one column per tree level, with levels ordered by the priorities
 * in a TreeConfiguration. createTree clears the tree, makes a root labelled rootName, then feeds
 * every row to insertData. For each level insertData reuses the child whose value for that column
 * equals the row's value, or creates a new node, so rows sharing leading values share a path.
 * currNode is shared by insertData and createTreeNode: createTreeNode sets it to the node it
 * builds, and the loop uses it as the next parent. Nodes at the deepest level copy the row's
 * properties and get a weight.
 */
package com.ibm.research.fanlensbrowser.util;

import com.ibm.research.vistools.data.table.impl.EntityTable;
import com.ibm.research.vistools.data.tree.impl.EntityTree;
import com.ibm.research.visualization.peony.geometry.IVisualNode;
import com.ibm.research.visualization.peony.geometry.VisualEdge;
import com.ibm.research.visualization.peony.geometry.VisualNode;

public class Table2TreeConverter {
	private EntityTable m_table = null;
	private TreeConfiguration m_tc = null;
	private IVisualNode currNode = null;
	/**
	 * Classes indexed by column index, not by priority; set to null when its length differs from
	 * the column count.
	 */
	private Class[] m_scheme = null;
	
	private EntityTree m_tree = null;
	private String rootName = null;
	/**
	 * Id counter for created nodes; createTree does not reset it, so ids keep growing across
	 * rebuilds.
	 */
	private int m_id = 0;
	
	public Table2TreeConverter( EntityTable table, TreeConfiguration tc, Class[] scheme ){
		m_table = table;
		m_tc = tc;
		m_tree = new EntityTree();
		m_tree.setEdgeType( VisualEdge.class );
		rootName = "root";
		m_scheme = scheme;
		// A mismatched scheme is dropped, so createTreeNode skips all numeric conversion.
		if( m_scheme != null && m_scheme.length != m_tc.getColumnCount() ){
			m_scheme = null;
			System.err.println( "Unmatched Scheme!" );
		}
	}
	
	public Table2TreeConverter( EntityTable table, Class[] scheme ){
		m_table = table;
		// The default configuration gives each column a priority equal to its table index.
		m_tc = new TreeConfiguration( table );
		m_tree = new EntityTree();
		m_tree.setEdgeType( VisualEdge.class );
		rootName = "root";
		m_scheme = scheme;
		if( m_scheme != null && m_scheme.length != m_tc.getColumnCount() ){
			m_scheme = null;
			System.err.println( "Unmatched Scheme!" );
		}
	}
	
	public Table2TreeConverter( EntityTable table, TreeConfiguration tc, Class[] scheme, String rootName ){
		m_table = table;
		m_tc = tc;
		m_tree = new EntityTree();
		m_tree.setEdgeType( VisualEdge.class );
		this.rootName = rootName;
		m_scheme = scheme;
		if( m_scheme != null && m_scheme.length != m_tc.getColumnCount() ){
			m_scheme = null;
			System.err.println( "Unmatched Scheme!" );
		}
	}
	
	public Table2TreeConverter( EntityTable table, Class[] scheme, String rootName ){
		m_table = table;
		m_tc = new TreeConfiguration( table );
		m_tree = new EntityTree();
		m_tree.setEdgeType( VisualEdge.class );
		this.rootName = rootName;
		m_scheme = scheme;
		if( m_scheme != null && m_scheme.length != m_tc.getColumnCount() ){
			m_scheme = null;
			System.err.println( "Unmatched Scheme!" );
		}
	}
	
	public TreeConfiguration getTreeConfiguration(){
		return m_tc;
	}
	
	public EntityTree createTree(){
		// Clearing first lets repeated calls rebuild from scratch instead of adding a second root.
		m_tree.clear();
		currNode = new VisualNode();
		currNode.addProperty( "#PROP_NAME#", rootName );
		m_tree.setTreeRoot( currNode );
		return insertData( m_table );
	}

	public EntityTree insertData( EntityTable table ){
		int itemCount = table.getRowCount();
		for( int i=0; i<itemCount; ++i ){
			IVisualNode child = ( IVisualNode )table.getRow( i );
			insertData( child );
		}
		return m_tree;
	}
	
	public EntityTree insertData( IVisualNode row ){
		try {
			IVisualNode root = ( IVisualNode )m_tree.getTreeRoot();
			Object parent;
			int columnCount = m_tc.getColumnCount();
			String columnName = m_tc.getColumnName( 0 );;
			Object attr = row.getProperty( columnName );
			// A missing value becomes "NaN", so every row missing this column groups under one
			// shared node.
			if( attr == null ) attr = new String( "NaN" );
			
			// On a match currNode is the existing node; otherwise createTreeNode sets currNode to
			// the new node, so either way it is the parent for the next level.
			currNode = ( IVisualNode )getMatchedChild( m_tree, root, attr );
			if( currNode == null ){
				createTreeNode( m_tree, root, 0, columnName, attr, m_id++, row );
			}
			// Example with columns A and B at priorities 0 and 1: rows (x,1) and (x,2) give
			// root→x→1 and root→x→2, with the second row reusing x.
			for( int j=1; j<columnCount; ++j ){
				parent = currNode;
				columnName = m_tc.getColumnName( j );
				attr = row.getProperty( columnName );
				if( attr == null ) attr = new String( "NaN" );
				
				currNode = ( IVisualNode )getMatchedChild( m_tree, parent, attr );
				if( currNode == null ){
					createTreeNode( m_tree, parent, j, columnName, attr, m_id++, row );
				}
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return m_tree;
	}
	
	private Object getMatchedChild( EntityTree tree, Object parent, Object child ){
		int count = tree.getChildCount( parent );
		for( int i=0; i<count; ++i ){
			IVisualNode matched = (IVisualNode )tree.getChild( parent, i );
			// Each node records its column under "#PROP_TYPE#" and its value under that column
			// name, so the value is read back through the type key.
			String columnName = ( String )matched.getProperty( "#PROP_TYPE#" );
			Object attr = matched.getProperty( columnName );
			if( attr.equals( child ) ){
				return (Object )matched;
			}
		}
		return null;
	}
	
	private String getObjectString( String columnName, Object o ){
		// Without a value, the column name serves as the label.
		if( o == null ) return columnName;
		return o.toString();
	}
	
	private void createTreeNode( EntityTree tree, Object parent, int priority, String columnName, Object attr, int id, IVisualNode row )
		throws InstantiationException, IllegalAccessException
	{
		currNode = new VisualNode();
		
		// The scheme is indexed by column, so this level's priority is mapped back to its column
		// index.
		int index = m_tc.getIndex( priority );
		// Only classes whose direct superclass is Number are converted. The value must be a
		// String, and it is parsed and wrapped with this level's range array. If parsing fails,
		// attr stays unchanged.
		if( m_scheme != null && m_scheme[ index ].getSuperclass().equals( Number.class ) ){
			try{
				Double number = Double.parseDouble( ( String )attr );
				attr = new DataHandler( number, m_tc.getRangeArray( priority ), m_scheme[ index ] );
			}catch( NumberFormatException e ){
				e.printStackTrace();
			}
		}
		
		currNode.addProperty( "#PROP_NAME#", getObjectString( columnName, attr ) );
		currNode.addProperty( "#PROP_ID#", id );
		currNode.addProperty( "#PROP_TYPE#", columnName );
		currNode.addProperty( "#PROP_TOOLTIP#", columnName + ": " + getObjectString( columnName, attr ) );
		
		currNode.addProperty( columnName, attr );
		tree.addChild( parent, currNode );
		
		// Only nodes at the last priority level get the row's properties and a weight.
		if( priority == m_tc.getColumnCount() - 1 ){
			createLeafNode( currNode, row );
			setNodeWeight( currNode, row );
		}
	}
	
	public EntityTree getTree(){
		return m_tree;
	}
	
	private void setNodeWeight( IVisualNode node, IVisualNode row ){
		String weightColumn = m_tc.getWeightColumn();
		Object weight = row.getProperty( weightColumn );
		// A missing or non-String weight is stored as "NaN".
		if( weight != null && weight instanceof String ){
			node.addProperty( "#PROP_WEIGHT#", weight );
		}else{
			node.addProperty( "#PROP_WEIGHT#", "NaN" );
		}
	}
	
	private void createLeafNode( IVisualNode node, IVisualNode row ){
		Object key[] = row.getKeyCollection();
		if( key == null ){
			return;
		}
		int length = key.length;
		for( int i=0; i<length; ++i ){
			// The row's own name is skipped, so the leaf keeps the label it was given.
			if( key[ i ].equals( "#PROP_NAME#" ) ) continue;
			Object prop = row.getProperty( (String)key[ i ] );
			node.addProperty( ( String )key[ i ], prop );
		}
	}
}
