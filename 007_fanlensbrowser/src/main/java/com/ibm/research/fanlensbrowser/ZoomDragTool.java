/*
 * Zooms by changing the root view transform: each wheel notch scales about the pointer, and a
 * right-button press, on the background or on a node, fixes an anchor for vertical drags. Every
 * step pre-concatenates a scale about a fixed pixel, rebuilds the inverse and repaints.
 */
package com.ibm.research.fanlensbrowser;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;

/**
 * Zooms the view: the mouse wheel about the pointer, or a drag with the right button (up zooms
 * in) about the point pressed.
 */
public class ZoomDragTool extends InputAdapter {
	private int pressX, pressY, lastY;
	private boolean zooming = false;

	public ZoomDragTool() {
		tracking = true;
	}

	@Override
	public void onWheelScroll(MouseWheelEvent ev) {
		onBackgroundWheel(ev);
	}

	@Override
	public void onBackgroundWheel(MouseWheelEvent ev) {
		// Rotation -1 gives a factor of 1.1 (zoom in); +2 gives 1.1^-2, about 0.83.
		zoom(ev.getX(), ev.getY(), Math.pow(1.1, -ev.getWheelRotation()));
	}

	@Override
	public void onPress(Object component, MouseEvent ev) {
		onBackgroundPress(ev);
		super.onPress(component, ev);
	}

	@Override
	public void onBackgroundPress(MouseEvent ev) {
		zooming = ev.getButton() == MouseEvent.BUTTON3;
		pressX = ev.getX();
		pressY = ev.getY();
		lastY = pressY;
	}

	@Override
	public void onDrag(Object component, MouseEvent ev) {
		super.onDrag(component, ev);
		dragTo(ev.getY());
	}

	@Override
	public void onBackgroundDrag() {
		dragTo(((InteractiveCanvas)view).mouseY);
	}

	private void dragTo(int y) {
		if (!zooming) return;
		// Steps multiply, so they add up to exp((pressY - y) * 0.01) over the whole drag: 50 px up
		// gives about 1.65.
		zoom(pressX, pressY, Math.exp((lastY - y) * 0.01));
		lastY = y;
	}

	/**
	 * Scales the view by factor about the pixel (x, y).
	 */
	public void zoom(double x, double y, double factor) {
		ViewTransform transform = view.getRoot().viewTransform;
		// Translate, scale, translate back keeps (x, y) in place: factor 2 about (100, 100) sends
		// (110, 100) to (120, 100).
		AffineTransform step = AffineTransform.getTranslateInstance(x, y);
		step.scale(factor, factor);
		step.translate(-x, -y);
		transform.forwardTransform.preConcatenate(step);
		try {
			transform.inverseTransform = transform.forwardTransform.createInverse();
		} catch (NoninvertibleTransformException e) {
			e.printStackTrace();
		}
		LensUtil.repaintLens(view);
	}
}
