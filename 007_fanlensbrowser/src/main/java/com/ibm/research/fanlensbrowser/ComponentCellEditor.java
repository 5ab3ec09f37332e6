/*
 * Lets a table or tree cell hold a live Swing component and edit it in place. The cell value
 * itself is cast to JComponent, returned as the editor and reported as the edited value. A mouse
 * press that starts editing is replayed into the component as a release and a click. Stop and
 * cancel are broadcast to registered CellEditorListeners.
 */
package com.ibm.research.fanlensbrowser;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.EventObject;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreeCellEditor;

public final class ComponentCellEditor implements TableCellEditor, TreeCellEditor,
		Serializable
{
	// Construction
	
	/**
	 * Standard default constructor.
	 */
	public ComponentCellEditor( ){ super( ); }

	
	// Property access 
	
	/**
	 * @see javax.swing.CellEditor#getCellEditorValue
	 */
	public final Object getCellEditorValue( ){ return( editorComponent ); }

	/* (non-Javadoc)
	 * @see javax.swing.CellEditor#isCellEditable(java.util.EventObject)
	 */
	public final boolean isCellEditable( final EventObject anEvent )
	{
		// Any event, null included, starts editing; neither event type nor click count is checked.
		return( true );
	}

	/**
	 * Forwards a mouse press to the editor component as a release and a click.
	 * @see javax.swing.CellEditor#shouldSelectCell
	 */
	public final boolean shouldSelectCell( final EventObject anEvent )
	{ 
		// Forwarding needs an editor component, which is set only by one of the
		// get...EditorComponent methods.
		if ( editorComponent != null && anEvent instanceof MouseEvent
			&& ( (MouseEvent)anEvent ).getID( ) == MouseEvent.MOUSE_PRESSED )
		{
			// The target is the innermost child at (3,3) in the editor's own coordinates, not at
			// the press point, so the replayed events always land near the top-left corner.
			Component	target = SwingUtilities.getDeepestComponentAt( editorComponent, 3, 3 );
			MouseEvent	ev = (MouseEvent)anEvent;

			// The release keeps the press's click count, while the click that follows uses a count
			// of 1.
			target.dispatchEvent( new MouseEvent( target, MouseEvent.MOUSE_RELEASED, ev.getWhen( ) + 100000L,
				ev.getModifiers( ), 3, 3, ev.getClickCount( ), ev.isPopupTrigger( ) ) );
			target.dispatchEvent( new MouseEvent( target, MouseEvent.MOUSE_CLICKED, ev.getWhen( ) + 100001L,
				ev.getModifiers( ), 3, 3, 1, ev.isPopupTrigger( ) ) );
		}

		// Returning false keeps the table or tree from changing its selection for this event.
		return( false );
	}

	/**
	 * @see javax.swing.CellEditor#stopCellEditing
	 */
	public final boolean stopCellEditing( )
	{
		// Listeners are notified and true is returned, so a stop request is never refused.
		fireEditingStopped( );
		return( true );
	}

	/**
	 * @see javax.swing.CellEditor#cancelCellEditing
	 */
	public final void cancelCellEditing( )
	{
		fireEditingCanceled( );
	}

	/**
	 * @see javax.swing.CellEditor#addCellEditorListener
	 */
	public final void addCellEditorListener( final CellEditorListener l )
	{
		listenerList.add( CellEditorListener.class, l );		
	}

	/**
	 * @see javax.swing.CellEditor#removeCellEditorListener
	 */
	public final void removeCellEditorListener( final CellEditorListener l )
	{
		listenerList.remove( CellEditorListener.class, l );		
	}
	
	
	// Operations
	
	
	/**
	 * @see EventListenerList 
	 */
 
	private void fireEditingStopped( )
	{
		// Guaranteed to return a non-null array

		final Object[]	listeners = listenerList.getListenerList( );

		// EventListenerList holds class-then-listener pairs, so stepping back by two from the last
		// pair notifies the newest listener first. One ChangeEvent is made on first use and
		// reused.
		for ( int i = listeners.length - 2; i >= 0; i -= 2 )
		{
			if ( listeners[ i ] == CellEditorListener.class )
			{
				// Lazily create the event

				if ( changeEvent == null )
					changeEvent = new ChangeEvent( this );
				
				( (CellEditorListener)listeners[ i + 1 ] ).editingStopped( changeEvent );							
			}
		}	
	}
	
	private void fireEditingCanceled( )
	{
		// Guaranteed to return a non-null array

		final Object[]	listeners = listenerList.getListenerList( );

		for ( int i = listeners.length - 2; i >= 0; i -= 2 )
		{
			if ( listeners[ i ] == CellEditorListener.class )
			{
				// Lazily create the event

				if ( changeEvent == null )
					changeEvent = new ChangeEvent( this );
				
				( (CellEditorListener)listeners[ i + 1 ] ).editingCanceled( changeEvent );							
			}
		}	
	}	
		

	/**
	 * @see javax.swing.tree.TreeCellEditor#getTreeCellEditorComponent
	 */
	public final Component getTreeCellEditorComponent( final JTree tree, final Object value,
		final boolean isSelected, final boolean expanded, final boolean leaf, final int row )
	{
		// value must be a JComponent or the cast throws ClassCastException; storing it lets
		// shouldSelectCell and getCellEditorValue use the same component.
		editorComponent = (JComponent)value;
		return( editorComponent );
	}

	/**
	 * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent
	 */
	public final Component getTableCellEditorComponent( final JTable table, final Object value,
		final boolean isSelected, final int row, final int column )
	{
		editorComponent = (JComponent)value;
		return( editorComponent );
	}

	
	// data layout
	
	// Listeners
	public EventListenerList	listenerList = new EventListenerList( );
	/**
	 * Transient, so it is null after deserialization and the fire methods rebuild it on demand.
	 */
	public transient ChangeEvent changeEvent = null;
	
	// Editor
	public JComponent editorComponent = null;
};
