package com.ibm.bluej.util.parallel;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.List;
import java.util.function.Consumer;

/**
 * A class for communicating with a process via its standard input / output.
 * The names are from the perspective of our class; "stdout" data is flowing from 
 * the process to us, while "stdin" data is flowing from us into the process.
 *
 */
public abstract class PipedProcess {
	protected PrintStream stdin;
	protected Process process;
	
	/**
	 * Invoke a process according to the commandLine given, with lines being sent to 
	 * onStdout when data comes in over the process's stdout and to onStderr when data
	 * comes in over the process's stderr.
	 * @param commandLine
	 * @param onStdout
	 * @param onStderr
	 */
	protected void init(List<String> commandLine, Consumer<String> onStdout, Consumer<String> onStderr) {
		ProcessBuilder pb = new ProcessBuilder();
		pb.command(commandLine);
		try {
			process = pb.start();
			
			StreamEater.eatStream(new BufferedReader(new InputStreamReader(process.getInputStream())), onStdout);
			StreamEater.eatStream(new BufferedReader(new InputStreamReader(process.getErrorStream())), onStderr);
			stdin = new PrintStream(new BufferedOutputStream(process.getOutputStream()));
		}
		catch (IOException ioe) {
			throw new Error(ioe);
		}
	}
	
	protected void waitFor() {
		try {
			process.waitFor();
		}
		catch (Exception ex) {
			throw new Error(ex);
		}
	}
}
