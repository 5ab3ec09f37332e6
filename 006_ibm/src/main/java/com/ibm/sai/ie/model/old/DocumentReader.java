package com.ibm.sai.ie.model.old;

import com.ibm.bluej.util.common.FileUtil;
import com.ibm.bluej.util.common.Lang;
import com.ibm.bluej.util.common.NextOnlyIterator;
import com.ibm.bluej.util.io.RefactoringObjectInputStream;
import com.ibm.sai.ie.model.Document;

import java.io.EOFException;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Iterator;
import java.util.function.Predicate;
import java.util.zip.GZIPInputStream;

/**
 * Reads the Documents of a collection: each .ser.gz file (under a directory, in name order) is one
 * gzip stream of serialized Documents, read until its end.
 */
public class DocumentReader implements Iterable<Document> {
	protected final File fileOrDir;
	protected final FileFilter fileFilter;
	protected final boolean verbose;
	protected final Predicate<Document> docFilter;

	public DocumentReader(File fileOrDir) {
		this(fileOrDir, null, false, null);
	}

	/**
	 * @param fileFilter the files to read, null for every .ser.gz file
	 * @param verbose whether to print the name of each file as it is read
	 * @param docFilter the documents to give, null for all
	 */
	public DocumentReader(File fileOrDir, FileFilter fileFilter, boolean verbose, Predicate<Document> docFilter) {
		this.fileOrDir = fileOrDir;
		this.fileFilter = fileFilter != null ? fileFilter : f -> f.getName().endsWith(".ser.gz");
		this.verbose = verbose;
		this.docFilter = docFilter;
	}

	@Override
	public Iterator<Document> iterator() {
		Iterator<File> files = new FileUtil.FileIterable(fileOrDir, fileFilter, true).iterator();
		return new NextOnlyIterator<Document>() {
			ObjectInputStream in;

			@Override
			protected Document getNext() {
				try {
					while (true) {
						if (in == null) {
							if (!files.hasNext())
								return null;
							File f = files.next();
							if (verbose)
								System.out.println("Reading " + f.getAbsolutePath());
							FileInputStream fin = new FileInputStream(f);
							try {
								in = new RefactoringObjectInputStream(new GZIPInputStream(fin, 1 << 16));
							} catch (IOException | RuntimeException e) {
								fin.close();
								throw e;
							}
						}
						try {
							Document doc = (Document) in.readObject();
							if (docFilter == null || docFilter.test(doc))
								return doc;
						} catch (EOFException eof) {
							close();
						}
					}
				} catch (IOException | ClassNotFoundException e) {
					return Lang.error(e);
				}
			}

			@Override
			public void close() {
				try {
					if (in != null)
						in.close();
				} catch (IOException e) {
					// done with it
				}
				in = null;
			}
		};
	}
}
