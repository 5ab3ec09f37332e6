/*
 * Observable, sortable box holding four public doubles. RadialLayout treats x and width as
 * fractions of a full turn for arc start and extent, and writes y and height as a radial band. The
 * setters store values as given, with no checks and no change notification.
 */
package com.ibm.research.fanlensbrowser;

public final class BoxNode extends ObservableBase implements SortableItem
{
  public double x;
  public double y;
  public double width;
  public double height;

  public final void setBounds(double x,double y,double width,double height)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public final void setHeight(double value)
  {
    this.height = value;
  }

  public final void setWidth(double value)
  {
    this.width = value;
  }

  public final double getHeight()
  {
    return this.height;
  }

  public final double getWidth()
  {
    return this.width;
  }

  public final double getX()
  {
    return this.x;
  }

  public final double getY()
  {
    return this.y;
  }

  public final void setX(double value)
  {
    this.x = value;
  }

  public final void setY(double value)
  {
    this.y = value;
  }
}
