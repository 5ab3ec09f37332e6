/*
 * Provides one shared Graphics2D from a 1x1 ARGB image, created once at class load.
 */
package com.ibm.research.fanlensbrowser;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public final class ScratchGraphics
{
	public static final	Graphics2D	scratchGraphics;

	static
	{
		scratchGraphics = (Graphics2D)new BufferedImage( 1, 1, BufferedImage.TYPE_INT_ARGB ).getGraphics( );
	}
}
