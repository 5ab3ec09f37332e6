package com.ibm.bluej.util.io;

import com.google.common.collect.Iterables;
import com.ibm.bluej.util.common.FileUtil;

import java.io.File;
import java.util.Iterator;

/** The lines of a file, or of every file under a directory. */
public class LineCorpus implements Iterable<String> {
	protected final String path;

	public LineCorpus(String path) {
		this.path = path;
	}

	@Override
	public Iterator<String> iterator() {
		return Iterables.concat(Iterables.transform(new FileUtil.FileIterable(new File(path)),
				f -> FileUtil.getLines(f.getAbsolutePath()))).iterator();
	}
}
