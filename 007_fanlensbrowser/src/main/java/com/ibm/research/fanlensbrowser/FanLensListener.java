package com.ibm.research.fanlensbrowser;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

/**
 * Input on the canvas where no item is under the pointer. Every hook does nothing by default.
 */
public interface FanLensListener {

	default void onBackgroundPress(MouseEvent e) {
	}

	default void onBackgroundRelease() {
	}

	/** The pointer position is in the canvas's mouseX and mouseY. */
	default void onBackgroundDrag() {
	}

	default void onBackgroundMove(MouseEvent e) {
	}

	default void onBackgroundWheel(MouseWheelEvent e) {
	}

	default void onBackgroundKeyPress(KeyEvent e) {
	}

	default void onBackgroundKeyRelease(KeyEvent e) {
	}
}
