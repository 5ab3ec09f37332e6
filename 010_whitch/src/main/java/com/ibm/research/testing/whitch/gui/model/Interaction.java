/*
 * Pairs a private AttributesView, holding the profile attributes at the given indexes, with a
 * CoverageItem built from the same indexes, and keeps the item in step as attributes are later
 * added to or removed from that view.
 */
package com.ibm.research.testing.whitch.gui.model;

import com.ibm.research.testing.whitch.CoverageItem;

import java.util.List;

public class Interaction {
	CoverageItem coverageItem;
	AttributesView attributes;
	AttributesProfileView profile;

	/**
	 * indexes must hold Integer values, each a valid profile index.
	 */
	public Interaction(List indexes, AttributesProfileView profile) {
		this.profile = profile;
		attributes = new AttributesView();
		int[] indexesArray = new int[indexes.size()];
		for (int i = 0; i < indexes.size(); i++) {
			int index = ((Integer) indexes.get(i)).intValue();
			attributes.add(profile.getAttribute(index));
			indexesArray[i] = index;
		}
		coverageItem = new CoverageItem(indexesArray);
		// Registered after the initial adds, so those indexes are not added to coverageItem a
		// second time.
		attributes.addAttributesListener(new AttributesListener() {

			public void attributeAdded() {
				// Treats the last attribute as the new one and adds the first profile index whose
				// attribute equals it; with no match nothing is added.
				AttributeView attribute = attributes.getAttribute(attributes
						.size() - 1);
				for (int i = 0; i < profile.size(); i++)
					if (profile.getAttribute(i).equals(attribute)) {
						coverageItem.add(i);
						return;
					}
			}

			public void attributeRemoved(int index, AttributeView attribute) {
				coverageItem.remove(index);
			}

			public void attributeNameChanged(int attribute) {
			}

			public void attributesOrderChanged(int index1, int index2) {
				// Reordering this view throws, so moveUp or moveDown on it ends in an exception.
				throw new UnsupportedOperationException();
			}
			
			public void attributeTypeNameChanged(int attribute) {
			}

			public void attributeTypeChanged(int attribute) {
			}

			public void attributeTypeModified(int attribute) {
			}
			
		});
	}

	public CoverageItem getCoverageItem() {
		return coverageItem;
	}

	public AttributesView getAttributes() {
		return attributes;
	}
}
