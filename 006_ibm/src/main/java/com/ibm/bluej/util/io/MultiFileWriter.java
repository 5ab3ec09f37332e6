package com.ibm.bluej.util.io;

import com.ibm.bluej.util.common.Lang;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * Writes items to a series of files root/0ext, root/1ext, ..., starting a new file after
 * itemsPerFile items.
 */
public abstract class MultiFileWriter<S extends Closeable, T> implements AutoCloseable {
	protected final File root;
	protected int itemsPerFile;
	protected int itemsInFile = 0;
	protected int fileNum = 0;
	protected S stream;

	/**
	 * @param append whether to number new files after those already in root rather than from 0
	 */
	public MultiFileWriter(File root, int itemsPerFile, boolean append) {
		this.root = root;
		this.itemsPerFile = itemsPerFile;
		root.mkdirs();
		if (append)
			while (new File(root, fileNum + getExt()).exists())
				fileNum++;
	}

	protected abstract String getExt();

	protected abstract void write(S stream, T item) throws IOException;

	protected abstract S getStream(File f) throws IOException;

	public synchronized void write(T item) {
		try {
			if (stream == null)
				stream = getStream(new File(root, fileNum + getExt()));
			write(stream, item);
			itemsInFile++;
			if (itemsInFile >= itemsPerFile) {
				stream.close();
				stream = null;
				fileNum++;
				itemsInFile = 0;
			}
		} catch (IOException e) {
			Lang.error(e);
		}
	}

	@Override
	public synchronized void close() {
		try {
			if (stream != null)
				stream.close();
			stream = null;
		} catch (IOException e) {
			Lang.error(e);
		}
	}
}
