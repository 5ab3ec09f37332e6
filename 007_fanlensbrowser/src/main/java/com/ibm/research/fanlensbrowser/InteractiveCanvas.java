/*
 * A drawable canvas region that paints layered content and turns Swing mouse and key events into
 * typed notifications for registered InputAdapter listeners. A mouse position passes through the
 * lens, then the inverse view transform, into a point that hitTester resolves to one of eight
 * resize handles or to null. The tracked hovered object decides whether listeners get object
 * callbacks or background callbacks. invalidate and setFrame add to the repaint area in
 * clipRegion, and each paint resets it. Input is handled only while isActive holds, and clear runs
 * the layout.
 */
package com.ibm.research.fanlensbrowser;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;

public class InteractiveCanvas extends ObservableMap implements Drawable {
	/**
	 * hovered is the object under the pointer, or null for background. lastClicked copies it on
	 * each click. pressed, when set, receives the release that ends a drag.
	 */
	public Object lastClicked, hovered, pressed;
	public boolean dragging = false;
	public boolean hasMoved = false;
	public Rectangle2D bounds = null;
	public Display display = null;
	public ExtendedItem boundsConstraint = null;
	public ArrayList listeners = null;
	public ArrayList overlays = null;
	public FanLensState layout = null;
	public DrawableList backgroundLayer = null;
	public Overlay foregroundOverlay = null;
	public DrawableList topLayer = null;
	public PointMapper hitTester = null;
	public Paint fillPaint = Color.black;
	public boolean enabled = true;
	public boolean interactive = false;
	/**
	 * -1 marks no known pointer position, and mouseReleased resets to it after a drag.
	 */
	public int mouseX = -1;
	public int mouseY = -1;
	public FisheyeLens lens = null;
	public int priority = 0;
	/**
	 * Eight resize handles run clockwise from the top-left corner, each tagged with its matching
	 * resize cursor.
	 */
	public BoxNode[] handles = null;
	public boolean handlesVisible = false;
	public NodeRenderer dragTool = null;
	public Theme handleStyle = null;
	/**
	 * A reused buffer that holds the latest pointer position after lens and view mapping.
	 */
	public Point2D pointInView = null;
	/**
	 * clipRegion gathers the area still to repaint, and boundsClip is scratch space for the canvas
	 * bounds during paint.
	 */
	public ClipShape clipRegion = null;
	public ClipShape boundsClip = null;
	
	public InteractiveCanvas() {
		bounds = new Rectangle2D.Double();
		handles = new BoxNode[8];
		for (int i = 0; i < 8; ++i) {
			handles[i] = new BoxNode();
		}
		handles[0].setProperty("cursor", Integer.valueOf(Cursor.NW_RESIZE_CURSOR));
		handles[1].setProperty("cursor", Integer.valueOf(Cursor.N_RESIZE_CURSOR));
		handles[2].setProperty("cursor", Integer.valueOf(Cursor.NE_RESIZE_CURSOR));
		handles[3].setProperty("cursor", Integer.valueOf(Cursor.E_RESIZE_CURSOR));
		handles[4].setProperty("cursor", Integer.valueOf(Cursor.SE_RESIZE_CURSOR));
		handles[5].setProperty("cursor", Integer.valueOf(Cursor.S_RESIZE_CURSOR));
		handles[6].setProperty("cursor", Integer.valueOf(Cursor.SW_RESIZE_CURSOR));
		handles[7].setProperty("cursor", Integer.valueOf(Cursor.W_RESIZE_CURSOR));

		this.dragTool = new DragHandler();
		this.dragTool.initialize(this);
		this.handleStyle = new DefaultTheme();
		// Hit testing finds only handles, and only while they are visible, with the first match in
		// index order winning. Otherwise every point maps to null and input goes to the background
		// callbacks.
		this.hitTester = new PointMapper() {
			public final Object map(double x, double y) {
				if (handlesVisible) {
					for (int i = 0; i < handles.length; ++i) {
						if (dragTool.contains(x, y, handles[i])) {
							return handles[i];
						}
					}
					return null;
				} else {
					return null;
				}
			}
		};		
		this.listeners = new ArrayList(0);
		this.pointInView = new Point2D.Double();
		this.clipRegion = new ClipShape();
		this.boundsClip = new ClipShape();
		this.backgroundLayer = new DrawableList();
		this.topLayer = new DrawableList();
		this.overlays = new ArrayList(0); 
	}
	
	public InteractiveCanvas(Display root) {
		this();
		this.display = root;
	}

	/**
	 * A null overlay is ignored rather than added to topLayer.
	 */
	public final void addChild(Overlay obj) {
		if (obj == null) {
			return;
		} else {
			this.topLayer.addItem(obj);
		}
	}
	
	public final void removeChild(Overlay c) {
		this.topLayer.removeItem(c);
	}

	public final void setLens(FisheyeLens f) {
		this.lens = f;
	}
	
	public final FisheyeLens getLens() {
		return this.lens;
	}	
	public final void setInteractive(boolean flag) {
		this.interactive = flag;
	}
	
	/**
	 * Example: bounds (0, 0, 200, 100) puts handle 1 at (100, 0), handle 3 at (200, 50) and handle
	 * 4 at (200, 100), each 8 by 8 and anchored at its top-left. The layout update runs between
	 * the pre and post layout hooks and is skipped when no layout is set.
	 */
	public final void clear() {
		double x = this.getX();
		double y = this.getY();
		double width = (double)this.getWidth();
		double height = (double)this.getHeight();
		double size = 8.0D;

		// Place the eight resize handles at the corners and edge midpoints.
		this.handles[0].setBounds(x, y, size, size);
		this.handles[1].setBounds(x + width / 2.0D, y, size, size);
		this.handles[2].setBounds(x + width, y, size, size);
		this.handles[3].setBounds(x + width, y + height / 2.0D, size, size);
		this.handles[4].setBounds(x + width, y + height, size, size);
		this.handles[5].setBounds(x + width / 2.0D, y + height, size, size);
		this.handles[6].setBounds(x, y + height, size, size);
		this.handles[7].setBounds(x, y + height / 2.0D, size, size);

		if (this.layout != null) {
			this.notifyPreLayout();
			this.layout.update(this);
			this.notifyPostLayout();
		}
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public final void setPaint(Paint paint) {
		this.fillPaint = paint;
	}

	public final FanLensState getLayout() {
		return this.layout;
	}
	
	/**
	 * setView runs before the listener joins the list, so the listener has its canvas before any
	 * dispatch. dispatch calls listeners in the order they were added.
	 */
	public final void addListener(InputAdapter listener) {
		listener.setView(this);
		this.listeners.add(listener);
	}

	public final Display getRoot() {
		return this.display;
	}
	
	public final void setRoot(Display root) {
		this.display = root;
	}

	/**
	 * Nothing is drawn without a display or when no area is pending. The pending area is widened
	 * by the canvas bounds and filled with fillPaint. Then the background layer, foreground
	 * overlay and top layer are painted in that order, with visible handles last.
	 */
	public final synchronized void paint(Graphics2D g) {
		if (this.display == null) {
			return;
		} else if (this.clipRegion.isEmptyRegion()) {
			return;
		} else {
			this.boundsClip.setTo(this.bounds);
			ViewTransform transform = this.display.viewTransform;
			// The fill is padded by this margin on each side. At view scale 2 the margin is 1.5,
			// so a clip at left 10 and width 100 fills from x 8 with width 103.
			double epsilon = 1.0D + 1.0D / transform.getScale();
			
			if (this.clipRegion.isReset()) {
				this.clipRegion.setTo(this.boundsClip);
			} else {
				this.clipRegion.include(this.boundsClip);
			}

			Shape oldClip = g.getClip();
			g.setClip(this.clipRegion);
			g.setPaint(this.fillPaint);
			g.fillRect((int)(this.clipRegion.left() - epsilon), (int)(this.clipRegion.top() - epsilon), (int)(this.clipRegion.width() + epsilon + epsilon), (int)(this.clipRegion.height() + epsilon + epsilon));
			this.notifyPreRender();

			if (this.backgroundLayer != null && this.backgroundLayer.isVisible()) {
				this.backgroundLayer.paint(g, this);
			}

			if (this.foregroundOverlay != null && this.foregroundOverlay.isVisible()) {
				this.foregroundOverlay.paint(g, this);
			}

			if (this.topLayer != null && this.topLayer.isVisible()) {
				this.topLayer.paint(g, this);
			}

			this.notifyPostRender();
			if (this.handlesVisible) {
				for (int i = 0; i < this.handles.length; ++i) {
					this.dragTool.render(g, this.handles[i], this.handleStyle, false);
				}
			}
			
			// After this reset, the next paint covers only the area invalidated since now.
			this.clipRegion.reset();
			g.setClip(oldClip);
		}
	}

	/**
	 * boundsConstraint may adjust bounds in place before its area is marked for repaint.
	 */
	public final synchronized void invalidate() {
		if (this.boundsConstraint != null) {
			this.boundsConstraint.constrain(this.bounds);
		}

		this.clipRegion.include(this.bounds);
	}
	
	/**
	 * The passed rectangle, not this canvas's bounds, is constrained and added to the pending
	 * area. A reset region is replaced rather than grown.
	 */
	public final synchronized void setFrame(Rectangle2D bounds) {
		if (this.boundsConstraint != null) {
			this.boundsConstraint.constrain(bounds);
		}

		if (this.clipRegion.isReset()) {
			this.clipRegion.setTo(bounds);
		} else {
			this.clipRegion.include(bounds);
		}
	}
	
	/**
	 * Outside the component, a hovered object gets an exit and code 12 follows. When inactive,
	 * hovered is only cleared if the point leaves bounds. When active, a change of hit object
	 * sends an exit to the old one and an enter to the new one, hiding and showing Item instances,
	 * and stops there. An unchanged hit sends a move or a background move.
	 */
	public void mouseMoved(MouseEvent evt) {
		if (!this.hasMoved) {
			this.hasMoved = true;
		}

		this.mouseX = evt.getX();
		this.mouseY = evt.getY();
		this.pointInView.setLocation((double)this.mouseX, (double)this.mouseY);
		
		ViewTransform transform = this.display == null ? null : this.display.viewTransform;
		AffineTransform xform = transform == null ? null : transform.getInverseTransform();
		// The lens warp is applied before the inverse view transform, and both write into
		// pointInView in place.
		if (this.lens != null) {
			this.lens.transform(this.pointInView, this.pointInView);
		}
		
		if (xform != null) {
			xform.transform(this.pointInView, this.pointInView);
		}

		if (isOutsideComponent(evt)) {
			if (this.hovered != null) {
				this.dispatch(1, this.hovered, evt);
			}

			this.dispatch(12, this.hovered, evt);
			this.hovered = null;
		} else {
			if (!isActive()) {
				if (this.isOutside(evt.getPoint())) {
					this.hovered = null;
				}

			} else {
				boolean flag = false;
				Object hoveredObj = null;
				hoveredObj = this.hitTester.map(this.pointInView.getX(), this.pointInView.getY());
				if (this.hovered != null && this.hovered != hoveredObj) {
					this.dispatch(1, this.hovered, evt);
					flag = true;

					if (this.hovered instanceof Item) {
						((Item)this.hovered).setVisible(false);
					}

					this.hovered = null;
				}

				if (hoveredObj != null && hoveredObj != this.hovered) {
					this.dispatch(0, hoveredObj, evt);
					flag = true;
					this.hovered = hoveredObj;
					if (this.hovered instanceof Item) {
						((Item)this.hovered).setVisible(true);
					}
				}

				if (flag) {
					return;
				}

				this.hovered = hoveredObj;
				if (this.hovered != null) {
					this.dispatch(6, this.hovered, evt);
				} else {
					this.dispatch(17, null, evt);
				}
			}
		}
	}
	
	public void mouseWheelMoved(MouseWheelEvent evt) {
		if (!isActive())return;
		if (this.hovered != null) {
			this.dispatch(7, this.hovered, evt);
		} else {
			this.dispatch(18, null, evt);
		}
	}

	public void mouseClicked(MouseEvent evt) {
		if (!isActive())return;
		
		// lastClicked is updated before dispatch, and becomes null for background clicks.
		this.lastClicked = this.hovered;
		if (this.hovered != null) {
			this.dispatch(4, this.hovered, evt);
		} else {
			this.dispatch(15, null, evt);
		}
	}

	public void mousePressed(MouseEvent evt) {
		if (!isActive())return;
		
		if (this.hovered != null) {
			this.dispatch(2, this.hovered, evt);
		} else {
			this.dispatch(13, null, evt);
		}
	}

	public void mouseDragged(MouseEvent evt) {
		// The pointer position is recorded even while input is ignored.
		this.mouseX = evt.getX();
		this.mouseY = evt.getY();
		if (!isActive())return;
		
		if (this.hovered != null) {
			this.dispatch(5, this.hovered, evt);
		} else {
			this.dispatch(16, null, evt);
		}
	}
	
	public void mouseReleased(MouseEvent evt) {
		if (!isActive())return;
		
		// After a drag, pressed or the background gets the release, the pointer position resets,
		// and hovered and pressed are cleared. The release dispatched below therefore goes to the
		// background.
		if (this.dragging) {
			this.dragging = false;
			this.mouseX = -1;
			this.mouseY = -1;
			if (this.pressed != null) {
				this.dispatch(3, this.pressed, evt);
			} else {
				this.dispatch(14, null, evt);
			}

			this.hovered = null;
			this.pressed = null;
		}

		if (this.hovered != null) {
			this.dispatch(3, this.hovered, evt);
		} else {
			this.dispatch(14, null, evt);
		}
	}

	public void mouseExited(MouseEvent evt) {
		if (this.hovered != null) {
			this.dispatch(1, this.hovered, evt);
			this.hovered = null;
		}

		this.dispatch(12, null, evt);
	}

	public void mouseEntered(MouseEvent evt) {
		this.dispatch(11, null, evt);
	}

	public void keyPressed(KeyEvent evt) {
		if (!isActive())return;
		
		if (this.hovered != null) {
			this.dispatch(8, this.hovered, evt);
		} else {
			this.dispatch(19, null, evt);
		}
	}

	public void keyReleased(KeyEvent evt) {
		if (!isActive())return;
		
		if (this.hovered != null) {
			this.dispatch(9, this.hovered, evt);
		} else {
			this.dispatch(20, null, evt);
		}
	}

	public void keyTyped(KeyEvent evt) {
		if (!isActive())return;
		
		if (this.hovered != null) {
			this.dispatch(10, this.hovered, evt);
		} else {
			this.dispatch(21, null, evt);
		}
	}

	public final int getX() {
		return (int)this.bounds.getX();
	}
	
	public final int getY() {
		return (int)this.bounds.getY();
	}
	
	public final int getWidth() {
		return (int)this.bounds.getWidth();
	}
	
	public final int getHeight() {
		return (int)this.bounds.getHeight();
	}

	public final void setBounds(int x, int y, int w, int h) {
		this.bounds.setFrame((double)x, (double)y, (double)w, (double)h);
	}
	
	public final int getPriority() {
		return this.priority;
	}

	/**
	 * Orders by ascending priority, and this canvas compares greater than null or a non-Drawable.
	 */
	public int compareTo(Object o) {
		if (o == null) {
			return 1;
		} else {
			Drawable v = null;
			if (!(o instanceof Drawable)) {
				return 1;
			} else {
				v = (Drawable)o;
				return this.priority - v.getPriority();
			}
		}
	}

	/**
	 * The event source must be a JComponent. A point exactly on the right or bottom edge still
	 * counts as inside.
	 */
	public boolean isOutsideComponent(MouseEvent evt) {
		int x = evt.getX();
		int y = evt.getY();
		JComponent comp = (JComponent)evt.getSource();
		return x < 0 || x > comp.getWidth() || y < 0 || y > comp.getHeight();
	}

	public final boolean isOutside(Point point) {
		return !this.bounds.contains(point);
	}
	
	/**
	 * Input is ignored without a display, while the display's scheduler reports isRunning, or
	 * while interactive is false.
	 */
	public final boolean isActive() {
		if (this.display == null) {
			return false;
		} else {

			// display.scheduler is read without a null check, so any display set here must have
			// one.
			AnimationScheduler scheduler = this.display.scheduler;
			if (scheduler.isRunning()) {
				return false;
			} else {
				return this.interactive;
			}
		}
	}
	
	/**
	 * Disabled listeners are skipped. Codes 0 to 3, 5 to 9, 13, 14 and 16 to 20 call the matching
	 * listener method. Other codes, such as 4, 10, 11, 12, 15 and 21 sent by the mouse and key
	 * handlers, reach no method. Each event is cast to the subtype its method expects, so the code
	 * must match the event kind.
	 */
	public final void dispatch(int type, Object obj, InputEvent evt) {
		if (this.listeners.isEmpty())return;
		
		Iterator n = this.listeners.iterator();

		while (true) {
			InputAdapter current;
			do {
				if (!n.hasNext()) {
					return;
				}

				current = (InputAdapter)n.next();
			} while (!current.isEnabled());


			switch(type) {
			case 0:
				current.onEnter(obj, (MouseEvent)evt);
				break;
			case 1:
				current.onExit(obj, (MouseEvent)evt);
				break;
			case 2:
				current.onPress(obj, (MouseEvent)evt);
				break;
			case 3:
				// Release callbacks receive only the event, not obj.
				current.onRelease((MouseEvent)evt);
				break;
			case 5:
				current.onDrag(obj, (MouseEvent)evt);
				break;
			case 6:
				current.onMove((MouseEvent)evt);
				break;
			case 7:
				current.onWheel((MouseWheelEvent)evt);
				break;
			case 8:
				current.onKeyPress((KeyEvent)evt);
				break;
			case 9:
				current.onKeyRelease((KeyEvent)evt);
				break;
			case 13:
				current.onBackgroundPress((MouseEvent)evt);
				break;
			case 14:
				current.onBackgroundRelease();
				break;
			case 16:
				current.onBackgroundDrag();
				break;
			case 17:
				current.onBackgroundMove((MouseEvent)evt);
				break;
			case 18:
				current.onBackgroundWheel((MouseWheelEvent)evt);
				break;
			case 19:
				current.onBackgroundKeyPress((KeyEvent)evt);
				break;
			case 20:
				current.onBackgroundKeyRelease((KeyEvent)evt);
				break;
			default:
				break;
			}
		}
	}
	
	// The following hooks only walk the overlay list; no overlay callback is invoked.
	public final void notifyPreRender() {
		int size = this.overlays.size();
		for (int i = 0; i < size; ++i) {
			this.overlays.get(i);
		}
	}
	
	public final void notifyPostRender() {
		int size = this.overlays.size();
		for (int i = 0; i < size; ++i) {
			this.overlays.get(i);
		}
	}
	
	public final void notifyPreLayout() {
		int size = this.overlays.size();
		for (int i = 0; i < size; ++i) {
			this.overlays.get(i);
		}
	}
	
	public final void notifyPostLayout() {
		int size = this.overlays.size();
		for (int i = 0; i < size; ++i) {
			this.overlays.get(i);
		}
	}
	

}
