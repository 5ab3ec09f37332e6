/*
 * Keeps an ordered list of Overlay objects and paints the visible ones in list order, so later
 * items draw over earlier ones. When a comparator is set, adding an item re-sorts the list, which
 * then decides that paint order.
 */
package com.ibm.research.fanlensbrowser;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class DrawableList extends EnabledComponent implements Highlightable {
  public ArrayList items = null;

  public Comparator comparator = null;

  public DrawableList() {
    this.items = new ArrayList(0);
  }

  public final synchronized void paint(Graphics2D g, InteractiveCanvas canvas) {
    int count = items.size();
    Overlay overlay = null;
    for (int i = 0; i < count; i++) {
      overlay = (Overlay)items.get(i);
      if (overlay.isVisible())
        overlay.paint(g, canvas);
    }
  }

  public final synchronized void addItem(Overlay overlay) {
    // Items already present by equals are ignored, so the sort runs only after a real insertion.
    if (!this.items.contains(overlay)) {
      this.items.add(overlay);
      if (comparator != null)
        Collections.sort(this.items, comparator);
    }
  }

  public final synchronized void removeItem(Overlay overlay) {
    this.items.remove(overlay);
  }
}
