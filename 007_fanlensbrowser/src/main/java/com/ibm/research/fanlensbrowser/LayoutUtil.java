/*
 * Forwards each of its four static calls, arguments unchanged, to the NodeTreeUtil method of the
 * same name and returns that method's result, keeping no state of its own, so a tool calling
 * through here gets exactly what a direct NodeTreeUtil call would give.
 */
package com.ibm.research.fanlensbrowser;

/**
 * Layout helpers for the interaction tools; the same as NodeTreeUtil's.
 */
public final class LayoutUtil {

	public static double angleOf(double x, double y, double a, double b) {
		return NodeTreeUtil.angleOf(x, y, a, b);
	}

	public static void collectAtDepth(Object tree, Object parent, int requestedDepth, int currentDepth, Object collection) {
		NodeTreeUtil.collectAtDepth(tree, parent, requestedDepth, currentDepth, collection);
	}

	public static double getNumber(Object node, String path, double defaultValue) {
		return NodeTreeUtil.getNumber(node, path, defaultValue);
	}

	public static double[] warpValues(double[] values, double maxValue, double minValue, double alpha, double beta) {
		return NodeTreeUtil.warpValues(values, maxValue, minValue, alpha, beta);
	}
}
