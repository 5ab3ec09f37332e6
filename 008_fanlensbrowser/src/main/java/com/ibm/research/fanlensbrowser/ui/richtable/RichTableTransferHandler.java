/*
 * Swaps two table rows by drag and drop. Export remembers the first selected row, and import
 * exchanges every column value between that row and the row selected when the drop is imported.
 */
package com.ibm.research.fanlensbrowser.ui.richtable;

import javax.swing.JComponent;
import javax.swing.JTable;

public class RichTableTransferHandler extends StringTransferHandler {

	private static final long serialVersionUID = -8641876372167994781L;

	/**
	 * Written by exportString and read by importString, so an import relies on an earlier export
	 * through this same handler.
	 */
	private int source_row = -1;

	@Override
	protected String exportString(JComponent c) {
		int[] rows = null;

		JTable table = (JTable) c;

		rows = table.getSelectedRows();
		source_row = rows[0];

		return null;
	}

	@Override
	protected void cleanup(JComponent c, boolean remove) {
	}

	@Override
	protected void importString(JComponent c, String data) {
		JTable table = (JTable) c;
		int target_row = table.getSelectedRow();
		for (int i = 0; i < table.getColumnCount(); i++) {
			Object source_obj = table.getValueAt(source_row, i);
			Object target_obj = table.getValueAt(target_row, i);
			table.setValueAt(target_obj, source_row, i);
			table.setValueAt(source_obj, target_row, i);
		}
	}
}
