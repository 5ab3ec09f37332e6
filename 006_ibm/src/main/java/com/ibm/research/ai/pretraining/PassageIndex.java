package com.ibm.research.ai.pretraining;

/** Helpers for passages of an index. */
public class PassageIndex {
	public static int countNewlines(String text) {
		int count = 0;
		for (int i = 0; i < text.length(); i++)
			if (text.charAt(i) == '\n')
				count++;
		return count;
	}
}
