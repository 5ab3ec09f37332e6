/*
 * Supplies default theme colors and fonts, kept in two public maps under fixed string keys that
 * the constructor fills. The getters look up the outline color, fill color and label font for the
 * normal or highlighted state. Entries may be replaced through the maps, but a value of the wrong
 * type makes the getter's cast throw ClassCastException.
 */
package com.ibm.research.fanlensbrowser;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

/**
 * Theme styles
 */
public class ThemeStyles implements Theme
{							
	public ThemeStyles( )
	{
		colorMap = new HashMap( 0 );
		fontMap = new HashMap( 0 );

		{
			colorMap.put( "#THEME_OUTLINE_COLOR#", LIGHT_GRAY );
			colorMap.put( "#THEME_OUTLINE_COLOR_HIGHLIGHT#", DARK_GRAY );
			colorMap.put( "#THEME_FILL_COLOR#", WHITE );
			colorMap.put( "#THEME_FILL_COLOR_HIGHLIGHT#", FILL_HIGHLIGHT );
			
			colorMap.put( "#THEME_LABEL_TEXT_COLOR#", Color.darkGray );
			colorMap.put( "#THEME_LABEL_TEXT_COLOR_HIGHLIGHT#", Color.blue );
			
			Font	labelFont = new Font( "Verdana", Font.PLAIN, 9 );
			
			fontMap.put( "#THEME_LABEL_FONT#", labelFont );
			// The same Font object serves both states, so highlighting changes only colors.
			fontMap.put( "#THEME_LABEL_FONT_HIGHLIGHT#", labelFont );
		}
	}						
	

	/**
	 * @param highlighted
	 * @return the outline color.
	 */
	public final Color getColor( final boolean highlighted )
	{
		return ( highlighted )
			? (Color)colorMap.get( "#THEME_OUTLINE_COLOR_HIGHLIGHT#" )
			: (Color)(colorMap.get( "#THEME_OUTLINE_COLOR#" ));
	}	
	
	/**
	 * @param caller
	 * @param highlighted
	 * @return the fill color.
	 */
	public Color getColor( final Object caller, final boolean highlighted )
	{
		// caller is ignored; only the highlight flag picks the fill color.
		return ( highlighted )
			? (Color)colorMap.get( "#THEME_FILL_COLOR_HIGHLIGHT#" )
			: (Color)colorMap.get( "#THEME_FILL_COLOR#" );
	}

	/**
	 * @param highlighted
	 * @return the label font.
	 */
	public final Font getFont( final boolean highlighted )
	{
		return ( highlighted )			
			? (Font)	fontMap.get( "#THEME_LABEL_FONT_HIGHLIGHT#" )
			: (Font)	fontMap.get( "#THEME_LABEL_FONT#" );
	}


	// data layout

	public Map	fontMap = null;	
	public Map	colorMap = null;
}
