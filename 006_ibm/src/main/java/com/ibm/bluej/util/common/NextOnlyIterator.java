package com.ibm.bluej.util.common;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** An iterator written by giving only getNext, which returns null at the end. */
public abstract class NextOnlyIterator<T> implements Iterator<T> {
	private T next;
	private boolean done;

	/** The next element, or null when there are no more. */
	protected abstract T getNext();

	/** Called once when the end is reached. */
	public void close() {
	}

	@Override
	public boolean hasNext() {
		if (next == null && !done) {
			next = getNext();
			if (next == null) {
				done = true;
				close();
			}
		}
		return next != null;
	}

	@Override
	public T next() {
		if (!hasNext())
			throw new NoSuchElementException();
		T t = next;
		next = null;
		return t;
	}
}
