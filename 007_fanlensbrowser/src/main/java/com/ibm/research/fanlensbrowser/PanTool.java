/*
 * A left-button press on the background arms panning and stores the pointer position. Each
 * background drag while armed shifts the view by the pointer's movement since the last step, then
 * repaints. A release disarms it.
 */
package com.ibm.research.fanlensbrowser;

import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;

/**
 * Pans the view by a drag with the left button on the background.
 */
public class PanTool extends InputAdapter {
	private int lastX, lastY;
	private boolean panning = false;

	@Override
	public void onBackgroundPress(MouseEvent ev) {
		panning = ev.getButton() == MouseEvent.BUTTON1;
		lastX = ev.getX();
		lastY = ev.getY();
	}

	@Override
	public void onBackgroundRelease() {
		panning = false;
	}

	@Override
	public void onBackgroundDrag() {
		if (!panning) return;
		InteractiveCanvas canvas = (InteractiveCanvas)view;
		ViewTransform transform = view.getRoot().viewTransform;
		transform.forwardTransform.preConcatenate(AffineTransform.getTranslateInstance(canvas.mouseX - lastX, canvas.mouseY - lastY));
		// The inverse gets the opposite shift on its other side, so it stays the inverse of the
		// forward transform: a move of (+10, -5) adds (-10, +5) here.
		transform.inverseTransform.concatenate(AffineTransform.getTranslateInstance(lastX - canvas.mouseX, lastY - canvas.mouseY));
		lastX = canvas.mouseX;
		lastY = canvas.mouseY;
		LensUtil.repaintLens(view);
	}
}
