/*
 * Drives the File and Test Manipulation menus on real Swing windows. It builds two suites through
 * the Build frame, closes their statistics windows and saves, then answers No to File > New and
 * reloads the saved file. Every change to Swing objects runs on the event thread, and the tests
 * are skipped when no display is available.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ibm.research.testing.whitch.StatisticalTuples;
import com.ibm.research.testing.whitch.gui.model.CtsTofuProject;
import com.ibm.research.testing.whitch.gui.view.BuildFrame;
import com.ibm.research.testing.whitch.gui.view.MainPanel;
import com.ibm.research.testing.whitch.gui.view.StatisticsFrame;
import com.ibm.research.testing.whitch.io.Writer;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The File menu on real windows (it needs a display, e.g. xvfb-run): its modal question is
 * answered from the test thread.
 */
public class MenuBarControllerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private CtsTofuController controller;
	private MenuBarController menus;

	private static List windows(Class type) {
		List found = new ArrayList();
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++) {
			if (type.isInstance(windows[i]) && windows[i].isShowing()) {
				found.add(windows[i]);
			}
		}
		return found;
	}

	/**
	 * Depth-first search of the component tree for the first button with exactly this text;
	 * returns null when none matches.
	 */
	private static AbstractButton button(Container c, String text) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component k = c.getComponent(i);
			if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) return (AbstractButton) k;
			AbstractButton inner = k instanceof Container ? button((Container) k, text) : null;
			if (inner != null) return inner;
		}
		return null;
	}

	/** Test Manipulation > Build, then "Build Test Suite", which opens the suite's Statistics. */
	private void build(final String name, final String maxTc) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				menus.showBuildPanel();
				BuildController build = controller.getBuildController();
				build.getBuilderName().setText(name);
				build.getInteractionInput().setSelectedItem("2");
				build.getMaxTcInput().setText(maxTc);
				// Clicking the button builds the suite; the test below expects each build to leave
				// one Statistics window open.
				button((BuildFrame) windows(BuildFrame.class).get(0), "Build Test Suite").doClick();
			}
		});
	}

	private static void close(final List frames) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (int i = 0; i < frames.size(); i++) {
					Window w = (Window) frames.get(i);
					// A WINDOW_CLOSING event runs the window's close handling as a click on its
					// close box would, unlike dispose().
					w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
				}
			}
		});
	}

	@Test
	public void statisticsWindowOpensOnAProjectWithoutSuites() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Index 0 on a project with no suite must not throw while the window is built.
				new StatisticsFrame(new CtsTofuController(null), 0).dispose();
			}
		});
	}

	@Test
	public void newAfterTwoSuitesAndClosedStatisticsLeavesAnEmptyProject() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				controller = new CtsTofuController(null);
				menus = new MainPanel(controller).getMenuBarController();
			}
		});
		build("S1", "6");
		// S1 is capped at 6 new tests; S2 has an empty cap.
		build("S2", "");
		List statistics = windows(StatisticsFrame.class);
		assertEquals(2, statistics.size());
		close(statistics);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				menus.showStatistics();
			}
		});
		close(windows(StatisticsFrame.class));
		File saved = folder.newFile("two.whitch");
		// Saved before File > New so that the file can be read back below.
		new Writer(saved, controller.getProject()).write();

		// File > New, answered No
		final Throwable[] failure = new Throwable[1];
		// This uses invokeLater, not invokeAndWait, because clear() blocks in a modal question
		// that only this thread can answer. A failure is stored and rethrown on the test thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					menus.clear();
				} catch (Throwable t) {
					failure[0] = t;
				}
			}
		});
		// Polls every 50 ms until the question shows, with no time limit.
		while (windows(JDialog.class).isEmpty()) {
			Thread.sleep(50);
		}
		final JDialog question = (JDialog) windows(JDialog.class).get(0);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				button(question, "No").doClick();
			}
		});
		// An empty task returns only after the event thread has run everything queued ahead of it.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		if (failure[0] != null) throw new AssertionError(failure[0]);
		CtsTofuProject project = controller.getProject();
		assertEquals(0, project.getSuits().size());
		assertEquals(0, project.getTypes().size());
		assertEquals(0, project.getAttributes().size());
		assertEquals(0, project.getAttributesProfile().size());
		for (int i = 0; i < statistics.size(); i++) {
			assertFalse(((Window) statistics.get(i)).isDisplayable());
		}

		// The checks read through the project reference taken before the clear, so reading must
		// load into that same project. A second read must replace the two suites rather than add
		// to them.
		menus.readFile(saved);
		assertEquals(2, project.getSuits().size());
		assertEquals("S1", ((StatisticalTuples) project.getSuits().get(0)).getName());
		assertEquals("S2", ((StatisticalTuples) project.getSuits().get(1)).getName());
		menus.readFile(saved);
		assertEquals(2, project.getSuits().size());
	}
}
