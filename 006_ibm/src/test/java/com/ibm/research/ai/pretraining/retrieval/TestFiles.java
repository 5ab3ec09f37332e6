package com.ibm.research.ai.pretraining.retrieval;

import com.ibm.bluej.util.common.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.en.EnglishAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;

/** Test data helpers: files, small passage indexes in the layout the searchers read, captured output. */
public class TestFiles {
	/** Writes the lines (gzipped if the name ends in .gz) and returns the path. */
	public static String write(File f, String... lines) {
		FileUtil.writeFileAsString(f, String.join("\n", lines) + "\n");
		return f.getAbsolutePath();
	}

	/** An index of passages given as id, contents, id, contents, ... */
	public static String index(File dir, String... idAndContents) throws IOException {
		try (IndexWriter w = new IndexWriter(FSDirectory.open(Paths.get(dir.getAbsolutePath())),
				new IndexWriterConfig(new EnglishAnalyzer()))) {
			for (int i = 0; i < idAndContents.length; i += 2) {
				Document d = new Document();
				d.add(new StringField("id", idAndContents[i], Field.Store.YES));
				d.add(new TextField("contents", idAndContents[i + 1], Field.Store.YES));
				w.addDocument(d);
			}
		}
		return dir.getAbsolutePath();
	}

	public static List<String> lines(String file) {
		List<String> lines = new ArrayList<>();
		for (String line : FileUtil.getLines(file))
			lines.add(line);
		return lines;
	}

	public interface Job {
		void run() throws Exception;
	}

	/** What the job prints to standard output. */
	public static String stdout(Job job) throws Exception {
		PrintStream orig = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			job.run();
		} finally {
			System.setOut(orig);
		}
		String out = buf.toString("UTF-8");
		orig.print(out);
		return out;
	}
}
