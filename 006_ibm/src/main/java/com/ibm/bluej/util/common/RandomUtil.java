package com.ibm.bluej.util.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/** Random sampling helpers. */
public class RandomUtil {
	/** Up to n distinct members of c, in random order. */
	public static <T> List<T> getSample(Collection<T> c, int n) {
		List<T> all = new ArrayList<>(c);
		Collections.shuffle(all);
		return all.subList(0, Math.min(n, all.size()));
	}

	/** Removes and returns a random element. */
	public static <T> T removeRandom(List<T> list) {
		int i = ThreadLocalRandom.current().nextInt(list.size());
		T t = list.get(i);
		list.set(i, list.get(list.size() - 1));
		list.remove(list.size() - 1);
		return t;
	}

	public static <T> T randomMember(List<T> list) {
		return list.get(ThreadLocalRandom.current().nextInt(list.size()));
	}

	/** A uniform sample of fixed size from the items offered (reservoir sampling). */
	public static class Sample<T> implements Iterable<T> {
		private final int size;
		private final List<T> kept = new ArrayList<>();
		private long seen = 0;

		public Sample(int size) {
			this.size = size;
		}

		public synchronized void maybeSave(T t) {
			seen++;
			if (kept.size() < size) {
				kept.add(t);
			} else {
				long r = ThreadLocalRandom.current().nextLong(seen);
				if (r < size)
					kept.set((int) r, t);
			}
		}

		@Override
		public synchronized Iterator<T> iterator() {
			return new ArrayList<>(kept).iterator();
		}
	}
}
