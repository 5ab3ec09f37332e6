/*
 * Base input listener that passes mouse move, press, wheel and key events to empty hook methods,
 * but only while tracking is true. Enter and exit do nothing. The enabled flag is only reported by
 * isEnabled and does not gate dispatch. The final dispatchers cannot be overridden, so subclasses
 * change behavior through the hooks or through the non-final onDrag, onPress, onEnter and onExit.
 */
package com.ibm.research.fanlensbrowser;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

public class InputAdapter implements FanLensListener
{
  public boolean enabled = true;
  /**
   * Starts false, so every event is ignored until a caller sets it.
   */
  public boolean tracking = false;
  public Drawable view;
  public int modifierMask = 3;
  public boolean consumed = false;
  public boolean dragged = false;

  public InputAdapter()
  {
  }

  /**
   * A drag while tracking sets dragged, and onRelease clears it.
   */
  public void onDrag(Object component,MouseEvent ev)
  {
    if (this.tracking)
    {
      this.markDragged();
    }
  }

  /**
   * Move goes to onMoved, press to onPressed, key press to onKeyType and key release to onKeyReleased.
   */
  public final void onMove(MouseEvent ev)
  {
    if (this.tracking)
    {
      this.onMoved(ev);
    }
  }

  public final void onWheel(MouseWheelEvent ev)
  {
    if (this.tracking)
    {
      this.onWheelScroll(ev);
    }
  }

  public void onPress(Object component,MouseEvent ev)
  {
    if (this.tracking)
    {
      this.onPressed(ev);
    }
  }

  public final void onRelease(MouseEvent ev)
  {
    if (this.tracking)
    {
      this.resetDragged();
    }
  }

  public void onEnter(Object component,MouseEvent ev)
  {
  }

  public void onExit(Object component,MouseEvent ev)
  {
  }

  public final void onKeyPress(KeyEvent ev)
  {
    if (this.tracking)
    {
      this.onKeyType(ev);
    }
  }

  public final void onKeyRelease(KeyEvent ev)
  {
    if (this.tracking)
    {
      this.onKeyReleased(ev);
    }
  }

  /**
   * Empty defaults for subclasses to override; each hook receives only the event, not the
   * component passed to onPress.
   */
  public void onPressed(MouseEvent ev)
  {
  }

  public void onMoved(MouseEvent ev)
  {
  }

  public void onWheelScroll(MouseWheelEvent ev)
  {
  }

  public void onKeyType(KeyEvent ev)
  {
  }

  public void onKeyReleased(KeyEvent ev)
  {
  }

  public final boolean isEnabled()
  {
    return this.enabled;
  }

  public final void resetDragged()
  {
    if (this.dragged)
    {
      this.dragged = false;
    }
  }

  public final void markDragged()
  {
    this.dragged = true;
  }

  /**
   * Stores the drawable in the public view field for subclasses; nothing in this class reads it.
   */
  public final void setView(Drawable drawable)
  {
    this.view = drawable;
  }
}
