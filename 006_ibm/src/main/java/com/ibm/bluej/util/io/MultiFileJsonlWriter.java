/*
 * Specialises MultiFileWriter to text lines: each string is printed as one line into numbered
 * .jsonl files, and a new file starts every linesPerFile lines.
 */
package com.ibm.bluej.util.io;

import com.ibm.bluej.util.common.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

/** Writes JSON lines into numbered .jsonl files in a directory. */
public class MultiFileJsonlWriter extends MultiFileWriter<PrintStream, String> {
	public MultiFileJsonlWriter(File dir, int linesPerFile) {
		// With append false, numbering starts at 0 rather than after files already in the
		// directory.
		super(dir, linesPerFile, false);
	}

	@Override
	protected String getExt() {
		return ".jsonl";
	}

	@Override
	protected void write(PrintStream stream, String line) throws IOException {
		stream.println(line);
	}

	@Override
	protected PrintStream getStream(File f) throws IOException {
		return FileUtil.getFilePrintStream(f.getAbsolutePath());
	}
}
