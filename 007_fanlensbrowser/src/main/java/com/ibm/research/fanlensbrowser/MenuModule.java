package com.ibm.research.fanlensbrowser;

/**
 * A module the ComponentRegistry runs once after creating it.
 */
public interface MenuModule {

	default String getID() {
		return null;
	}

	default void run(ComponentRegistry registry) {
	}

	default void dispose() {
	}
}
