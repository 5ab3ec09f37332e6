package com.ibm.bluej.util.common.nlp;

import org.apache.commons.lang3.StringUtils;

/**
 * A Simple Spell Checker
 */
public class SimpleSpellChecker{
	/**
	 *  A very simple tiny spell checking
	 */
	public static boolean isSameTermAfterCheckingSpellingVairance(String firstTerm, String secondTerm){

		// Terms of only capitals and whitespace never match mixed or lower-case ones, e.g. "US"
		// versus "us".
		if(firstTerm.matches("[A-Z\\s]+") ^ secondTerm.matches("[A-Z\\s]+")) // only one of them matches and the other does not match
			return false;

		firstTerm = firstTerm.toLowerCase();
		secondTerm = secondTerm.toLowerCase();
		
		if(firstTerm.replaceAll("\\s+", "").equalsIgnoreCase(secondTerm.replaceAll("\\s+", ""))) {  // A black Cat vs a Black cat ==> Straight matching after lower case conversion
			return true;
		}
		else if(firstTerm.length() < 4 || secondTerm.length() < 4){  // short terms are not checked for spelling variance
			return false ;
		}
		else if(StringUtils.getLevenshteinDistance(firstTerm, secondTerm) == 1 ){ // possible spelling variance using edit distance
			return true;
		}
		return false ;
	}

}
