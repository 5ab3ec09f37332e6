/*
 * Presents each interaction as a table row whose cells are its attribute names, with as many
 * columns as the widest interaction has attributes. currentTableSize holds that width. A listener
 * on the interactions list maps its events to table events, and it fires a structure change
 * whenever the width grows or shrinks so the JTable rebuilds its columns.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import com.ibm.research.testing.whitch.gui.model.AttributesView;
import com.ibm.research.testing.whitch.gui.model.Interaction;
import com.ibm.research.testing.whitch.gui.model.Interactions;
import com.ibm.research.testing.whitch.gui.model.InteractionsListener;

import javax.swing.table.AbstractTableModel;

public class InteractionsTableModel extends AbstractTableModel {

	/**
	 * Column count; it stays 0 while no interaction exists.
	 */
	private int currentTableSize;
	private Interactions interactions;
	
	public InteractionsTableModel(Interactions interactions) {
		this.interactions = interactions;
		for(int i = 0; i < interactions.size(); i++){
			currentTableSize = Math.max(currentTableSize, interactions.getInteraction(i).getAttributes().size());
		}
		this.interactions.addInteractionsListener(new InteractionsListener(){

			@Override
			public void interactionAdded(int interaction) {
				// A row that fits the current width is a plain insert. A wider one, such as 4
				// attributes in a 3-column table, widens the table to 4.
				if(InteractionsTableModel.this.interactions.getInteraction(interaction).getAttributes().size()<=currentTableSize){
					fireTableRowsInserted(interaction, interaction);
				}
				else{
					currentTableSize = InteractionsTableModel.this.interactions.getInteraction(interaction).getAttributes().size();
					fireTableStructureChanged();
					fireTableDataChanged();
				}
			}

			@Override
			public void interactionReplaced(int interaction) {
				fireTableRowsUpdated(interaction, interaction);
			}

			@Override
			public void interactionRemoved(int interaction) {
				fireTableRowsDeleted(interaction, interaction);
			}

			@Override
			public void interactionChanged(int interaction) {
				fireTableRowsUpdated(interaction, interaction);
			}

			@Override
			public void interactionSizeChanged(int interaction) {
				int maxInteractionLength = 0;
				for(int i = 0; i < InteractionsTableModel.this.interactions.size(); i++){
					int currentInteractionSize = InteractionsTableModel.this.interactions.getInteraction(i).getAttributes().size();
					// Interactions left with fewer than two attributes are removed, and i is
					// stepped back so the one that moved into slot i is checked too.
					if(currentInteractionSize < 2){
						InteractionsTableModel.this.removeInteraction(i);
						i--;
					}
					else if(currentInteractionSize > maxInteractionLength){
						maxInteractionLength = currentInteractionSize;
					}
				}
				// Columns are rebuilt only when the widest remaining interaction differs from
				// the table width.
				if(maxInteractionLength == currentTableSize){
					fireTableDataChanged();
				}
				else{
					currentTableSize = maxInteractionLength;
					fireTableStructureChanged();
					fireTableDataChanged();
				}
			}
		});
	}
	
	@Override
	public int getColumnCount() {
		return currentTableSize;
	}

	@Override
	public int getRowCount() {
		return interactions.size();
	}

	@Override
	public String getColumnName(int col) {
		// Headers are 1-based: column 0 is shown as Attribute 1.
		return "Attribute " + (col+1);
    }
	
	public void addInteraction(Interaction interaction){
		interactions.add(interaction);
	}
	
	public void addInteraction(int index, Interaction interaction){
		// Interactions with fewer than two attributes are ignored here; the appending overload
		// adds without this check.
		if(interaction.getAttributes().size() < 2){
			return;
		}
		interactions.add(index, interaction);
	}
	
	public void removeInteraction(int index){
		if(index < 0 || index >= interactions.size()){
			return;
		}
		interactions.remove(index);
		// The recomputed width starts at 2, so a removal never shrinks the table below two
		// columns. With widths 4 and 3, removing the 4 shrinks the table to 3.
		int maxInteractionLength = 2;
		for(int i = 0; i < interactions.size(); i++){
			int currentInteractionSize = interactions.getInteraction(i).getAttributes().size();
			if(currentInteractionSize > maxInteractionLength){
				maxInteractionLength = currentInteractionSize;
			}
		}
		if(maxInteractionLength >= currentTableSize){
			fireTableRowsDeleted(index, index);
		}
		else{
			currentTableSize = maxInteractionLength;
			fireTableStructureChanged();
			fireTableDataChanged();
		}
	}
	
	public AttributesView getAttributes(int row){
		// Returns null for -1 or any other out-of-range row, which the table controller passes on
		// as no selection.
		if(row < 0 || row >= interactions.size()){
			return null;
		}
		return interactions.getInteraction(row).getAttributes();
	}
	
	@Override
	public Object getValueAt(int row, int col) {
		AttributesView attributes = getAttributes(row);
		// Rows narrower than the table show blank cells in the extra columns.
		if(attributes.size() <= col){
			return "";
		}
		return attributes.getAttribute(col).getAttribute().getName();
	}

}
