package com.ibm.bluej.util.parallel;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.function.Consumer;

/** Reads a stream line by line on its own daemon thread. */
public class StreamEater {
	/** Hands each line of the reader to onLine until the end of the stream. */
	public static Thread eatStream(BufferedReader reader, Consumer<String> onLine) {
		Thread t = new Thread(() -> {
			try {
				String line;
				while ((line = reader.readLine()) != null)
					onLine.accept(line);
			} catch (IOException e) {
				// the stream was closed
			}
		});
		t.setDaemon(true);
		t.start();
		return t;
	}
}
