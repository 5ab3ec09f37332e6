package com.ibm.research.fanlensbrowser;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

/*

Highlights an item and every item that follows it in the dataset chain.

*/

public final class SelectChainHandler extends InputAdapter
{
	
	public SelectChainHandler( )
	{
		super( );
		
		selectedItems = new ArrayList( 0 );
	}
	
	@Override
	public final void onEnter( final Object item, final MouseEvent ev )
	{
		// The view is cast to Controller and its dataset to Dataset; other types fail the cast.
		Controller	controller = (Controller)view;
		Dataset		dataset = (Dataset)(controller.dataset);

		// We're only interested in cards

		Card	card = (Card)item;
	
		if ( card != null && dataset != null )
		{
			// Highlight this card and every card after it
	
			do
			{
				// Every card reached is recorded so onExit can clear it. The walk stops when
				// getNext returns null.
				card.setHighlighted( true );
				selectedItems.add( card );
				controller.updateItem( card );
				
				card = (Card)dataset.getNext( card );
			}
			while( card != null );

			LensUtil.repaintLens( controller );
		}
		
		super.onEnter( item, ev );
	}

	
	@Override
	public final void onExit( final Object item, final MouseEvent ev )
	{
		Controller	controller = (Controller)view;

		// Clears highlights but never empties the list, so it grows with each onEnter.
		for ( int i = 0; i < selectedItems.size( ); ++i )
		{
			Card	card = (Card)selectedItems.get( i );

			card.setHighlighted( false );
			controller.updateItem( card );
		}

		super.onExit( item, ev );
	}

	
	// data layout 

	// Selected items state

	public List		selectedItems = null;
};
