/*
 * Lays out a tree as concentric rings: each node's x and width are a fraction of the full turn,
 * and its y and height are a radial band bounded by the cumulative radii in levels. setTree clones
 * the input once, and that stored clone supplies the full structure when setDepth and focusNode
 * add or delete edges on the displayed tree passed to them. Both then call refresh, which
 * recomputes treeDepth and levels; layoutNode, collectArcs and getBounds read levels, so one of
 * those calls must come first. The blend value moves between states: children of focus grow in
 * while descendants of anchor shrink toward their parent's edge.
 */
package com.ibm.research.fanlensbrowser;

import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RadialLayout
{
  /**
   * Ratio between consecutive ring thicknesses in computeLevels; a value of exactly 1 makes its
   * formula 0/0 and fills levels with NaN.
   */
  public double decay = 1.6181229773462784;
  /**
   * Cumulative outer radii, one per ring from 0 to treeDepth and ending at 1; empty until refresh
   * runs.
   */
  public List levels = new ArrayList(0);
  public int depth = 1;
  public int maxDepth = 1;
  public int treeDepth = 0;
  public Dataset tree = null;
  public String sizeProperty = "";
  public String colorProperty = "";
  public double blend = 1.0;
  public Object focus = null;
  public Object anchor = null;
  public GeneralPath arrow = new GeneralPath();
  /**
   * Per-key scale factors for arc angles; a missing key reads as 1.0.
   */
  public Map sizes = new HashMap(0);
  public List selection = new ArrayList(0);
  /**
   * Maps Integer depth to that depth's outer radial edge, filled by layoutNode and searched by
   * findLevel.
   */
  public Map outerEdges = new HashMap(0);

  public RadialLayout()
  {
    // Closed triangle pointing along +x, 10 units tall and 5 deep, with its base on the y axis.
    this.arrow.moveTo(0,-5);
    this.arrow.lineTo(0,5);
    this.arrow.lineTo(5,0);
    this.arrow.lineTo(0,-5);
  }

  /**
   * Only the first call has effect; later calls keep the stored clone. maxDepth comes from the
   * depth measured on the clone, but levels stay empty until refresh.
   */
  public final void setTree(Object root)
    throws ModelException
  {
    if (this.tree == null)
    {
      this.tree = (Dataset)NodeTreeUtil.cloneTree(root);
      this.measureDepth(this.tree,this.tree.getRoot(),0);
      this.maxDepth = this.treeDepth;
    }
  }

  public final void reset()
  {
    this.updateExtents();
    this.sizes.clear();
  }

  private void updateExtents()
  {
    if (this.tree == null)
    {
      return;
    }

    double total = this.totalExtent();
    this.computeExtent(this.tree,this.tree.getRoot(),total);
  }

  // Stores on each node its share of the total leaf weight and returns its own weight.
  private double computeExtent(Object root,Object node,double total)
  {
    Dataset tree = (Dataset)root;
    double extent = 0.0;

    // Example: leaves of size 2 and 3 under one parent with total 5 store 0.4 and 0.6, and the
    // parent stores 1.0 while returning 5. A zero total gives NaN or infinite shares rather than
    // an exception.
    if (tree.isLeaf(node))
    {
      extent = NodeTreeUtil.getNumber(node,this.sizeProperty,1.0);
    }
    else
    {
      Object[] children = tree.getChildren(node,null);

      if (children != null)
      {
        for (int i = 0; i < children.length; i++)
        {
          extent += this.computeExtent(tree,children[i],total);
        }
      }
    }

    ((BoxNode)node).put("#RROP_EXTENT#",Double.valueOf(extent / total));

    return extent;
  }

  /**
   * Sums getNumber only over leaf entries of getChildren(null, null); non-leaf entries add
   * nothing, and the sum is the divisor for every share computeExtent stores.
   */
  private double totalExtent()
  {
    Object[] nodes = this.tree.getChildren(null,null);
    double result = 0.0;

    for (int i = 0; i < nodes.length; i++)
    {
      BoxNode node = (BoxNode)nodes[i];

      if (this.tree.isLeaf(node))
      {
        result += NodeTreeUtil.getNumber(node,this.sizeProperty,1);
      }
    }

    return result;
  }

  /**
   * When empty, seeds the selection with the keys of the first leaf in getChildren(null, null) and
   * stops; with no leaf it stays empty and the search repeats next call. The field list itself is
   * returned, so changes by callers alter the layout's selection.
   */
  public final Object getSelection()
  {
    if (this.selection.size() == 0)
    {
      Object[] nodes = this.tree.getChildren(null,null);

      outermost: for (int i = 0; i < nodes.length; i++)
      {
        BoxNode node = (BoxNode)nodes[i];

        if (this.tree.isLeaf(node))
        {
          Object[] leaves = node.keys();
          Collections.addAll(this.selection,leaves);

          break outermost;
        }
      }
    }

    return this.selection;
  }

  /**
   * Depths outside 1..maxDepth are ignored silently. assignDepth runs before refresh so rings are
   * measured on the edited tree, and resetState runs last, so focus, anchor, sizes, selection and
   * both property names are dropped on every depth change.
   */
  public final void setDepth(Object root,int d)
    throws ModelException
  {
    if ((d < 1) || (d > this.maxDepth))
    {
      return;
    }

    Dataset tree = (Dataset)root;
    this.depth = d;
    this.assignDepth(tree,tree.getRoot(),0);
    this.refresh(root);
    this.resetState();
  }

  // Ring radii grow geometrically by the decay factor and add up to 1.
  private void computeLevels()
  {
    this.levels.clear();
    int d = this.treeDepth + 1;
    // k scales the geometric series so the thicknesses sum to 1. Example with decay about 1.618
    // and treeDepth 1: d is 2, k is about -0.618 / -1.618 = 0.382, so levels become about 0.382
    // and 1.0.
    double k = (1 - this.decay) / (1 - Math.pow(this.decay,d));
    double size = 0.0;

    for (int i = 0; i < d; i++)
    {
      double thickness = k * Math.pow(this.decay,i);
      size += thickness;
      this.levels.add(Double.valueOf(size));
    }
  }

  /**
   * Throws IndexOutOfBoundsException for an index past the last ring, including any index while
   * levels is empty.
   */
  private double getLevel(int index)
  {
    Object o = this.levels.get(index);
    return Double.parseDouble(o.toString());
  }

  /**
   * True when relative lies fewer than depth levels below base; focusNode uses it to refuse nodes
   * inside the shown rings.
   */
  private boolean isShallower(Object base,Object relative)
  {
    int distance = NodeTreeUtil.depthOf(base,relative);

    if (distance < this.depth)
    {
      return true;
    }

    return false;
  }

  /**
   * Reads children from the stored tree field but edits the passed tree. Example with depth 2:
   * root's children (level 0) and their children (level 1) get an edge if missing and are
   * descended, while the generation reached at level 2 has its subtrees deleted.
   */
  private void assignDepth(Object root,Object parent,int level)
    throws ModelException
  {
    Dataset tree = (Dataset)root;
    Object[] children = this.tree.getChildren(parent,null);

    if (children != null)
    {
      for (int i = 0; i < children.length; i++)
      {
        Object child = children[i];

        if (level < this.depth)
        {
          Object result = tree.getEdge(parent,child);

          if (result == null)
          {
            tree.addEdge(parent,child);
          }

          this.assignDepth(tree,child,level + 1);
        }
        else
        {
          NodeTreeUtil.deleteSubtree(tree,child);
        }
      }
    }
  }

  /**
   * Returns false for nodes absent from the passed tree or within the shown depth. A node that is
   * a leaf in the passed tree is expanded with its children from the stored tree and becomes
   * focus; a node with children there becomes anchor. Either way refresh recomputes the rings.
   */
  public final boolean focusNode(Object root,Object obj)
    throws ModelException
  {
    Dataset tree = (Dataset)root;

    if (!tree.contains(obj))
    {
      return false;
    }

    if (this.isShallower(tree,obj))
    {
      return false;
    }

    if (tree.isLeaf(obj))
    {
      Object[] children = this.tree.getChildren(obj,null);

      // A null child array means nothing to expand, so focus is left unchanged; an empty array
      // still sets focus and adds no edges.
      if (children == null)
      {
        return false;
      }

      this.focus = obj;

      for (int i = 0; i < children.length; i++)
      {
        tree.addEdge(obj,children[i]);
      }
    }
    else
    {
      this.anchor = obj;
    }

    this.refresh(tree);

    return true;
  }

  /**
   * Order matters: computeLevels sizes levels from the treeDepth that measureDepth has just
   * updated.
   */
  private void refresh(Object root)
  {
    Dataset tree = (Dataset)root;
    this.measureDepth(tree,tree.getRoot(),0);
    this.computeLevels();
  }

  /**
   * Raises treeDepth to the depth of each leaf reached and never lowers it, so a shallower tree
   * keeps the earlier maximum.
   */
  private void measureDepth(Object root,Object parent,int depth)
  {
    Dataset t = (Dataset)root;

    if (t.isLeaf(parent))
    {
      this.treeDepth = Math.max(depth,this.treeDepth);
    }

    Object[] children = t.getChildren(parent,null);

    if (children != null)
    {
      for (int i = 0; i < children.length; i++)
      {
        Object child = children[i];
        this.measureDepth(root,child,depth + 1);
      }
    }
  }

  /**
   * Square centered on the origin with half-side levels[depth]; example: levels 0.382 and 1.0 with
   * depth 1 give frame (-1, -1, 2, 2).
   */
  public final Object getBounds()
  {
    Rectangle2D bounds = new Rectangle2D.Double();
    double radius = this.getLevel(this.depth);
    bounds.setFrame(-radius,-radius,2 * radius,2 * radius);

    return bounds;
  }

  /**
   * Grows the passed rectangle in place by the pie arc of every non-leaf node at or beyond the
   * shown depth, recursing into all children.
   */
  public final void collectArcs(Object root,Object node,Object bounds)
  {
    Dataset tree = (Dataset)root;
    BoxNode box = (BoxNode)node;
    Rectangle2D b = (Rectangle2D)bounds;
    Arc2D arc = new Arc2D.Double();
    int depth = NodeTreeUtil.depthOf(root,node);

    if ((depth >= this.depth) && (!tree.isLeaf(node)))
    {
      // Base radius is the next ring out; the focus node eases from its own ring toward it as
      // blend rises, while the anchor and its descendants move from the next ring toward the
      // anchor's ring.
      double radius = this.getLevel(depth + 1);

      if (node.equals(this.focus))
      {
        radius = this.getLevel(depth + 1) * this.blend + this.getLevel(depth) * (1.0 - this.blend);
      }
      else if (node.equals(this.anchor) || this.isAnchorAncestor(tree,box))
      {
        radius = this.getLevel(NodeTreeUtil.depthOf(tree,this.anchor)) * this.blend + this.getLevel(depth + 1) * (1.0 - this.blend);
      }

      double x = box.getX();
      double w = box.getWidth();
      double size = this.getSize(box);
      // getSize widens the wedge about its center. Example: x 0.25, width 0.1 and size 2 give
      // start (0.25 - 0.05) * 360 = 72 degrees and extent 0.1 * 2 * 360 = 72 degrees, both
      // centered at 0.3 of a turn.
      double start = (x - (size - 1.0) * w / 2.0) * 360.0;
      double angle = w * size * 360.0;
      arc.setArcByCenter(0,0,radius,start,angle,Arc2D.PIE);
      Rectangle2D.union(b,arc.getBounds2D(),b);
    }

    Object[] children = tree.getChildren(node,null);

    if (children != null)
    {
      for (int i = 0; i < children.length; i++)
      {
        this.collectArcs(root,children[i],bounds);
      }
    }
  }

  /**
   * Writes ((width - bounds.x) / scale, (height - bounds.y) / scale) into dst; example: bounds x
   * -1, width 100 and scale 50 give x 2.02. A zero scale gives infinite or NaN coordinates.
   */
  public static void positionNode(Object src,Object dst,double scale,double width,double height)
  {
    Rectangle2D bounds = (Rectangle2D)src;
    Point2D point = (Point2D)dst;
    double x = (-bounds.getX() + width) / scale;
    double y = (-bounds.getY() + height) / scale;
    point.setLocation(x,y);
  }

  /**
   * Sets each node's radial y and height from its depth's ring, divided by size. Parents are laid
   * out before children. With blend 1, the root pass clears outerEdges so they are rebuilt.
   */
  public final void layoutNode(Object root,Object node,double size)
  {
    Dataset tree = (Dataset)root;
    BoxNode box = (BoxNode)node;

    if (node.equals(tree.getRoot()))
    {
      if (1.0 == this.blend)
      {
        this.outerEdges.clear();
      }
    }

    int depth = NodeTreeUtil.depthOf(tree,box);
    // Example with levels 0.382 and 1.0 and size 1: the root gets y 0 and height 0.382, a depth-1
    // node y 0.382 and height 0.618.
    double outerY = depth == 0 ? 0.0 : this.getLevel(depth - 1);
    box.setY(outerY / size);
    double outerHeight = this.getLevel(depth);
    double nodeHeight = outerHeight / size - box.getY();

    // Focus children grow with blend; anchor descendants restart at the parent's outer edge and
    // shrink as blend nears 1, which needs the parent's y and height from this same pass.
    if (this.isFocusChild(tree,box))
    {
      nodeHeight *= this.blend;
    }
    else if (this.isAnchorAncestor(tree,box))
    {
      BoxNode parent = (BoxNode)tree.getParent(box);
      double offset = parent.getY() + parent.getHeight();
      box.setY(offset);
      nodeHeight *= (1.0 - this.blend);
    }

    box.setHeight(nodeHeight);

    // Only the first node visited at each depth records its outer edge; the int depth is boxed to
    // an Integer key, matching the keys findLevel looks up.
    if ((1.0 == this.blend) && (!this.outerEdges.containsKey(depth)))
    {
      this.outerEdges.put(depth,box.getY() + box.getHeight());
    }

    Object[] children = tree.getChildren(box,null);

    if (children != null)
    {
      for (int i = 0; i < children.length; i++)
      {
        this.layoutNode(tree,children[i],size);
      }
    }
  }

  /**
   * Example: an 800 by 400 canvas and a square graph give canvasAspect 2 above graphAspect 1, so
   * scale is max(400, 400) = 400. A zero height on either side gives infinite or NaN aspects
   * rather than an exception.
   */
  public static double fitScale(int width,int height,Object obj)
  {
    Rectangle2D r = (Rectangle2D)obj;
    double scale = 0.0;
    double canvasAspect = (double)width / (double)height;
    double graphAspect = r.getWidth() / r.getHeight();

    if (canvasAspect > graphAspect)
    {
      scale = Math.max((double)height,(double)height * graphAspect);
    }
    else
    {
      scale = Math.max((double)width,(double)width / graphAspect);
    }

    return scale;
  }

  /**
   * True only for direct children of focus; false when no focus is set or the node has no parent.
   */
  private boolean isFocusChild(Object root,Object node)
  {
    if (this.focus == null)
    {
      return false;
    }

    Dataset t = (Dataset)root;
    Object parent = t.getParent(node);

    if (parent == null)
    {
      return false;
    }

    return(parent.equals(this.focus));
  }

  /**
   * True when some ancestor of node, starting at its parent and stopping before the root, equals
   * anchor; the node itself and the root are never compared, so an anchor at the root matches
   * nothing.
   */
  private boolean isAnchorAncestor(Object root,Object node)
  {
    if (this.anchor == null)
    {
      return false;
    }

    Dataset t = (Dataset)root;
    Object ancestor = t.getParent(node);

    while ((ancestor != null) && (ancestor != t.getRoot()))
    {
      if (ancestor.equals(this.anchor))
      {
        return true;
      }

      ancestor = t.getParent(ancestor);
    }

    return false;
  }

  /**
   * Asks the stored tree field rather than a displayed tree, so it reflects the full cloned
   * structure.
   */
  public final boolean hasChildren(Object node)
  {
    if (this.tree.isLeaf(node))
    {
      return false;
    }

    return true;
  }

  public final void clearFocus()
  {
    this.focus = null;
  }

  public final void clearAnchor()
  {
    this.anchor = null;
  }

  private void resetState()
  {
    this.sizeProperty = "";
    this.colorProperty = "";
    this.focus = null;
    this.anchor = null;
    this.sizes.clear();
    this.selection.clear();
  }

  /**
   * The value is boxed as a Double and later read back by getSize through its string form.
   */
  public final void setSize(Object key,double size)
  {
    if (this.sizes.containsKey(key))
    {
      this.sizes.remove(key);
    }

    this.sizes.put(key,size);
  }

  public final double getSize(Object key)
  {
    Object o = this.sizes.get(key);

    if (o == null)
    {
      return 1.0;
    }

    return Double.parseDouble(o.toString());
  }

  /**
   * Scans consecutive Integer keys from 0, treating each stored edge as the bottom of a band that
   * starts at the previous edge, and returns -1 at the first missing key or when no band holds
   * outerY. Example: edges 0.382 and 1.0 with outerY 0.5 skip band 0 and return 1.
   */
  public final int findLevel(double outerY)
  {
    double topY = 0;
    double bottomY = 0.0;

    for (int i = 0; i <= this.outerEdges.size(); i++)
    {
      Object o = this.outerEdges.get(i);

      if (o == null)
      {
        return -1;
      }

      bottomY = Double.parseDouble(o.toString());

      if ((outerY >= topY) && (outerY < bottomY))
      {
        return i;
      }

      topY = bottomY;
    }

    return -1;
  }

  /**
   * Returns a new list on each call, empty for a missing tree or a null or empty property;
   * otherwise NodeTreeUtil.collectMatching fills it from the root.
   */
  public final Object getPath(String property)
  {
    ArrayList results = new ArrayList(0);
    Dataset tree = this.tree;

    if ((tree == null) || (property == null) || property.equals(""))
    {
      return results;
    }

    NodeTreeUtil.collectMatching(tree,tree.getRoot(),results,property);

    return results;
  }

  public final void clearSizes()
  {
    this.sizes.clear();
  }
}
