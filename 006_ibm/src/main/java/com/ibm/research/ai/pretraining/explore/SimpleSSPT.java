/*
 * Reads JSON lines from every file under the input path and writes one SSPT record for each line
 * that has at least one passage answer span. Each record holds the query with its blank region
 * replaced by the blank token, and the passage split into the text before, at and after the first
 * answer span. main picks one of two line formats with oldStyle. Old-style lines can use the
 * alternative passage and get an id built from the file's relative path and line number. New-style
 * lines carry their own id.
 */
package com.ibm.research.ai.pretraining.explore;

import com.ibm.bluej.util.common.FileUtil;
import com.ibm.bluej.util.common.PropertyStruct;
import com.ibm.bluej.util.common.Span;
import com.ibm.bluej.util.common.Warnings;
import com.ibm.sai.ie.model.JSONUtil;
import com.ibm.sai.ie.model.JsonlInstanceWriter;

import java.io.File;
import java.util.List;

// Converts Instance data into SSPT instances, splitting the passage around the first answer span
public class SimpleSSPT {
	public static class Options extends PropertyStruct {
		private static final long serialVersionUID = 1L;
		public String in, out;
		public boolean useAltPassage = false;
		public String blankToken = "[BLANK]";
		public boolean oldStyle = false;
	}

	public static class SSPTInstance {
		public String id;
		public String query;
		public String passage_part1;
		public String passage_part2;
		public String passage_answer;
	}

	// When reading old style InstanceWithAlt lines
	static SSPTInstance line2Instance(String line, Options opts, String id, String blank) {
		UnrelatedSSPTPassages.InstanceWithAlt inst = JSONUtil.fromJSON(line, UnrelatedSSPTPassages.InstanceWithAlt.class);
		SSPTInstance sspt = new SSPTInstance();
		
		// The chosen passage is passed explicitly to the span lookup, so the spans are offsets
		// into whichever passage will be split.
		String passage = opts.useAltPassage ? inst.altPassage : inst.passage;
		List<Span> spans = inst.getAltPassageSpans(passage);
		if (spans.isEmpty()) {
			Warnings.limitWarn("NO PASSAGE SPAN", 10, "No passage span!");
			return null;
		}
		// Only the first span is used, even when the answer occurs several times.
		Span span = spans.get(0);

		sspt.id = id;
		// Example: for the query "Paris is the capital" with a blank at 0..5, the result is "" + "
		// [BLANK] " + "is the capital", which is " [BLANK] is the capital".
		sspt.query = inst.query.substring(0, inst.blank.start).trim() + blank + inst.query.substring(inst.blank.end).trim();
		// Each part is trimmed, so the whitespace next to the answer is lost, and consumers must
		// add separators back when rejoining the parts.
		sspt.passage_part1 = passage.substring(0, span.start).trim();
		sspt.passage_answer = span.substring(passage).trim();
		sspt.passage_part2 = passage.substring(span.end).trim();
		return sspt;
	}

	static SSPTInstance line2Instance(String line, String blank) {
		Instance inst = JSONUtil.fromJSON(line, Instance.class);
		SSPTInstance sspt = new SSPTInstance();
		
		String passage = inst.passage;
		List<Span> spans = inst.getPassageSpans();
		if (spans.isEmpty()) {
			Warnings.limitWarn("NO PASSAGE SPAN", 10, "No passage span!");
			return null;
		}
		Span span = spans.get(0);

		// New-style records supply their own id, so the file path and line number are ignored
		// here.
		sspt.id = inst.id;
		sspt.query = inst.query.substring(0, inst.blank.start).trim() + blank + inst.query.substring(inst.blank.end).trim();
		sspt.passage_part1 = passage.substring(0, span.start).trim();
		sspt.passage_answer = span.substring(passage).trim();
		sspt.passage_part2 = passage.substring(span.end).trim();
		return sspt;
	}

	public static void main(String[] args) {
		Options opts = new Options();
		opts.fromCommandLine(args);

		// The token is padded with spaces because the query text on each side of it is trimmed.
		String blank = " "+opts.blankToken+" ";
		
		// This length is used to strip the input root from each file path. For example, with
		// in=/data, the first line of /data/a/b.jsonl gets the id "/a/b.jsonl:0".
		int prefixLen = new File(opts.in).getAbsolutePath().length();
		JsonlInstanceWriter<SSPTInstance> writer = new JsonlInstanceWriter<>(new File(opts.out));
		for (File f : new FileUtil.FileIterable(new File(opts.in))) {
			int lineNum = 0;
			String fname = f.getAbsolutePath().substring(prefixLen);
			for (String line : FileUtil.getLines(f.getAbsolutePath())) {
				SSPTInstance inst = null;
				if (opts.oldStyle)
					inst = line2Instance(line, opts, fname+":"+lineNum, blank);
				else 
					inst = line2Instance(line, blank);		
				if (inst != null)
					writer.write(inst);
				// The line number also advances for lines that produced no instance, so ids always
				// match positions in the file.
				lineNum++;
			}
		}
		writer.close();
		
	}
}
