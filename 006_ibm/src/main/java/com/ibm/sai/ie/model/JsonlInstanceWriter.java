package com.ibm.sai.ie.model;

import com.ibm.bluej.util.common.FileUtil;
import com.ibm.bluej.util.io.MultiFileWriter;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

/** A writer that take a set of instances of a type, and writes them out as 
 * JSONL in a set of files.
**/
public class JsonlInstanceWriter<T> extends MultiFileWriter<PrintStream,T> {
	public JsonlInstanceWriter(File rootDir, int instancesPerFile) {
		super(rootDir,instancesPerFile,false);
	}
	
	public JsonlInstanceWriter(File rootDir) {
		this(rootDir,64000);
	}

	@Override
	protected String getExt() { return ".jsonl.gz"; }
	
	@Override
	protected void write(PrintStream stream, T obj) throws IOException {
		stream.println(JSONUtil.toJSON(obj));
	}
	
	@Override
	protected PrintStream getStream(File f) throws IOException {
		return FileUtil.getFilePrintStream(f.getAbsolutePath());		
	}

}
