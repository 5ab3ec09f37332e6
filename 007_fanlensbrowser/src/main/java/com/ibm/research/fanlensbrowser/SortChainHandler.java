package com.ibm.research.fanlensbrowser;

/**
 * Input tool of the display's sibling order (Controller.sortBy). No caller asks more of it than
 * InputAdapter's hooks; the order is reset by LensUtil.resetSort.
 */
public class SortChainHandler extends InputAdapter {
}
