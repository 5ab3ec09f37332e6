/*
 * Opens file streams through openInput and openOutput, which add a gzip layer when the name ends
 * in ".gz"; openOutput also creates missing parent directories. The file readers and writers go
 * through these two. IOExceptions are rethrown unchecked through Lang.error rather than declared.
 * getLines and FileIterable return NextOnlyIterator instances that produce elements lazily and
 * mark the end by returning null.
 */
package com.ibm.bluej.util.common;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** File reading and writing; a name ending in ".gz" is read and written gzipped. */
public class FileUtil {

	private static InputStream openInput(File f) throws IOException {
		InputStream in = new FileInputStream(f);
		if (f.getName().endsWith(".gz")) {
			// The GZIPInputStream constructor reads the gzip header and throws if it is bad;
			// closing the file stream before rethrowing keeps the handle from being lost.
			try {
				in = new GZIPInputStream(in, 1 << 16);
			} catch (IOException e) {
				in.close();
				throw e;
			}
		}
		return in;
	}

	private static OutputStream openOutput(File f) throws IOException {
		File parent = f.getAbsoluteFile().getParentFile();
		if (parent != null)
			parent.mkdirs();
		// Buffering sits below the gzip layer, so compressed bytes reach the file in 64 KiB
		// blocks; the caller must close the returned stream to flush it and to write the gzip
		// trailer.
		OutputStream out = new BufferedOutputStream(new FileOutputStream(f), 1 << 16);
		if (f.getName().endsWith(".gz"))
			out = new GZIPOutputStream(out, 1 << 16);
		return out;
	}

	/** All the bytes of the stream, which is closed. */
	private static byte[] readBytes(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[1 << 16];
			int n;
			// read may return fewer bytes than the buffer holds on any call, so only the n bytes
			// returned are copied; -1 marks the end of the stream.
			while ((n = in.read(b)) != -1)
				buf.write(b, 0, n);
			return buf.toByteArray();
		} finally {
			in.close();
		}
	}

	private static String readAll(InputStream in) throws IOException {
		return new String(readBytes(in), StandardCharsets.UTF_8);
	}

	/** The lines of the file, read lazily. */
	public static Iterable<String> getLines(String filename) {
		// Each call to iterator opens the file again, so the Iterable can be walked more than
		// once; a failure to open surfaces when iterator is called, not when getLines is called.
		return () -> {
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(openInput(new File(filename)), StandardCharsets.UTF_8));
				return new NextOnlyIterator<String>() {
					@Override
					protected String getNext() {
						try {
							// readLine returns null at end of file, which NextOnlyIterator treats
							// as the end, calling close once.
							return reader.readLine();
						} catch (IOException e) {
							return Lang.error(e);
						}
					}

					@Override
					public void close() {
						try {
							reader.close();
						} catch (IOException e) {
							// already done
						}
					}
				};
			} catch (IOException e) {
				return Lang.error(e);
			}
		};
	}

	/** The whole file as a string, or null if it does not exist. */
	public static String readFileAsString(String filename) {
		return readFileAsString(new File(filename));
	}

	public static String readFileAsString(File f) {
		// A missing path or a directory gives null instead of an exception.
		if (!f.isFile())
			return null;
		try {
			return readAll(openInput(f));
		} catch (IOException e) {
			return Lang.error(e);
		}
	}

	/** A classpath resource as a string, or null if there is none. */
	public static String readResourceAsString(String name) {
		// ClassLoader resource names have no leading slash, so "/a/b.txt" is looked up as
		// "a/b.txt".
		if (name.startsWith("/"))
			name = name.substring(1);
		InputStream in = FileUtil.class.getClassLoader().getResourceAsStream(name);
		if (in == null)
			return null;
		try {
			return readAll(in);
		} catch (IOException e) {
			return Lang.error(e);
		}
	}

	public static boolean exists(String filename) {
		return new File(filename).exists();
	}

	public static PrintStream getFilePrintStream(String filename) {
		try {
			// Autoflush is off, so the caller must close the stream for buffered and gzip data to
			// reach the file.
			return new PrintStream(openOutput(new File(filename)), false, "UTF-8");
		} catch (IOException e) {
			return Lang.error(e);
		}
	}

	public static void writeFileAsString(File f, String content) {
		try (OutputStream out = openOutput(f)) {
			out.write(content.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			Lang.error(e);
		}
	}

	public static void writeFileAsString(String filename, String content) {
		writeFileAsString(new File(filename), content);
	}

	@SuppressWarnings("unchecked")
	public static <T> T loadObjectFromFile(File f) {
		// The object stream is closed first, then the raw stream; any failure, including a class
		// that cannot be found, is rethrown unchecked.
		try (InputStream raw = openInput(f); ObjectInputStream in = new ObjectInputStream(raw)) {
			return (T) in.readObject();
		} catch (Exception e) {
			return Lang.error(e);
		}
	}

	public static void saveObjectAsFile(File f, Object o) {
		try (ObjectOutputStream out = new ObjectOutputStream(openOutput(f))) {
			out.writeObject(o);
		} catch (IOException e) {
			Lang.error(e);
		}
	}

	public static void saveObjectAsFile(String filename, Object o) {
		saveObjectAsFile(new File(filename), o);
	}

	/** Gunzips the bytes. */
	public static byte[] uncompress(byte[] gzipped) {
		try {
			// readBytes closes the gzip stream when done.
			return readBytes(new GZIPInputStream(new ByteArrayInputStream(gzipped)));
		} catch (IOException e) {
			return Lang.error(e);
		}
	}

	public static String ensureSlash(String dir) {
		// Example: "out" becomes "out" plus the platform separator, while "out/" is returned
		// unchanged.
		return dir.endsWith("/") || dir.endsWith(File.separator) ? dir : dir + File.separator;
	}

	public static void ensureWorldReadable(File f) {
		f.setReadable(true, false);
	}

	/** The path without the extensions of its last part: "a/b.json.gz" gives "a/b". */
	public static String removeExtensions(String filename) {
		// The later of '/' and the platform separator marks the last path part; when there is
		// neither, -1 makes the dot search start at 0.
		int slash = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf(File.separatorChar));
		// The first dot after the last separator is taken, so every extension goes: "a/b.json.gz"
		// gives "a/b", and "a/.cfg" gives "a/".
		int dot = filename.indexOf('.', slash + 1);
		return dot == -1 ? filename : filename.substring(0, dot);
	}

	/** The file at f's path relative to baseIn, under baseOut; f's name under baseOut if f is baseIn. */
	public static File mirrorFile(File baseIn, File f, File baseOut) {
		String in = baseIn.getAbsolutePath();
		String path = f.getAbsolutePath();
		// Expects f to lie under baseIn. Example: baseIn /data and f /data/x/y.txt give rel
		// "x/y.txt"; the +1 skips the separator after the base path.
		String rel = path.length() > in.length() ? path.substring(in.length() + 1) : f.getName();
		return new File(baseOut, rel);
	}

	/** The regular files under a root (the root itself if it is a file), in name order. */
	public static class FileIterable implements Iterable<File> {
		protected final File root;
		protected final FileFilter filter;
		protected final boolean recursive;

		public FileIterable(File root) {
			this(root, null, true);
		}

		/**
		 * @param filter accepts the files to give, null for all
		 * @param recursive whether to descend into subdirectories
		 */
		public FileIterable(File root, FileFilter filter, boolean recursive) {
			this.root = root;
			this.filter = filter;
			this.recursive = recursive;
		}

		@Override
		public Iterator<File> iterator() {
			Deque<File> todo = new ArrayDeque<>();
			todo.add(root);
			return new NextOnlyIterator<File>() {
				@Override
				protected File getNext() {
					while (!todo.isEmpty()) {
						File f = todo.pollFirst();
						if (f.isDirectory()) {
							// Without recursion only the root directory is listed; any
							// subdirectory found under it is skipped.
							if (f != root && !recursive)
								continue;
							File[] children = f.listFiles();
							// listFiles returns null on an I/O error, and such a directory is
							// skipped.
							if (children == null)
								continue;
							List<File> sorted = new ArrayList<>(Arrays.asList(children));
							// A null comparator sorts by File's natural order, which compares the
							// abstract pathnames lexicographically.
							sorted.sort(null);
							for (int i = sorted.size() - 1; i >= 0; i--)
								todo.addFirst(sorted.get(i));
						} else if (f.isFile() && (filter == null || filter.accept(f))) {
							return f;
						}
					}
					// Returning null ends the iteration in NextOnlyIterator.
					return null;
				}
			};
		}
	}
}
