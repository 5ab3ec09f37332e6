package com.ibm.bluej.util.common;

/** Helpers for arrays used as vectors. */
public class DenseVectors {
	/** into[i] becomes the larger of into[i] and other[i]. */
	public static void setMax(int[] into, int[] other) {
		for (int i = 0; i < into.length; i++)
			into[i] = Math.max(into[i], other[i]);
	}

	/** Cosine similarity; 0 if either vector is all zero. */
	public static double cosine(double[] a, double[] b) {
		double dot = 0, na = 0, nb = 0;
		for (int i = 0; i < a.length; i++) {
			dot += a[i] * b[i];
			na += a[i] * a[i];
			nb += b[i] * b[i];
		}
		if (na == 0 || nb == 0)
			return 0;
		return dot / Math.sqrt(na * nb);
	}

	public static String toString(double[] v) {
		StringBuilder buf = new StringBuilder();
		for (double d : v) {
			if (buf.length() > 0)
				buf.append(", ");
			buf.append(Lang.dblStr(d));
		}
		return buf.toString();
	}
}
