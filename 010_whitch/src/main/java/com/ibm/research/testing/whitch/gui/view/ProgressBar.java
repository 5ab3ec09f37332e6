package com.ibm.research.testing.whitch.gui.view;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Small window showing progress from 0 to n; n is fixed here and cannot be changed later.
 */
public class ProgressBar extends JFrame {

	private JProgressBar p;

	/**
	 * Constructor to initialize the progress bar.
	 */
	public ProgressBar(int n) {
		this.setIconImage(CtsTofuGui.getIcon());
		this.setTitle("building test suits");
		this.setLocationRelativeTo(null);
		JPanel panel = new JPanel(new FlowLayout());
		p = new JProgressBar();
		p.setMinimum(0);
		p.setMaximum(n);
		p.setValue(0);
		p.setStringPainted(true);
		panel.add(p, BorderLayout.CENTER);
		panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		panel.setVisible(true);
		this.setContentPane(panel);
	}

	/**
	 * Set the current value of the progress bar.
	 * 
	 * @param value
	 *            The value of the progress bar
	 */
	public void updateStatusBar(int value) {
		// JProgressBar clamps values outside 0..n. With n = 40, a value of 10 shows "25%".
		p.setValue(value);
		p.revalidate();
	}
}
