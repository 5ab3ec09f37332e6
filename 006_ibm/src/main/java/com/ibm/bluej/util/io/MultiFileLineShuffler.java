package com.ibm.bluej.util.io;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** The lines of every file under a path, in random order. */
public class MultiFileLineShuffler implements Iterable<String> {
	protected final String path;

	public MultiFileLineShuffler(String path) {
		this.path = path;
	}

	@Override
	public Iterator<String> iterator() {
		List<String> lines = new ArrayList<>();
		for (String line : new LineCorpus(path))
			lines.add(line);
		Collections.shuffle(lines);
		return lines.iterator();
	}
}
