/*
 * Writes the fixed prefix, a blank line, and then the given content to a file, and returns that
 * same combined text.
 */
package com.ibm.research.ai.pretraining.explore;

import com.ibm.bluej.util.common.FileUtil;

import java.io.File;

public class StringChecker {
	public String fixed;
	
	public StringChecker(String fixed) {
		this.fixed = fixed;
	}

	public String write(String file, String content) {
		FileUtil.writeFileAsString(new File(file), fixed + "\n\n" + content);
		return fixed + "\n\n" + content;
	}
}
