package com.ibm.research.fanlensbrowser.panel;

/**
 * Controller of the hierarchy spec panel; the panel holds none yet.
 */
public class HierarchySpecController {
}
