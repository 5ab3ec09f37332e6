/*
 * Paints a vertical color-gradient bar with numeric tick labels and a centered title. The bar
 * fills the left half of the space between 50-pixel side margins and runs from 25 pixels above the
 * bottom up to 50 pixels from the top. Labels run from max at the bottom to min at the top.
 */
package com.ibm.research.fanlensbrowser;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JPanel;

public final class GradientScalePanel extends JPanel
{
	public GradientScalePanel( final String title, final double max, final double min )
	{
		super( );
		
		// Update data
		
		setRange( max, min );
		this.title = title;
	}
	
	@Override
	public final void paint( final Graphics g )
	{
		super.paint( g );

		// Get layout

		final int	width = getSize( ).width,
					height = getSize( ).height;
		
		// Get the drawing area

		final int	sw = ( width - 50 - 50 ) / 2;
		final int	sh = Math.max( 0, height - 50 - 25 );

		// Draw the swatch
		
		double 	fHi = height - 25;

		// Strip iSeg spans from the previous top edge up to height - 25 - f*sh, so 999 strips
		// stack without gaps; the gradient argument falls from about 1.0 at the bottom to 0.25 at
		// the top.
		for ( int iSeg = 1; iSeg < 1000; ++iSeg )
		{
			final double	f = iSeg / 999.0;
			
			g.setColor( ColorGradientFrame.gradientColor( 0.8f, 0.1f, 1.0f - 0.75f * (float)f ) );

			// Get drawing rectangle

			double yp = fHi;
			fHi = height - 25 - f * sh;

			g.fillRect( 50, (int)( fHi + 0.5 ), sw, (int)( yp - fHi + 0.5 ) );
		}

		// Label the swatch
		
		final int	iTicks = computeTickCount( sh );
	
		g.setColor( Color.black );
		 
		int		tx = 50 + sw + 5;
		int		fs = g.getFont( ).getSize( );
		
		for ( int iTick = 0; iTick < iTicks; ++iTick )
		{
			double	f = iTicks > 1 ? iTick / ( iTicks - 1.0 ) : 0.0;
			int ty = (int)( height - 25 - f * sh + 0.5 ) + fs / 2;

			// Tick 0 at the bottom is labeled max; with max 10, min 0 and 10 ticks, the labels
			// step down by 10/9 each.
			g.drawString( String.valueOf( max - ( max - min ) * f ), tx, ty );
		}

		// Draw title

		Font	oldFont = g.getFont( );
		
		g.setFont( titleFont );
		
		fs = g.getFont( ).getSize( );
		
		int		xs = ( width - g.getFontMetrics( ).stringWidth( title ) ) / 2;
		int		ys = 25;
		
		g.drawString( title, xs, ys + fs / 2 );
		
		// The previous font is restored so later painting is not drawn in the title font.
		g.setFont( oldFont );		
	}

	public final void setRange( final double max, final double min )
	{
		this.max = max;
		this.min = min;
	}

	private static final int computeTickCount( final int h )
	{
		// Size of a tick, in pixels

		final double	ts = 36.1;
		return( (int)( h / ts ) + 1 );		
	}
	
	private double		max;
	private double		min;
	
	// data layout
	public String		title = null;
	private Font		titleFont = new Font( "Times New Roman", Font.BOLD, 24 );
}
