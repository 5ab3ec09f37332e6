package com.ibm.research.fanlensbrowser;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * Panel that shows a canvas: it hands the panel's size, paint calls and input to the canvas, and
 * applies the view transform (zoom and pan) when painting.
 */
public class Display extends JPanel {

	/** Records lens events. */
	public static class EventLog {
		public List events = new ArrayList(0);

		public void record(LensEvent event) {
			events.add(event);
		}
	}

	public ViewTransform viewTransform = new ViewTransform(this);
	public AnimationScheduler scheduler = new AnimationScheduler();
	public EventLog eventLog = new EventLog();
	public Icon icon = null;
	/** The canvas shown, the first one added. */
	public Controller lens = null;

	/**
	 * Shows the canvas; this panel's mouse and key input goes to it unchanged.
	 */
	public void addCanvas(Controller canvas) {
		if (lens == null) lens = canvas;
		addMouseListener(canvas);
		addMouseMotionListener(canvas);
		addMouseWheelListener(canvas);
		addKeyListener(canvas);
		setFocusable(true);
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				requestFocusInWindow();
			}
		});
	}

	/** The dataset the canvas shows, null before one is set. */
	public Object getSource() {
		return lens == null ? null : lens.dataset;
	}

	public Object getData() {
		return getSource();
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (lens == null) return;
		if (lens.getWidth() != getWidth() || lens.getHeight() != getHeight()) {
			lens.setBounds(0, 0, getWidth(), getHeight());
			lens.clear();
		}
		lens.setPaint(getBackground());
		lens.invalidate();
		Graphics2D g2 = (Graphics2D)g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.transform(viewTransform.getForwardTransform());
		lens.paint(g2);
		g2.dispose();
	}
}
