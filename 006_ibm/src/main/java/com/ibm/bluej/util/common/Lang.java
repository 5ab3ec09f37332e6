package com.ibm.bluej.util.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

/** Small language helpers. */
public class Lang {
	/** Throws t, wrapping a checked exception in a RuntimeException. Never returns. */
	public static <T> T error(Throwable t) {
		if (t instanceof RuntimeException)
			throw (RuntimeException) t;
		if (t instanceof Error)
			throw (Error) t;
		throw new RuntimeException(t);
	}

	public static String stringList(Iterable<?> items, String sep) {
		StringBuilder buf = new StringBuilder();
		for (Object o : items) {
			if (buf.length() > 0)
				buf.append(sep);
			buf.append(o);
		}
		return buf.toString();
	}

	public static String stringList(Object[] items, String sep) {
		return stringList(Arrays.asList(items), sep);
	}

	public static String dblStr(double d) {
		return String.format("%.4f", d);
	}

	public static <T> T NVL(T value, T ifNull) {
		return value != null ? value : ifNull;
	}

	/** Milliseconds as hours, minutes and seconds, e.g. "1h 2m 3.4s". */
	public static String milliStr(long millis) {
		long h = millis / 3600000;
		long m = (millis / 60000) % 60;
		double s = (millis % 60000) / 1000.0;
		return (h > 0 ? h + "h " : "") + (h > 0 || m > 0 ? m + "m " : "") + String.format("%.1fs", s);
	}

	/** Index of the first element equal to x, or -1. */
	public static <T> int linearSearch(T[] array, T x) {
		for (int i = 0; i < array.length; i++)
			if (array[i] == null ? x == null : array[i].equals(x))
				return i;
		return -1;
	}

	/** s padded on the left with spaces to length len. */
	public static String LPAD(String s, int len) {
		StringBuilder buf = new StringBuilder();
		for (int i = s.length(); i < len; i++)
			buf.append(' ');
		return buf.append(s).toString();
	}

	public static boolean isSpace(char c) {
		return Character.isWhitespace(c) || Character.isSpaceChar(c);
	}

	private static BufferedReader stdin;
	private static InputStream stdinSource;

	/** The next line of standard input, "" at the end of input. */
	public static synchronized String readln() {
		try {
			if (stdin == null || stdinSource != System.in) {
				stdinSource = System.in;
				stdin = new BufferedReader(new InputStreamReader(System.in));
			}
			String line = stdin.readLine();
			return line == null ? "" : line;
		} catch (IOException e) {
			return error(e);
		}
	}
}
