package com.ibm.sai.ie.formats;

import com.google.common.collect.Iterables;
import com.ibm.bluej.util.common.FileUtil;

import java.util.Iterator;

/** The lines of a tab separated file (gzipped if named .gz), each split at tabs. */
public class SimpleTsvIterable implements Iterable<String[]> {
	protected final String file;

	public SimpleTsvIterable(String file) {
		this.file = file;
	}

	@Override
	public Iterator<String[]> iterator() {
		return Iterables.transform(FileUtil.getLines(file), line -> line.split("\t", -1)).iterator();
	}
}
