package com.ibm.research.testing.whitch;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.research.testing.whitch.util.Bag;
import com.ibm.research.testing.whitch.util.PluginConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Coverage statistics manager. The manager maintains statistics on coverage
 * with respect to coverage item that are subsets of a profile. So given a
 * TypeProfile and an integer t where 0<=t<= the number of use
 * attributes. For this profile, the coverage statistics manager maintains the
 * coverage statistics with respect to all possible coverage items that are
 * subsets of the profile with at most t attributes.
 */
public class CoverageStatistics {

	private static Class cls = CoverageStatistics.class;

	private static final ITracer g_log = RlmTracer.getTracer(PluginConstants.PLUGIN_ID);

	private int t;
	private TypeProfile profile;
	/**
	 * Histogram where entry k is the number of combinations covered exactly k times. It starts as
	 * [size()] and grows as counts rise.
	 */
	private List coveragesNumbers = null;
	/**
	 * Generated items come first, in lexicographic order, followed by any additional items.
	 */
	private List interactions = null;
	/**
	 * Total possible combinations over all items, counted by generateValues.
	 */
	private int entriesNumber;
	/**
	 * Maps a coverage item to its row in coveredCombinations and possibleCombinations.
	 */
	private Map indexMap = null;
	/**
	 * For each row, how many times each combination (a list of values) has been covered.
	 */
	private Bag[] coveredCombinations = null;
	/**
	 * Indexed by the coverage item index; each entry is the set of possible
	 * combinations for the coverage item (where a combination is a list of
	 * values).
	 */
	private Set[] possibleCombinations = null;

	/**
	 * Equal to t, or to the length of the longest additional item if that is longer.
	 */
	private int maxInteractionLength;

	/**
	 * Constructor for the coverage statistics manager
	 * 
	 * @param t
	 *            the depth of coverage (0<=t<=the number of attributes in the
	 *            profile)
	 * @param profile
	 *            the type profile
	 */
	public CoverageStatistics(int t, TypeProfile profile) {
		this.t = t;
		this.maxInteractionLength = t;
		entriesNumber = 0;
		this.profile = profile;

		indexMap = new HashMap();
		// Must run before the arrays are sized, because their length is the number of items.
		createInteractions();
		// initPlace adds to entriesNumber, so it must be zero before the loop.
		entriesNumber = 0;
		coveredCombinations = new Bag[getInteractionsNumber()];
		possibleCombinations = new Set[getInteractionsNumber()];

		for (int i = 0; i < getInteractionsNumber(); i++) {
			initPlace(getInteraction(i), i);
		}

		coveragesNumbers = new ArrayList();
		// Every combination starts uncovered. Example: three boolean attributes with t=2 give 3
		// pairs of 4 combinations each, so entry 0 is 12.
		coveragesNumbers.add(new Integer(this.size()));
	}

	/**
	 * Constructor for the coverage statistics manager
	 * 
	 * @param t
	 *            the depth of coverage (0<=t<=the number of attributes in the
	 *            profile)
	 * @param profile
	 *            the type profile
	 * @param additionalInteractions
	 *            list of additional coverage items to consider together with
	 *            the generated ones
	 */
	public CoverageStatistics(int t, TypeProfile profile, List additionalInteractions) {
		this.t = t;
		this.maxInteractionLength = t;
		entriesNumber = 0;
		this.profile = profile;

		indexMap = new HashMap();
		createInteractions();
		// A null list means no additional items.
		if (additionalInteractions == null) {
			additionalInteractions = new ArrayList();
		}
		for (int i = 0; i < additionalInteractions.size(); i++) {
			// Checked before any item is appended, so one bad element rejects the whole list.
			if (!(additionalInteractions.get(i) instanceof CoverageItem)) {
				throw new IllegalArgumentException(
						"the list of interactions includes bad elements");
			}
			CoverageItem ci = (CoverageItem) additionalInteractions.get(i);
			maxInteractionLength = ci.size() > maxInteractionLength ? ci.size()
					: maxInteractionLength;
		}
		// Appended after the generated items, so the generated indices stay the same.
		interactions.addAll(additionalInteractions);
		entriesNumber = 0;
		coveredCombinations = new Bag[getInteractionsNumber()];
		possibleCombinations = new Set[getInteractionsNumber()];

		for (int i = 0; i < getInteractionsNumber(); i++) {
			initPlace(getInteraction(i), i);
		}

		coveragesNumbers = new ArrayList();
		coveragesNumbers.add(new Integer(this.size()));
	}

	/**
	 * Get the maximum length of coverage items
	 * 
	 * @return the maximum length of coverage items for this profile (in
	 *         construction time it is equal or bigger of the depth of coverage
	 *         (the t param)
	 */
	public int getMaxInteractionLength() {
		return maxInteractionLength;
	}

	/**
	 * Get the number of interactions/coverage items with respect to which
	 * coverage is maintained
	 * 
	 * @return the number of interactions/coverage items with respect to which
	 *         coverage is maintained
	 */
	public int getInteractionsNumber() {
		return interactions.size();
	}

	/**
	 * Get the profile of this coverage statistics manager
	 * 
	 * @return profile
	 */
	public TypeProfile getProfile() {
		return profile;
	}

	/**
	 * Get the number of covered combinations
	 * 
	 * @param index
	 *            the index of the coverage item
	 */
	public int size(int index) throws IndexOutOfBoundsException {
		if ((index < 0) || (index >= coveredCombinations.length)) {
			throw new IndexOutOfBoundsException("can't access " + index + " line");
		}
		return coveredCombinations[index].size();
	}

	/**
	 * Get the coverage item for a given index
	 * 
	 * @param index
	 *            the index of the coverage item
	 * @return the coverage item for the given index
	 */
	public CoverageItem getInteraction(int index) throws IndexOutOfBoundsException {
		if ((index < 0) || (index >= getInteractionsNumber())) {
			throw new IndexOutOfBoundsException("can't access combination: " + index);
		}
		return (CoverageItem) interactions.get(index);
	}

	/**
	 * Get the coverage for a given coverage item and a combination
	 * 
	 * @param interaction
	 *            the coverage item
	 * @param values
	 *            the combination (as a list of values)
	 * @return the coverage of the combination in the coverage item
	 */
	public int getCoverage(CoverageItem interaction, List values) {
		// Unknown items and never-covered combinations both give 0.
		if (!indexMap.containsKey(interaction)) {
			return 0;
		} else {
			int row = ((Integer) indexMap.get(interaction)).intValue();

			if (coveredCombinations[row].contains(values)) {
				return coveredCombinations[row].getCount(values);
			} else {
				return 0;
			}
		}
	}

	/**
	 * Increase the coverage for a given coverage item and a combination
	 * 
	 * @param interaction
	 *            the coverage item
	 * @param values
	 *            the combination (as a list of values)
	 */
	public void increaseCoverage(CoverageItem interaction, List values)
			throws IndexOutOfBoundsException {
		// Items not known to this manager are ignored.
		if (!indexMap.containsKey(interaction)) {
			return;
		}

		int row = ((Integer) indexMap.get(interaction)).intValue();
		// Moves one combination from bucket count-1 to bucket count. Example: a third hit adds one
		// to bucket 3 and takes one from bucket 2.
		coveredCombinations[row].add(values);
		int count = coveredCombinations[row].getCount(values);
		this.increaseCoverageAmount(count);
		this.decreaseCoverageAmount(count - 1);
	}

	/**
	 * Decrease the coverage for a given coverage item and a combination
	 * 
	 * @param interaction
	 *            the coverage item
	 * @param values
	 *            the combination (as a list of values)
	 */

	public void decreaseCoverage(CoverageItem interaction, List values)
			throws IndexOutOfBoundsException {
		if (!indexMap.containsKey(interaction)) {
			return;
		}
		int row = ((Integer) indexMap.get(interaction)).intValue();
		// Moves one combination from bucket count+1 down to bucket count.
		coveredCombinations[row].remove(values);
		int count = coveredCombinations[row].getCount(values);
		this.increaseCoverageAmount(count);
		this.decreaseCoverageAmount(count + 1);

	}

	/**
	 * Get the total number of possible combinations
	 * 
	 * @return the total number of possible combinations
	 */
	public int size() {
		return entriesNumber;
	}

	private void increaseCoverageAmount(int place) {
		if (place < 0) {
			return;
		}
		// grow the list until a position in "place"
		while (coveragesNumbers.size() <= place) {
			coveragesNumbers.add(new Integer(0));
		}
		coveragesNumbers
				.set(place, new Integer(((Integer) (coveragesNumbers.get(place))).intValue() + 1));
	}

	private void decreaseCoverageAmount(int place) {
		// Out-of-range buckets are ignored, so a decrease never creates one.
		if ((place < 0) || (place >= coveragesNumbers.size()))
			return;
		coveragesNumbers
				.set(place, new Integer(((Integer) (coveragesNumbers.get(place))).intValue() - 1));
	}

	/**
	 * Create all interactions
	 */

	private void createInteractions() {
		interactions = new LinkedList();
		// t=0 yields no generated items, so size() stays 0 unless additional items add
		// combinations.
		if (t == 0) {
			return;
		}
		recursiveInteractionsBuilder(0, new int[t], 0);
	}

	/**
	 * The interactions parameter shadows the field; this.interactions below is the field. Produces
	 * every strictly increasing index tuple of length t. Example: 4 attributes with t=2 give
	 * [0,1],[0,2],[0,3],[1,2],[1,3],[2,3]. If t exceeds the number of attributes, none are
	 * produced.
	 */
	private void recursiveInteractionsBuilder(int current, int[] interactions, int field) {
		if (current == interactions.length) {
			// The array is reused while recursing, and the CoverageItem constructor copies it.
			this.interactions.add(new CoverageItem(interactions));
			return;
		}
		for (int i = field; i < profile.size(); i++) {
			interactions[current] = i;
			recursiveInteractionsBuilder(current + 1, interactions, i + 1);
		}
	}

	/**
	 * Initialize profile possible row for the map
	 */
	private void initPlace(CoverageItem el, int place) {
		indexMap.put(el, new Integer(place));
		possibleCombinations[place] = new HashSet();
		generateValues(place, el, new ArrayList());
		coveredCombinations[place] = new Bag();
	}

	/**
	 * Generate possible values
	 */
	private void generateValues(int place, CoverageItem newpoints, List values) {
		// Builds the Cartesian product of the item's attribute types by backtracking. Two boolean
		// attributes give 4 combinations, and an empty item gives one empty combination.
		if (values.size() != newpoints.size()) {
			Type type = profile.getAttribute(newpoints.get(values.size())).getType();
			for (int i = 0; i < type.size(); i++) {
				values.add(type.get(i));
				generateValues(place, newpoints, values);
				// Undoes the last choice before trying the next value.
				values.remove((values.size()) - 1);
			}
		} else {
			// Copied because values keeps changing during the search. entriesNumber counts every
			// product, even when the set already holds it.
			possibleCombinations[place].add(new ArrayList(values));
			entriesNumber++;
		}
	}

	/**
	 * Get the combinations for a given coverage item.
	 * 
	 * @param index
	 *            the index of the coverage item
	 * @return the combinations for the given coverage item
	 */
	public Set getCombinations(int index) {
		if ((index < 0) || (index >= possibleCombinations.length)) {
			throw new IndexOutOfBoundsException(
					"there is only " + possibleCombinations.length + "possible combinations");

		}
		return possibleCombinations[index];
	}

	/**
	 * Number of combinations which their coverage is smaller-than a given value
	 * for a given coverage item
	 * 
	 * @param index
	 *            the coverage item general index
	 * @param times
	 *            the coverage minimum value
	 * @return the total number of combinations that have minimum coverage for
	 *         their coverage item
	 * @throws IndexOutOfBoundsException
	 *             when the index is out of the coverage identifiers
	 */
	public int notCovered(int index, int times) throws IndexOutOfBoundsException {
		if ((index < 0) || (index >= possibleCombinations.length)) {
			throw new IndexOutOfBoundsException("can't access " + index + " interaction");
		}
		// Starts from times per possible combination, then subtracts each recorded count, capped
		// at times.
		int notCovered = times * possibleCombinations[index].size();

		for (Iterator it = this.coveredCombinations[index].multipleIterator(); it.hasNext();) {
			int count = coveredCombinations[index].getCount(it.next());
			notCovered -= (count > times) ? times : count;

		}

		return notCovered;
	}

	/**
	 * Prints the coverage: each combination and its coverage
	 */
	public void printCoverage() {
		final String METH_NAME = "printCoverage";
		g_log.trace(cls, METH_NAME, "Total Number of combinations: " + size());
		for (int i = 0; i < coveragesNumbers.size(); i++) {
			g_log.trace(cls, METH_NAME, "Total Number of combinations with coverage " + i + " : "
					+ ((Integer) coveragesNumbers.get(i)).intValue());
		}
		for (int i = 0; i < coveredCombinations.length; i++) {

			for (Iterator it = coveredCombinations[i].multipleIterator(); it.hasNext();) {
				CoverageItem el = (CoverageItem) interactions.get(i);
				g_log.trace(cls, METH_NAME, "interaction \" ");
				for (int j = 0; j < el.size(); j++)
					g_log.trace(cls, METH_NAME, el.get(j) + " " + "\":");
				List values = ((List) it.next());
				int count = coveredCombinations[i].getCount(values);
				// Only combinations covered more than once are listed.
				if (count > 1) {
					g_log.trace(cls, METH_NAME, "combination \" ");
					for (int j = 0; j < values.size(); j++) {
						g_log.trace(cls, METH_NAME, values.get(j) + " ");
					}
					g_log.trace(cls, METH_NAME, "\" has coverage " + count);
				}
			}
		}
	}

	/**
	 * Returns the coverage measure based on the coverage statistics
	 * 
	 * @return the coverage measure based on the coverage statistics
	 */
	public float getCoverage() {
		// Returns 1 when t is 0, even if additional items exist.
		if (t == 0) {
			return 1;
		}
		// Logs the full coverage on every call.
		printCoverage();

		if (size() == 0) {
			return 1;
		}

		// find the minimal coverage;
		int minCoverage = 0;
		for (; minCoverage <= coveragesNumbers.size(); minCoverage++) {
			if (((Integer) coveragesNumbers.get(minCoverage)).intValue() != 0) {
				break;
			}
		}
		if (minCoverage >= coveragesNumbers.size()) {
			return 0;
		}

		// calculate the coverage
		int minCoverageOccurances = ((Integer) coveragesNumbers.get(minCoverage)).intValue();

		// The integer part is the lowest coverage any combination has, and the fraction is the
		// share covered more than that. Example: size 12, with the lowest coverage 1 held by 3
		// combinations, gives 1 + 9/12 = 1.75.
		float coverage = minCoverage
				+ (((float) (size() - minCoverageOccurances)) / ((float) size()));

		return coverage;
	}
}
