/*
 * Drives the attribute table of the weights tab and holds, per attribute row, the integer weights
 * set for that attribute's values. A selection listener hands the selected attribute and its
 * weight list to the weight-field controller. A profile listener keeps the per-row list aligned
 * when attributes are removed, changed or reordered. getWeights() turns every row's weights into a
 * normalized EnumeratedDistributionFunction for the generator arguments.
 */
package com.ibm.research.testing.whitch.builder.TOFU.panels;

import com.ibm.research.testing.whitch.builder.TOFU.EnumeratedDistributionFunction;
import com.ibm.research.testing.whitch.gui.model.AttributesProfileListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AdvancedTypesTableController {

	public AdvancedTypesTableController(AdvancedController controller) {
		this.controller = controller;
		
		// The index is the table row. An entry is null until first shown or after its attribute
		// changes; otherwise it is a list of Integer weights, one per type value.
		weights = new ArrayList();
		
        table = new JTable();
        
        attributesTableModel = new AttributesTableModel(controller.getProject().getAttributesProfile());
        attributesTableSelectionModel = new AttributesTableSelectionModel();
        
        table.setModel(attributesTableModel);
        table.setSelectionModel(attributesTableSelectionModel);
        
        attributesTableSelectionModel.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
                updateSelection();
			}
		});

        controller.getProject().getAttributesProfile().addAttributesProfileListener(new AttributesProfileListener(){
			public void attributeAdded() {
				
			}
			
			public void attributeRemoved(int column) {
				if ( weights.size() <= column ) 
					// subsequent attributes have no weights
					return;

				// Removing shifts later entries down, matching the rows that shift in the table.
				weights.remove(column);
				
				int selection = getSelectedIndex();
				
				if ( selection > column )
					return;
				
				// reset selection
				if ( selection < 0 && column > 0) {
					setSelectedIndex(column-1);
				}
				
				if ( selection < 0 && column == 0 && attributesTableModel.getRowCount() > 0 ) {
					setSelectedIndex(column);
				}
				
				updateSelection();
			}
			
			public void attributeChanged(int column, int oldSize) {
				
				if ( weights.size() <= column ) 
					// subsequent attributes have no weights
					return;
				
				// The attribute's values may have changed, so its old weights are dropped, and
				// getWeights(int) rebuilds them as all 1 when next needed.
				weights.set(column, null);

				int selection = getSelectedIndex();
				
				// The fields are refreshed only when the changed attribute is the one shown.
				if ( selection < 0 || selection != column ) 
					return;
				
				updateSelection();
			}
			
			public void attributeChanged(int column) {

			    if ( weights.size() <= column ) 
			        // subsequent attributes have no weights
			        return;
			    
			    weights.set(column, null);

			    int selection = getSelectedIndex();
			    
			    if ( selection < 0 || selection != column ) 
			        return;
			    
			    updateSelection();
			}
			
			public void attributeNameChanged(int column) {}
			
            public void attributesOrderChanged(int fromIndex, int toIndex) {
                // Pad with nulls so both indices exist before swapping. For example, with 1 entry,
                // swapping rows 0 and 3 first grows the list to 4.
                while ( weights.size() <= Math.max(fromIndex, toIndex) )
                    weights.add(null);
                Collections.swap(weights, fromIndex, toIndex);
                // selection is read once, so when fromIndex and toIndex differ exactly one branch
                // runs and the selection follows the moved attribute.
                final int selection = getSelectedIndex();
                if (selection==fromIndex){
                    setSelectedIndex(toIndex);
                }
                if (selection==toIndex){
                    setSelectedIndex(fromIndex);
                }
            }

		});
	}
	
    public AttributesTableModel getAttributesTableModel() {
            return attributesTableModel;
    }
    
    private void updateSelection() {
        int i = getSelectedIndex();
        
        if ( i < 0 || i > attributesTableModel.getRowCount() )		
            controller.getAdvancedTypeWeightController().setAttribute(null, null);
        else
            controller.getAdvancedTypeWeightController().setAttribute(attributesTableModel.getAttribute(i), getWeights(i));
        
        controller.getAdvancedTypeWeightController().getActionUpdate().setEnabled(i>=0);
    }
    
	private List getWeights(int index) {
        // Pads with null so the index is valid. A null entry becomes a list of 1s, one per value,
        // stored back so later edits land in it; for example, 3 values give [1, 1, 1].
        while ( weights.size() <= index )
            weights.add(weights.size(), null);

		List weight = (List) weights.get(index);

        if (weight==null) {
            weight = new ArrayList();
            weights.set(index, weight);
			int numberOfValues = attributesTableModel.getAttribute(index).getType().getType().size();
			for (int i=0; i<numberOfValues;i++) weight.add(new Integer(1));
            return weight;
        }
        
		return weight;
	}
	
	public void update(List weight) {
		int i = getSelectedIndex();
		// Ignored when nothing is selected, when the row has no entry yet, or when the list length
		// does not match the attribute's value count.
		if (i<0 || i >=weights.size()) return;
		
		if (attributesTableModel.getAttribute(i).getType().getType().size()!=weight.size()) return;
		
		weights.set(i, weight);
	}
	
    public JTable getTable() {
        return table;
    }
    
    public int getSelectedIndex() {
    	return table.getSelectedRow();
    }
    
    public void setSelectedIndex(int row) {
    	table.changeSelection(row, 0, false, false);
    }
    
    public List getWeights() {
    	List desired = new ArrayList();
    	
    	for ( int i = 0; i < attributesTableModel.getRowCount(); ++i ) {
    		// an attribute never shown in the weights panel has no entry yet: uniform weights
    		List weight = i < weights.size() ? (List)weights.get(i) : null;
    		
            Map distribution = new HashMap();
            
            if ( weight == null || weight.size() == 0 ) {
            	// Uniform case: 4 values each get 1.0/4 = 0.25.
            	int size = attributesTableModel.getAttribute(i).getType().getType().size();
            	for (int j=0; j<size; j++) 
            		distribution.put(attributesTableModel.getAttribute(i).getType().getType().get(j), new Double(1.0/size));
            } else {
                // Each weight is divided by the row total, so weights [2, 1, 1] total 4 and give
                // 0.5, 0.25 and 0.25.
                int totalWeight = 0;
                for (int j=0; j<weight.size(); j++) totalWeight += ((Integer) weight.get(j)).intValue();
                for (int j=0; j<weight.size(); j++) {
                    int curWeight = ((Integer) weight.get(j)).intValue();
                    distribution.put(attributesTableModel.getAttribute(i).getType().getType().get(j), 
                            new Double((double) curWeight/(double) totalWeight));
                }
            }
            desired.add(new EnumeratedDistributionFunction(distribution));
    	}
    	
    	return desired;
    }
    
	private AttributesTableModel attributesTableModel;
    private AttributesTableSelectionModel attributesTableSelectionModel;
    private JTable table;
    private AdvancedController controller;
    private List weights;

}
