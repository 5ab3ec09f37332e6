/*
 * Each test starts from its own ComponentRegistry, writes its CSV to a temporary file and loads it
 * into the registry's data table model, then checks columns and drives the registry's panels and
 * listeners. Most tests go through loadSales, which loads three sales rows, checks region and
 * product and lays the fan out on a 600 x 600 canvas. The child and find helpers locate tree nodes
 * by name and Swing components by class, so the assertions can reach them without a window.
 */
package com.ibm.research.fanlensbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.research.fanlensbrowser.listener.LoadDataDialogListener;
import com.ibm.research.fanlensbrowser.panel.ColoringLegendPanel;
import com.ibm.research.fanlensbrowser.panel.ConfigurationPanel;
import com.ibm.research.fanlensbrowser.panel.FanLensPanel;
import com.ibm.research.fanlensbrowser.panel.PropertyTablePanel;
import com.ibm.research.fanlensbrowser.panel.SearchPanel;
import com.ibm.research.fanlensbrowser.ui.JTableEx;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.TreeNode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The browser's jobs through its registry, panels and listeners, without a window: load, auto
 * generate, tree, rings, angle and colour mapping, base level, hover and search.
 */
public class FanLensBrowserTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ComponentRegistry registry;
	private DefaultTableModel model;
	private JTableEx table;

	/** The registry, with the data table set up as the load dialog sets it up. */
	@Before
	public void setUp() {
		// Each test gets its own registry, and with it the model and table that registry hands
		// out.
		registry = new ComponentRegistry();
		model = (DefaultTableModel)registry.getInstance("DATA_TABLE_MODEL");
		table = (JTableEx)registry.getInstance("DATA_TABLE");
		table.setCheckBoxHeader(true);
		table.setCheckedColumnAutoMoved(true);
		table.setAutoCreateColumnsFromModel(true);
		table.setModel(model);
	}

	/**
	 * The TemporaryFolder rule deletes the file after each test; the absolute path is what
	 * TableLoader.loadCsv takes.
	 */
	private String csv(String text) throws IOException {
		File file = folder.newFile();
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
		return file.getAbsolutePath();
	}

	/**
	 * Two regions over three rows: East has A (10) and B (20), West has A (5), so the sales total
	 * is 35 and East's share is 30.
	 */
	private static final String SALES = "region,product,sales\nEast,A,10\nEast,B,20\nWest,A,5\n";

	/** Loads SALES with region and product checked, draws it on a 600 x 600 canvas. */
	private FanLensDisplay loadSales() throws IOException {
		assertTrue(new TableLoader(model).loadCsv(csv(SALES)));
		table.setChecked(0, true);
		table.setChecked(1, true);
		FanLensPanel panel = (FanLensPanel)registry.getInstance(FanLensPanel.SERVICE_ID);
		FanLensDisplay display = (FanLensDisplay)panel.getFanLensDisplay();
		// The 600 x 600 size puts the centre at (300, 300), the point the fan and hover tests aim
		// at.
		display.setSize(600, 600);
		display.lens.setBounds(0, 0, 600, 600);
		panel.config(new TableStats().buildFromContext(registry));
		((ConfigurationPanel)registry.getInstance(ConfigurationPanel.SERVICE_ID)).config(model);
		return display;
	}

	/**
	 * Linear scan of parent's children for the first whose "#PROP_NAME#" equals name; null when
	 * none matches.
	 */
	private static BoxNode child(Dataset tree, Object parent, String name) {
		Object[] children = tree.getChildren(parent, null);
		for (int i = 0; i < children.length; i++) {
			if (name.equals(((BoxNode)children[i]).get("#PROP_NAME#"))) return (BoxNode)children[i];
		}
		return null;
	}

	/**
	 * Depth-first: each child is tested before its own descendants are searched, and the first
	 * match wins; null when there is none.
	 */
	private static Component find(Container c, Class type) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component k = c.getComponent(i);
			if (type.isInstance(k)) return k;
			Component inner = k instanceof Container ? find((Container)k, type) : null;
			if (inner != null) return inner;
		}
		return null;
	}

	@Test
	public void registryReadsTheServiceConfig() {
		Object[] side = registry.getInstances("SIDE_TABBED_PANE");
		assertEquals(4, side.length);
		String[] names = {"Hierarchy", "Search", "Details", "Coloring"};
		for (int i = 0; i < 4; i++) assertEquals(names[i], ((Component)side[i]).getName());
		assertSame(side[1], registry.getInstance("SEARCH_PANEL"));
		assertNull(registry.getInstance("NO_SUCH_SERVICE"));
	}

	@Test
	public void csvLoadStopsAtABadRow() throws IOException {
		assertTrue(new TableLoader(model).loadCsv(csv(SALES)));
		assertEquals(3, model.getColumnCount());
		assertEquals(3, model.getRowCount());
		assertEquals("sales", table.getColumnName(2));

		// The line "3" has one field against a two-field header: the load reports false and the
		// model keeps only the row read before it.
		assertFalse(new TableLoader(model).loadCsv(csv("a,b\n1,2\n3\n4,5\n")));
		assertEquals(1, model.getRowCount());
	}

	@Test
	public void autoGenerateOrdersAndChecksByCardinality() throws IOException {
		String data = "a,b,c,d\n";
		// For i = 0..9, a is always x (1 distinct value), b alternates 0 and 1 (2), c runs 0..5
		// (6), d runs 0..8 with 8 twice (9).
		for (int i = 0; i < 10; i++) data += "x," + (i % 2) + "," + (i % 6) + "," + Math.min(i, 8) + "\n";
		new TableLoader(model).loadCsv(csv(data));
		LoadDataDialogListener listener = (LoadDataDialogListener)registry.getInstance(LoadDataDialogListener.SERVICE_ID);
		listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Auto Generate"));

		String order = "";
		for (int i = 0; i < table.getColumnCount(); i++) order += table.getColumnName(i);
		assertEquals("abdc", order);
		Object[] checked = table.getCheckedColumns();
		assertEquals(3, checked.length);
		assertEquals("d", checked[2]);

		// a file browsed after Auto Generate shows its own header boxes
		table.removeAllColumns();
		model.setColumnCount(0);
		new TableLoader(model).loadCsv(csv(SALES));
		// Row -1 asks the header renderer for column 2's header cell, which must be a check box
		// labelled with the new file's column, and nothing is checked after the reload.
		Component header = table.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(table, null, false, false, -1, 2);
		assertEquals("sales", ((JCheckBox)header).getText());
		assertEquals(0, table.getCheckedColumns().length);
	}

	@Test
	public void okBuildsTheTreeOfTheCheckedColumns() throws IOException {
		new TableLoader(model).loadCsv(csv(SALES));
		table.setChecked(0, true);
		table.setChecked(1, true);
		// The same call loadSales hands to the panel, here used to inspect the tree directly.
		Dataset tree = (Dataset)new TableStats().buildFromContext(registry);

		BoxNode root = (BoxNode)tree.getRoot();
		assertEquals("*", root.get("#PROP_NAME#"));
		assertEquals(2, tree.getChildCount(root));
		BoxNode east = child(tree, root, "East");
		assertEquals("region: East", east.get("#PROP_TOOLTIP#"));
		assertEquals(2, tree.getChildCount(east));
		BoxNode westA = child(tree, child(tree, root, "West"), "A");
		assertEquals("5", westA.get("sales"));
		// The sales value stays text, and without a weight column the weight is the string "NaN".
		assertEquals("NaN", westA.get("#PROP_WEIGHT#"));
		assertTrue(tree.isLeaf(westA));
		assertSame(root, tree.getParent(east));
		// Six nodes with no filter: the root, East and West, and the leaves East/A, East/B and
		// West/A.
		assertEquals(6, tree.getChildren((Filter)null, null).length);
	}

	@Test
	public void ringsAndAnglesFollowLeafCountsThenAngleMapping() throws IOException {
		FanLensDisplay display = loadSales();
		Dataset shown = (Dataset)display.getSource();
		BoxNode root = (BoxNode)shown.getRoot();
		BoxNode east = child(shown, root, "East");
		assertEquals(1.0, root.getWidth(), 1e-9);
		// With leaf counts as weights the root spans the whole turn and East takes 2 of the 3
		// leaves.
		assertEquals(2.0 / 3, east.getWidth(), 1e-9);
		assertEquals(0, shown.getChildCount(east));
		// (500, 299) is 200 px right of the centre and 1 px above it, just above the horizontal,
		// which must fall inside East's fan.
		assertTrue(((java.awt.Shape)east.get("#PROP_FAN#")).contains(300 + 200, 300 - 1));

		ConfigurationPanel config = (ConfigurationPanel)registry.getInstance(ConfigurationPanel.SERVICE_ID);
		config.getWeightComboBox().setSelectedItem("sales");
		// Weighted by sales East gets (10 + 20) / 35, and West starts where East ends, at 30/35 of
		// the turn.
		assertEquals(30.0 / 35, east.getWidth(), 1e-9);
		assertEquals(30.0 / 35, child(shown, root, "West").getX(), 1e-9);
	}

	@Test
	public void baseLevelShowsMoreAndFewerRings() throws IOException {
		FanLensDisplay display = loadSales();
		FanLensPanel panel = (FanLensPanel)registry.getInstance(FanLensPanel.SERVICE_ID);
		Dataset shown = (Dataset)display.getSource();
		BoxNode east = child(shown, shown.getRoot(), "East");
		// Outer radius of ring one before the change, kept to check that ring one narrows once a
		// second ring is shown.
		double ringOne = east.getY() + east.getHeight();

		panel.incrBaseLevel();
		assertEquals(2, shown.getChildCount(east));
		BoxNode eastB = child(shown, east, "B");
		// East/B holds 1 of the 3 leaves and sits in the ring directly outside East.
		assertEquals(1.0 / 3, eastB.getWidth(), 1e-9);
		assertEquals(east.getY() + east.getHeight(), eastB.getY(), 1e-9);
		assertTrue(east.getY() + east.getHeight() < ringOne);

		panel.incrBaseLevel();
		// A second increase sets the layout depth to 2; one decrease then leaves East with no
		// shown children and three shown nodes: root, East and West.
		assertEquals(2, ((RadialLayout)display.getLayoutResult()).depth);
		panel.decrBaseLevel();
		assertEquals(0, shown.getChildCount(east));
		assertEquals(3, shown.getChildren((Filter)null, null).length);
	}

	@Test
	public void colorMappingAveragesAndShadesAndSetsTheLegend() throws IOException {
		FanLensDisplay display = loadSales();
		Dataset full = ((RadialLayout)display.getLayoutResult()).tree;
		BoxNode root = (BoxNode)full.getRoot();
		ConfigurationPanel config = (ConfigurationPanel)registry.getInstance(ConfigurationPanel.SERVICE_ID);
		config.getColorCodingComboBox().setSelectedItem("sales");

		NodeColorScheme colors = display.lens.getLayout().colors;
		BoxNode east = child(full, root, "East");
		BoxNode west = child(full, root, "West");
		// East is the mean of its leaves, (10 + 20) / 2 = 15; the root's 10 equals (15 + 5) / 2
		// over its children, not 35 / 3 over all three leaves.
		assertEquals(15.0, east.get("#PROP_COLOR#"));
		assertEquals(10.0, root.get("#PROP_COLOR#"));
		float[] hsb = new float[3];
		Color light = colors.getColor(west, false);
		Color dark = colors.getColor(child(full, east, "B"), false);
		// The third HSB value is brightness: West, with the smallest value 5, expects full
		// brightness, and East/B, with the largest 20, expects about 0.25.
		assertEquals(1.0f, Color.RGBtoHSB(light.getRed(), light.getGreen(), light.getBlue(), hsb)[2], 0.01f);
		assertEquals(0.25f, Color.RGBtoHSB(dark.getRed(), dark.getGreen(), dark.getBlue(), hsb)[2], 0.01f);
		assertEquals("sales", ((ColoringLegendPanel)registry.getInstance(ColoringLegendPanel.SERVICE_ID)).colorBar.title);

		// a column without numbers: one light colour, not black
		config.getColorCodingComboBox().setSelectedItem("product");
		assertEquals(colors.getColor(root, false), colors.getColor(east, false));
		assertNotEquals(Color.black, colors.getColor(east, false));
	}

	@Test
	public void hoverFillsDetailsAndShiftSpreadsTheRing() throws IOException {
		FanLensDisplay display = loadSales();
		Dataset shown = (Dataset)display.getSource();
		BoxNode east = child(shown, shown.getRoot(), "East");
		// ring 1 at 200 px from the centre, 0.64 of a turn: East, just before the West boundary
		int x = (int)Math.round(300 + 200 * Math.cos(0.64 * 2 * Math.PI));
		// The sine is subtracted because screen y grows downward, so angles run counter-clockwise
		// as drawn.
		int y = (int)Math.round(300 - 200 * Math.sin(0.64 * 2 * Math.PI));
		display.dispatchEvent(new MouseEvent(display, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
		assertSame(east, display.lens.hovered);
		DefaultTableModel details = (DefaultTableModel)registry.getInstance("PROPERTY_TABLE_MODEL");
		// A plain move sets the hovered node and fills the details table, its first row holding
		// the name property.
		assertEquals("#PROP_NAME#", details.getValueAt(0, 0));
		assertEquals("East", details.getValueAt(0, 1));
		// The details panel is one instance under both its SERVICE_ID and the
		// "PROPERTY_TABLE_PANEL" name.
		assertSame(registry.getInstance(PropertyTablePanel.SERVICE_ID), registry.getInstance("PROPERTY_TABLE_PANEL"));

		// The same move one pixel on with Shift held must widen East by more than 0.01 of a turn
		// while its unspread extent, 2/3, is kept under "#RROP_EXTENT#".
		display.dispatchEvent(new MouseEvent(display, MouseEvent.MOUSE_MOVED, 0, InputEvent.SHIFT_DOWN_MASK, x + 1, y, 0, false));
		assertTrue(east.getWidth() > 2.0 / 3 + 0.01);
		assertEquals(2.0 / 3, (Double)east.get("#RROP_EXTENT#"), 1e-9);
		// Moving again without Shift must put East back to exactly 2/3.
		display.dispatchEvent(new MouseEvent(display, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
		assertEquals(2.0 / 3, east.getWidth(), 1e-9);
	}

	@Test
	public void searchListsRootToNodePaths() throws IOException {
		loadSales();
		SearchPanel search = (SearchPanel)registry.getInstance(SearchPanel.SERVICE_ID);
		((JTextField)find(search, JTextField.class)).setText("WEST");
		((JButton)search.getButtonSearch()).doClick();

		// West and the leaf West/A, each as its own chain, the later one first
		TreeNode results = (TreeNode)((JTree)find(search, JTree.class)).getModel().getRoot();
		// Each result is its own chain from the root "*": index 1 is * then West with nothing
		// below, index 0 is * then West then A.
		assertEquals(2, results.getChildCount());
		TreeNode west = results.getChildAt(1);
		assertEquals("*", west.toString());
		assertEquals("West", west.getChildAt(0).toString());
		assertEquals(0, west.getChildAt(0).getChildCount());
		assertEquals("A", results.getChildAt(0).getChildAt(0).getChildAt(0).toString());

		// no match: the controller shows its message instead
		FanLensPanel panel = (FanLensPanel)registry.getInstance(FanLensPanel.SERVICE_ID);
		// searchText must return an empty list when nothing matches.
		assertEquals(0, ((List)panel.searchText("zzz")).size());
	}
}
