package com.ibm.research.ai.pretraining.retrieval;

import com.ibm.bluej.util.io.MultiFileJsonlWriter;
import com.ibm.sai.ie.model.JSONUtil;

import java.io.File;

/** A passage in the JSON form an Anserini-style indexer reads: id and contents. */
public class AnseriniDoc {
	public String id;
	public String contents;
	/** The document the passage comes from. */
	public String docid;
	/** The normalized text of the passage. */
	public String normalized;

	public AnseriniDoc() {
	}

	public AnseriniDoc(long pid, String docId, String text, String normText) {
		this.id = String.valueOf(pid);
		this.docid = docId;
		this.contents = text;
		this.normalized = normText;
	}

	/** Writes passages as JSON lines into numbered files of a directory; safe across threads. */
	public static class Writer implements AutoCloseable {
		protected final MultiFileJsonlWriter out;

		public Writer(File dir) {
			out = new MultiFileJsonlWriter(dir, 100000);
		}

		public synchronized void write(AnseriniDoc doc) {
			out.write(JSONUtil.toJSON(doc));
		}

		@Override
		public void close() {
			out.close();
		}
	}
}
