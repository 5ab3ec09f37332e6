/*
 * Static helpers for Dataset trees of BoxNode nodes: reading a property as a number, copying and
 * deleting subtrees, depth queries, bottom-up averaging and substring search, plus rotated text
 * and angle math. The tree walks are recursive and depth-first, and some of them do not descend
 * into nodes the source reports as visited.
 */
package com.ibm.research.fanlensbrowser;

import java.awt.Graphics2D;
import java.util.List;

public final class NodeTreeUtil {
  public static double getNumber(Object node, String path, double defaultValue) {
    BoxNode box = (BoxNode)node;
    double result = 0.0;
    // Any failure, including a missing property, gives defaultValue: "3.5" yields 3.5, while "abc"
    // yields the default.
    try {
      result = Double.parseDouble(box.get(path).toString());
    }
    catch(Exception ex) {
      result = defaultValue;
    }

    return result;
  }

  public static Object cloneTree(Object tree) throws ModelException {
    Dataset dataset = new Dataset();
    dataset.nodeClass = ValueHolder.class;
    BoxNode root = (BoxNode)((Dataset)tree).getRoot();
    // The copy reuses the source's node objects, root included; only the parent-child links are
    // rebuilt.
    dataset.setRoot(root);
    copyChildren(tree, dataset, root, root);
    return dataset;
  }

  private static void copyChildren(Object tree, Object newTree, Object parent, Object clone) throws ModelException {
    Dataset from = (Dataset)tree;
    Dataset to = (Dataset)newTree;
    Object[] children = from.getChildren(parent, null);
    if (children != null) {
      for (int i = 0; i < children.length; i++) {
        to.addChild(clone, children[i]);
        // A visited child is linked under its parent, but its own children are not copied again.
        if (from.isVisited(children[i]))
          continue;

        copyChildren(tree, newTree, children[i], children[i]);
      }
    }
  }

  /**
   * Removes every descendant of parent but keeps parent itself; a null parent does nothing.
   */
  public static void deleteChildren(Object tree, Object parent) throws ModelException {
    Dataset dataset = (Dataset)tree;
    if (parent == null) return;
    Object[] children = dataset.getChildren(parent, null);
    if (children != null) {
      for (int i = 0; i < children.length; i++)
        deleteSubtree(dataset, children[i]);
    }
  }

  public static void deleteSubtree(Object tree, Object subtree) throws ModelException {
    Dataset dataset = (Dataset)tree;
    if (subtree == null) return;
    // Post-order, so children go before their parent.
    Object[] children = dataset.getChildren(subtree, null);
    if (children != null) {
      for (int i = 0; i < children.length; i++)
        deleteSubtree(dataset, children[i]);
    }

    dataset.remove(subtree);
  }

  public static void drawRotatedString(Graphics2D g, int x, int y, double theta, String s) {
    // Draws the string rotated by theta radians around (x, y)
    g.translate(x, y);
    g.rotate(theta);
    g.drawString(s, 0, 0);
    // Undoing the rotation and then the translation, in reverse order, gives the caller back its
    // transform.
    g.rotate(-theta);
    g.translate(-x, -y);
  }

  /**
   * Gives the direction from (x,y) to (a,b) as a fraction of a turn, with y growing downward. 0
   * points along +x, 0.25 straight up, 0.5 along -x and 0.75 straight down, so (0,0) to (1,1)
   * gives 0.875. Two identical points give -0.25.
   */
  public static double angleOf(double x, double y, double a, double b) {
    double deltaY = b - y;
    double deltaX = a - x;

    // Angle as a fraction of a full turn
    double atan = (deltaX == 0.0 ? (deltaY < 0.0 ? -Math.PI/2.0 : Math.PI/2.0) : Math.atan(deltaY / deltaX))/Math.PI/2.0;
    double theta = -atan;
    if (deltaX < 0.0) theta += 0.5;
    else if (deltaY > 0.0) theta += 1.0;

    return theta;
  }

  public static int depthOf(Object tree, Object node) {
    Dataset t = (Dataset)tree;
    Object parent = node;
    int depth = 0;

    // The node must be the root or have it as an ancestor; the root is depth 0.
    while (!t.getRoot().equals(parent)) {
      parent = t.getParent(parent);
      ++depth;
    }

    return depth;
  }

  public static void collectAtDepth(Object tree, Object parent, int requestedDepth, int currentDepth, Object collection) {
    Dataset dataset = (Dataset)tree;
    BoxNode box = (BoxNode)parent;
    List results = (List)collection;
    if (requestedDepth == currentDepth) {
      results.add(box);
      return;
    }
    else if (requestedDepth > currentDepth) {
      Object[] children = dataset.getChildren(box, null);
      if (children != null) {
        for (int i = 0; i < children.length; i++)
          collectAtDepth(dataset, children[i], requestedDepth, currentDepth+1, results);
      }
    }
  }

  /**
   * Leaves are left alone. Each inner node's valueKey is set to the mean of its children, with
   * missing values counting as 1.0, so children 2 and missing give 1.5. Visited children add their
   * current value without being recomputed.
   */
  public static void averageInto(Object tree, Object node, String valueKey) {
    Dataset dataset = (Dataset)tree;
    BoxNode n = (BoxNode)node;
    double sum = 0.0;
    Object[] c = dataset.getChildren(n, null);
    if (c == null || c.length == 0) return;
    if (c != null) {
      for (int i = 0; i < c.length; i++) {
        BoxNode cn = (BoxNode)c[i];
        if (!dataset.isVisited(cn))
          averageInto(dataset, cn, valueKey);

        double v = getNumber(cn, valueKey, 1.0);
        sum += v;
      }
    }

    sum /= c.length;
    n.put(valueKey, Double.valueOf(sum));
  }

  /**
   * Maps each value into -1..1 around the midpoint of min and max, warps it, and maps it back;
   * values at or beyond either bound pass through unchanged. With min 0 and max 10, 5 stays 5.
   */
  public static double[] warpValues(double[] values, double maxValue, double minValue, double alpha, double beta) {
    int count = values.length;
    double middleValue = (maxValue + minValue)/2.0;
    double range = maxValue - minValue;
    double[] result = new double[values.length];
    for (int i = 0; i < count; i++) {
      //// Convert to 1-centered value (-1.0:1.0)
      double mv = (values[i] - middleValue)/(range/2.0);
      // Warp between -1:1
      double v = 0.0;
      if (mv < 1.0 && mv > -1.0)
        v = warp(mv, alpha, beta);
      else
        v = mv;
      result[i] = v;

      //// Convert to custom range
      result[i] = (result[i]*range)/2.0 + middleValue;
    }

    return result;
  }

  /**
   * Keeps -1, 0 and 1 fixed and is symmetric about 0; with A = B = 1, 0.5 becomes about 0.667.
   */
  private static double warp(double v, double A, double B) {
    if (v <= 0.0)
      return (B + A)*v/(B - A*v);
    else
      return (B + A)*v/(B + A*v);
  }

  public static void collectMatching(Object tree, Object parent, Object resultsCollection, Object value) {
    Dataset dataset = (Dataset)tree;
    BoxNode box = (BoxNode)parent;
    List results = (List)resultsCollection;
    // Property values are lowercased but the query is used as given; a node is added at most once,
    // before its descendants.
    String v = value.toString();
    Object[] propValues = box.values();
    for (int i = 0; i < propValues.length; i++) {
      String prop = propValues[i].toString();
      String pl = prop.toLowerCase();
      if (pl.contains(v)) {
        results.add(box);
        break;
      }
    }

    Object[] children = dataset.getChildren(box, null);
    if (children == null) return;

    for (int i = 0; i < children.length; i++)
      collectMatching(dataset, (BoxNode)children[i], results, v);
  }
}
