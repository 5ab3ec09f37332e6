package com.ibm.research.fanlensbrowser;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

/*

While Shift is held, spreads the items of the pointed ring around the pointer angle;
restores the stored layout when Shift is released or the pointer moves without it.

*/

public final class RotationDragHandler extends InputAdapter
{
	/**
	 * modifierMask holds the Shift mask. anchorIndex -1 means no ring is being warped.
	 */
	public RotationDragHandler( )
	{
		tracking = true;

		draggedItems = new ArrayList( 0 );
		anchorIndex = -1;
		modifierMask = InputEvent.SHIFT_DOWN_MASK;
	}

	@Override
	public final void onKeyReleased( final KeyEvent ev )
	{
		Controller	controller = (Controller)view;
	
		// Shift restores the stored ranges and ends warping, but only while a ring is active.
		if ( ev.getKeyCode( ) == KeyEvent.VK_SHIFT && -1 != anchorIndex )
		{
			anchorIndex = -1;
			applyRanges( draggedItems );						
			controller.refreshView( );
			LensUtil.reloadLens( controller );
		}

		super.onKeyReleased( ev );
	}

	
	@Override
	public final void onMoved( final MouseEvent ev )
	{
		final Controller	controller = (Controller)view;

		if ( ( ev.getModifiersEx( ) & modifierMask ) == modifierMask )
		{
			final FanLensState	state = (FanLensState)controller.state;

			// Rebuild the selection list
			
			final RadialLayout	layout = (RadialLayout)state.layout;
			final Dataset		dataset = (Dataset)controller.dataset;
	
			final double		cx = state.center.getX( );
			final double		cy = state.center.getY( );
			final double		px = ev.getPoint( ).getX( );
			final double		py = ev.getPoint( ).getY( );
	
			final double		a0 = LayoutUtil.angleOf( cx, cy, px, py );
			// The ring level comes from the pointer's distance to the center divided by the lens
			// radius.
			final int			iLevel = layout.findLevel( Math.sqrt( Math.pow( cx - px, 2.0 ) + Math.pow( cy - py, 2.0 ) ) / state.radius );
	
			// Restoring first makes each move warp from the stored layout, not from the previous
			// warp.
			applyRanges( draggedItems );
	
			// If a new range is pointed at, rebuild the list
	
			if ( iLevel != anchorIndex )
			{
				anchorIndex = iLevel;		
				draggedItems.clear( );
	
				LayoutUtil.collectAtDepth( dataset, dataset.getRoot( ), anchorIndex, 0, draggedItems );
			}
	
			// Collect all items intersecting this angle
	
			List	fan = new ArrayList( 0 );
	
			for ( int i = 0; i < draggedItems.size( ); ++i )
			{
				Card	card = (Card)draggedItems.get( i );
				
				double	a1 = LayoutUtil.getNumber( card, "#RROP_START#", 0.1 );
				double	a2 = a1 + LayoutUtil.getNumber( card, "#RROP_EXTENT#", 0.1 );
	
				// Angles are fractions of a turn. A card is kept when its stored span comes within
				// 0.05 of the pointer angle; missing properties default to 0.1.
				if ( a1 > a0 + 0.05 || a2 < a0 - 0.05 )
					continue;

				fan.add( card );
			}
	
			// Build an array of angle ranges
	
			double[]	a = new double[ 2 * fan.size( ) ];

			for ( int i = 0; i < fan.size( ); ++i )
			{
				// Grab the end points for this card
				
				Card	card = (Card)fan.get( i );
				double	a1 = LayoutUtil.getNumber( card, "#RROP_START#", 0.1 );
				double	a2 = a1 + LayoutUtil.getNumber( card, "#RROP_EXTENT#", 0.1 );

				a[ 2 * i     ] = a1;
				a[ 2 * i + 1 ] = a2;
			}
	
			// Redistribute this fan
	
			a = LayoutUtil.warpValues( a, a0 + 0.05, a0 - 0.05, 10.0, 1.0 );
	
			// Now write back the values
	
			for ( int i = 0; i < fan.size( ); ++i )
			{
				// Grab the end points for this card
				
				final double	a1 = wrapFraction( a[ 2 * i     ], a0 ),
								a2 = wrapFraction( a[ 2 * i + 1 ], a0 ),
								ax = ( a2 - a1 < 0.0 ) ? a2 - a1 + 1.0 : a2 - a1;
				// The extent is taken modulo one turn; for example, a1 = 0.95 and a2 = 0.05 gives
				// 0.1.
				final double	angle = ( ax > 1.0 ) ? ax - 1.0 : ax;
	
				final Card	card = (Card)fan.get( i );
	
				card.setX( a1 );	
				card.setWidth( angle );
	
				state.applyItem( controller, card );
			}
	
			controller.refreshView( );
			LensUtil.repaintLens( controller );
		}
		else
		{
			// A move without Shift ends warping and reloads the lens.
			if ( -1 != anchorIndex )
			{
				anchorIndex = -1;
				applyRanges( draggedItems );
				controller.refreshView( );
				LensUtil.reloadLens( controller );
			}
		}
		
		super.onMoved( ev );
	}


	/**
	 * Wraps an angle fraction by one turn, depending on which half of the circle
	 * the reference angle <tt>r</tt> lies in.
	 */
	
	private static final double wrapFraction( final double a, final double r )
	{
		// Below half a turn, negatives move up by one; otherwise values at or past one move down.
		// For example, r 0.2 with a -0.03 gives 0.97, and r 0.8 with a 1.02 gives 0.02.
		return ( r < 0.5 ) ? ( ( a < 0.0 ) 
			? a + 1.0
			: a )
			: ( ( a < 1.0 )
			? a
			: a - 1.0 );
	}

	private void applyRanges( Object		cards )
	{
		Controller	controller = (Controller)view;
		FanLensState	state = (FanLensState)controller.state;
		List			items = (List)cards;
		
		for ( int i = 0; i < items.size( ); ++i )
		{
			Card	card = (Card)items.get( i );
			
			// Restore the stored start and extent
			
			card.setX( LayoutUtil.getNumber( items.get( i ), "#RROP_START#", 0.0 ) );
			// Missing properties default to 0.0 here, while onMoved reads 0.1.
			card.setWidth( LayoutUtil.getNumber( items.get( i ), "#RROP_EXTENT#", 0.0 ) );
			
			state.applyItem( controller, card );
		}
	}

	// data layout

	// Items of the ring being warped, and its level (-1 when none)
	
	public List		draggedItems = null;
	public int		anchorIndex = 0;
};
