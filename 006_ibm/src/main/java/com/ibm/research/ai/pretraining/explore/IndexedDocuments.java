/*
 * Opens a Lucene index once, at construction, and exposes its stored documents as Documents built
 * from the field named by SimpleSearcher.ID and SimpleSearcher.content. Each iterator walks
 * document numbers from 0 to maxDoc, skips deleted ones using the live-docs bits, and converts one
 * document at a time through NextOnlyIterator's getNext.
 */
package com.ibm.research.ai.pretraining.explore;

import com.ibm.bluej.util.common.Lang;
import com.ibm.bluej.util.common.NextOnlyIterator;
import com.ibm.research.ai.pretraining.retrieval.SimpleSearcher;
import com.ibm.sai.ie.model.Document;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.Iterator;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.MultiBits;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Bits;

/** Every passage stored in a Lucene index, as a Document of its id and text. */
public class IndexedDocuments implements Iterable<Document> {
	protected final IndexReader reader;

	public IndexedDocuments(String indexDir) {
		try {
			// The IOException is wrapped unchecked, so an unreadable index directory fails when
			// the object is constructed, not during iteration.
			reader = DirectoryReader.open(FSDirectory.open(Paths.get(indexDir)));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public Iterator<Document> iterator() {
		// This is null when the index has no deletions, hence the null check before each live
		// test.
		Bits live = MultiBits.getLiveDocs(reader);
		return new NextOnlyIterator<Document>() {
			int next = 0;

			@Override
			protected Document getNext() {
				try {
					while (next < reader.maxDoc()) {
						int d = next++;
						if (live != null && !live.get(d))
							continue;
						org.apache.lucene.document.Document ld = reader.document(d);
						return new Document(ld.get(SimpleSearcher.ID), SimpleSearcher.content(ld));
					}
					// Returning null tells NextOnlyIterator that the documents are exhausted.
					return null;
				} catch (IOException e) {
					return Lang.error(e);
				}
			}
		};
	}
}
