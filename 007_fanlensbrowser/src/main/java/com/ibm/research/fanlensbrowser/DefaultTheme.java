/*
 * Default theme: fills the inherited colorMap with black normal and highlight text colors and a
 * 10-point plain Verdana font, and supplies a one-pixel BasicStroke.
 */
package com.ibm.research.fanlensbrowser;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Stroke;

public class DefaultTheme extends ThemeStyles implements RenderableItem
{
  public Stroke stroke = new BasicStroke(1.0f);

  public DefaultTheme()
  {
    this.colorMap.put("#THEME_TEXT_COLOR#",Color.black);
    this.colorMap.put("#THEME_TEXT_COLOR_HIGHLIGHT#",Color.black);
    // One Font instance backs both font keys, so highlighted text uses the same face and size.
    Font font = new Font("Verdana",Font.PLAIN,10);
    this.colorMap.put("#THEME_TEXT_FONT#",font);
    this.colorMap.put("#THEME_TEXT_FONT_HIGHLIGHT#",font);
  }

  public final Stroke getStroke()
  {
    return this.stroke;
  }
}
