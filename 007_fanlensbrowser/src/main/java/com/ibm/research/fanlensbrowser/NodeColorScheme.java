/*
 * Builds a key-to-color table for a RadialLayout's tree and tags each node with a key into it, so
 * getColor can turn a node into a fill color. updateColors fills colorByKey for the chosen mode,
 * then propagateColors walks the tree depth-first writing "#PROP_COLOR#" on every node. In palette
 * mode the keys are sibling positions. In property mode they are the nodes' numeric property
 * values, taken after subtree averages are computed.
 */
package com.ibm.research.fanlensbrowser;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.util.HashMap;
import java.util.Map;

public final class NodeColorScheme extends DefaultTheme {
  public static final Color[] PALETTE = {
    new Color(233, 206, 223),
    new Color(251, 201, 200),
    new Color(181, 238, 255),
    new Color(202, 232, 168),
    new Color(185, 182, 203),
    new Color(192, 205, 222),
    new Color(255, 229, 82),
  };

  public static final Color DEFAULT_BORDER = Color.darkGray;
  public static final Color HIGHLIGHT_COLOR = Color.yellow;
  public static final Stroke THIN_STROKE = new BasicStroke(1.0f);
  public static final Stroke THICK_STROKE = new BasicStroke(3.0f);

  /**
   * Keys are Integer in palette mode and Double in property mode, and a node's stored key must
   * have the same boxed type to match, since Integer 1 and Double 1.0 are different map keys.
   */
  public Map colorByKey = new HashMap(0);

  public final void updateColors(Object container, int mode/*0=palette by child index, 1=color by property*/) {
    RadialLayout layout = (RadialLayout)container;
    Dataset tree = layout.tree;
    colorByKey.clear();
    switch (mode) {
      case 0: {
        for (int i = 0; i < PALETTE.length; i++)
          colorByKey.put(Integer.valueOf(i), PALETTE[i]);
      } break;

      case 1: {
        // Replaces each inner node's color property with the mean of its children first, so
        // parents carry values on the same scale before min and max are taken.
        NodeTreeUtil.averageInto(tree, tree.getRoot(), layout.colorProperty);
        Object[] children = tree.getChildren(null, null);
        // Starting at opposite extremes lets the first child set both bounds.
        double maxValue = -Double.MAX_VALUE;
        double minValue = Double.MAX_VALUE;
        for (int i = 0; i < children.length; i++) {
          BoxNode child = (BoxNode)children[i];
          double v = NodeTreeUtil.getNumber(child, layout.colorProperty, 1.0);
          maxValue = Math.max(v, maxValue);
          minValue = Math.min(v, minValue);
        }

        for (int i = 0; i < children.length; i++) {
          BoxNode child = (BoxNode)children[i];
          double v = NodeTreeUtil.getNumber(child, layout.colorProperty, 1.0);
          // Children with equal values share one entry, so each color is computed once.
          if (!colorByKey.containsKey(Double.valueOf(v))) {
            // The minimum maps to 1.0 and the maximum to 0.25; with min 2 and max 6, v = 4 gives
            // 0.625. Equal values all map to 1.0.
            Color color = ColorGradientFrame.interpolate(0.8F, 0.1F, 1.0F - 0.75F*(float)(maxValue == minValue ? 0.0 : (v - minValue)/(maxValue - minValue)));
            colorByKey.put(Double.valueOf(v), color);
          }
        }
      } break;
    }

    propagateColors(tree, tree.getRoot(), layout, mode);
  }

  private void propagateColors(Object tree, Object parent, Object container, int mode) {
    Dataset t = (Dataset)tree;
    BoxNode parentNode = (BoxNode)parent;
    RadialLayout layout = (RadialLayout)container;
    Object[] children = t.getChildren(parentNode, null);
    if (children == null) return;

    switch (mode) {
      case 0: {
        // The root gets the last palette entry; every other node gets its sibling index modulo
        // seven, e.g. a ninth child (index 8) gets entry 1.
        if (parent.equals(t.getRoot()))
          ((BoxNode)t.getRoot()).put("#PROP_COLOR#", Integer.valueOf(PALETTE.length - 1));

        for (int i = 0; i < children.length; i++) {
          ((BoxNode)children[i]).put("#PROP_COLOR#", Integer.valueOf(i % PALETTE.length));
          propagateColors(t, children[i], container, mode);
        }
      } break;

      case 1: {
        // The root is keyed by its own averaged value, the same way its children are keyed.
        if (parent.equals(t.getRoot())) {
          double parentProp = NodeTreeUtil.getNumber(parentNode, layout.colorProperty, 1.0);
          ((BoxNode)t.getRoot()).put("#PROP_COLOR#", Double.valueOf(parentProp));
        }

        for (int i = 0; i < children.length; i++) {
          double cp = NodeTreeUtil.getNumber(children[i], layout.colorProperty, 1.0);
          ((BoxNode)children[i]).put("#PROP_COLOR#", Double.valueOf(cp));
          propagateColors(t, children[i], container, mode);
        }
      } break;
    }
  }

  @Override
  public final Color getColor(Object part, boolean highlighted) {
    BoxNode child = (BoxNode)part;
    // Looks up the color for the node's stored key; highlighted nodes get a brighter version of
    // it.
    Color color = (Color)colorByKey.get(child.get("#PROP_COLOR#"));
    if (highlighted)
      return color.brighter();

    return color;
  }

  public static Stroke strokeFor(boolean isHighlighted) {
    if (isHighlighted)
      return THICK_STROKE;

    return THIN_STROKE;
  }

  public static Color borderColorFor(boolean isHighlighted) {
    if (isHighlighted)
      return HIGHLIGHT_COLOR;

    return DEFAULT_BORDER;
  }
}
