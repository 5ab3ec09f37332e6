package com.ibm.bluej.util.common.nlp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

/**
 * A simple regular expression based noun phrase chunker 
 */
public class SimpleNounPhraseChunker {

	private static final int originalText = 0;// 0 is the original text in the
												// output POS tagger format,
												// i.e., [text1, text2, ...]
	private static final int pos = 1;// 1 is the POS tag of, it is positioned
										// after the original text in the output
										// POS tagger format

	public static Set<String> getAllNounPhrases(String tokAndPos) {
		
		ArrayList<String[]> listOfTerms = new ArrayList<String[]>();
		int x = 0; 
		// Input is whitespace-separated "token/TAG" pairs. Splitting at the last slash lets a
		// token keep its own slashes: "1/2/CD" gives ["1/2", "CD"]. A pair with no slash makes
		// substring throw.
		for (String str : tokAndPos.split("\\s+")) {
			x = str.lastIndexOf("/");
			listOfTerms.add(new String[] { str.substring(0, x), str.substring(x + 1) });
		}

		String[] tok;
		String lastToken = null;
		String lastTag = null;
		List<List<Integer>> listOfTokenIndexesToMerge = new ArrayList<List<Integer>>();
		List<Integer> tmp = new ArrayList<Integer>();
		int indexOf = -1;
		
		/**
		 * Loop over tokens (and Pos Tags)	 
		 */
		for (int tokIndx = 0; tokIndx < listOfTerms.size(); tokIndx++) {
			tok = listOfTerms.get(tokIndx);
			
			//next token
			String[] nextTok = listOfTerms.size() > (tokIndx + 1) ? listOfTerms.get(tokIndx + 1) : null ; 
			
			// skip words like 'one of the says.. '
			boolean skip = false;
			if (nextTok != null 
					&& tok[originalText].equalsIgnoreCase("of") 
					&& (nextTok[pos].toUpperCase().contains("PRP") // to exclude pronouns
					|| (nextTok[pos].equalsIgnoreCase("DT") && !nextTok[originalText].equalsIgnoreCase("the")))   // to exclude determiners
				) {
				skip = true;
			}

			/**
			 * JJ: adjectives, '??': unknown tags
			 * NN: Nouns
			 * 'of the' is a common pattern in Noun Phrases
			 */
			if (!skip && (tok[pos].equals("JJ") || tok[pos].startsWith("NN") || tok[pos].startsWith("??")
					|| (lastTag != null && lastTag.startsWith("NN") && tok[originalText].equalsIgnoreCase("of"))
					|| (lastToken != null && lastToken.equalsIgnoreCase("of") && tok[originalText].equalsIgnoreCase("the"))

			)) {
				if(tok[originalText].equalsIgnoreCase("of")) {
					// Marks the token just before "of" as the place to cut an overlong phrase.
					indexOf = tokIndx - 1;
				}
				tmp.add(tokIndx);
				
			} else {
				// Remove determiners from the beginning of phrases
				if (tmp.size() > 1 && listOfTerms.get(tmp.get(0))[pos].equalsIgnoreCase("DT"))
					tmp.remove(0);

				/**
				 * Removes determiners from the end of phrases 
				 */
				if (tmp.size() > 1 && listOfTerms.get(tmp.get(tmp.size() - 1))[pos].equalsIgnoreCase("DT")) 
					tmp.remove(tmp.size() - 1);

				/**
				 * Long candidate phrases containing 'of' are cut before the
				 * token preceding 'of', and scanning resumes from there.
				 */
				
				if (tmp.size() > 6 && indexOf > -1) {
					// Drops the span from the token before "of" onward. The loop's increment then
					// resumes the scan at the "of" token itself.
					for (int zz = 0; zz < tmp.size(); zz++) {
						if (tmp.get(zz) == indexOf) {
							while (zz < tmp.size())
								tmp.remove(zz);
							tokIndx = indexOf;
						}
					}
				}
				// Single-token spans are not kept here; lone nouns are added by the pass below.
				if (tmp.size() > 1) {
					listOfTokenIndexesToMerge.add(tmp);
				}
				// A fresh list is needed because the previous one may now be stored in the result.
				tmp = new ArrayList<Integer>();
				indexOf = -1;
			}

			lastTag = tok[pos];
			lastToken = tok[originalText];
		}
		// A span still open at the end of input is kept even if it has one token.
		if (tmp.size() > 0) {
			listOfTokenIndexesToMerge.add(tmp);
		}

		/**
		 * Finds nouns and foreign word that have not participated in any NP
		 */
		for (int i = listOfTerms.size() - 1; i >= 0; i--) {
			if (listOfTerms.get(i)[pos].startsWith("N") || listOfTerms.get(i)[pos].startsWith("FW")) {
				boolean isPart = false;
				int t = listOfTokenIndexesToMerge.size() - 1;
				while (t >= 0 && !isPart) {
					isPart = listOfTokenIndexesToMerge.get(t).contains(i);
					t--;
				}

				if (!isPart) {
					tmp = new ArrayList<Integer>();
					tmp.add(i);
					listOfTokenIndexesToMerge.add(0, tmp);
				}
			}
		}

		/**
		 * Merges NP token spans into the final Noun Phrases text form
		 */
		Set<String> allNPs = new HashSet<String>(); 
		String str;
		for (List<Integer> mergedTokens : listOfTokenIndexesToMerge) {
			str = "";
			for (int i : mergedTokens)
				str += listOfTerms.get(i)[originalText] + " ";
			
			// Trimming removes the trailing space, and the set drops duplicate phrases.
			allNPs.add(str.trim());
		}

		return allNPs;
	}

	/**
	 * Testing
	 * @param args
	 */
	public static void main(String[] args) {
		Scanner in = new Scanner(System.in);
		String text;

		while (true) {
			System.out.println("---------------------\nInsert tokens with pos:");
			text = in.nextLine();

			if (text.equalsIgnoreCase("exit"))
				return;

			System.out.println(getAllNounPhrases(text));
		}
	}
}
