/*
 * Draws a translucent box of text lines near a point for the current target, but only when that
 * target is a BoxNode. paint calls computeBounds, which measures the lines in 16-point Arial
 * through the graphics of the view's root; it then fills and outlines the box, draws each line one
 * font size below the last, and restores the previous font. location is null until setLocation
 * runs and computeBounds dereferences it, so setLocation must precede painting a BoxNode target.
 */
package com.ibm.research.fanlensbrowser;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public final class Tooltip extends EnabledComponent
{
  public Item target = null;
  private Point location = null;
  public Shape bounds = null;
  public ArrayList lines = null;
  private Drawable view = null;
  private Font font = new Font("Arial",Font.PLAIN,16);
  /**
   * Alpha 225 of 255 makes the fill and border slightly translucent.
   */
  private Color background = new Color(166,247,251,225);
  private Color border = new Color(60,169,146,225);
  private Color textColor = Color.black;

  public Tooltip(Drawable view)
  {
    this.bounds = new Rectangle2D.Double();
    this.view = view;
    this.lines = new ArrayList(0);
    this.lines.add("tooltip ...");
  }

  /**
   * Copies the coordinates into a Point held here, created on first use, so later changes to the
   * caller's point do not move the tooltip.
   */
  public final void setLocation(Point p)
  {
    if (this.location == null)
      this.location = new Point();
    this.location.setLocation(p);
  }

  /**
   * Returns null when the target is not a BoxNode. Example: location (100, 50), two lines and a
   * widest line of 80 pixels give frame (96, 46, 84, 36); the same bounds object is updated and
   * returned each time.
   */
  public final Shape computeBounds()
  {
    if (!(this.target instanceof BoxNode))
    {
      return null;
    }

    Graphics2D graphics = (Graphics2D)this.view.getRoot().getGraphics();
    graphics.setFont(this.font);
    FontMetrics metrics = graphics.getFontMetrics();
    double width = 0;
    double spacing = graphics.getFont().getSize();
    double height = spacing * this.lines.size();

    for (int i = 0; i < this.lines.size(); i++)
    {
      String s = this.lines.get(i).toString();
      width = Math.max(width,metrics.stringWidth(s));
    }

    ((Rectangle2D.Double)this.bounds).setFrame(this.location.x - 4,
                                               this.location.y - 4,
                                               width + 4,height + 4);
    return this.bounds;
  }

  public final void paint(Graphics2D graphics,InteractiveCanvas canvas)
  {
    if (!(this.target instanceof BoxNode))
    {
      return;
    }

    computeBounds();
    Font oldFont = graphics.getFont();
    graphics.setFont(this.font);
    double spacing = this.font.getSize();
    Rectangle2D.Double rect = (Rectangle2D.Double)this.bounds;
    graphics.setColor(this.background);
    graphics.fillRect((int)rect.x,(int)rect.y,(int)rect.width,(int)rect.height);
    graphics.setColor(this.border);
    // Subtracting 1 keeps the outline inside the filled area, since drawRect covers one pixel more
    // than its width and height.
    graphics.drawRect((int)rect.x,(int)rect.y,(int)rect.width - 1,(int)rect.height - 1);
    int x = (int)rect.x;
    graphics.setColor(this.textColor);

    for (int i = 0; i < this.lines.size(); i++)
    {
      String s = this.lines.get(i).toString();
      // Baselines fall at rect.y plus one font size per line, so the example frame from
      // computeBounds puts them at 62 and 78.
      graphics.drawString(s,x,(int)(rect.y + spacing * (i + 1)));
    }

    graphics.setFont(oldFont);
  }
}
