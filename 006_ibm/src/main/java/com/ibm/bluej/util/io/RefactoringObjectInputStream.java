package com.ibm.bluej.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * An ObjectInputStream that resolves classes through the thread's context class loader as well,
 * so objects of classes loaded by another loader can be read.
 */
public class RefactoringObjectInputStream extends ObjectInputStream {
	public RefactoringObjectInputStream(InputStream in) throws IOException {
		super(in);
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		try {
			return super.resolveClass(desc);
		} catch (ClassNotFoundException e) {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			if (loader == null)
				throw e;
			return Class.forName(desc.getName(), false, loader);
		}
	}
}
