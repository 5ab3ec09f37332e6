package com.ibm.research.testing.whitch;

import com.ibm.research.testing.whitch.gui.model.CtsTofuProject;

/**
 * The sample project that the main window loads, and a pair-coverage count made independently of
 * the statistics under test.
 */
public class Sample {

	public static CtsTofuProject project() {
		CtsTofuProject project = new CtsTofuProject();
		project.debug();
		return project;
	}

	/** The sample's profile: Boolean, Enum{AAA,BBB,CCC}, Number{4,7,11}, Range 1..5. */
	public static TypeProfile profile() {
		return project().getAttributesProfile().getProfile();
	}

	/** Counts the value pairs of two different attributes that no tuple holds together. */
	public static int uncoveredPairs(Tuples tuples) {
		TypeProfile profile = tuples.getTypeProfile();
		int uncovered = 0;
		for (int i = 0; i < profile.size(); i++) {
			for (int j = i + 1; j < profile.size(); j++) {
				Type ti = profile.getAttribute(i).getType();
				Type tj = profile.getAttribute(j).getType();
				for (int a = 0; a < ti.size(); a++) {
					for (int b = 0; b < tj.size(); b++) {
						boolean found = false;
						for (int k = 0; k < tuples.size() && !found; k++) {
							Tuple t = (Tuple) tuples.get(k);
							found = t.get(i).equals(ti.get(a)) && t.get(j).equals(tj.get(b));
						}
						if (!found) {
							uncovered++;
						}
					}
				}
			}
		}
		return uncovered;
	}
}
