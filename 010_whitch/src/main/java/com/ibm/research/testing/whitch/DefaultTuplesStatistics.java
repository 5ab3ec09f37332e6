package com.ibm.research.testing.whitch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * An implementation of the TablesStatistics aimed to support the AutoDoc
 * ability to eliminate as much tests as it possible before an user do 
 * manual work.
 */
public class DefaultTuplesStatistics extends TuplesStatistics {

	/**
	 * Each column of a dontCareMap row holds one of these two strings, and the code tests them
	 * with equals, so only these constants may be stored there.
	 */
	private static final String USED_FOR_COVERAGE = "used";
	private static final String NOT_USED_FOR_COVERAGE = "not used";
	
	/**
	 * holds which tests are covered by each entry of the coverage statistics
	 */
	private Tuples dontCareMap;
	
	/**
	 * Holds how many interaction we look on (ways)
	 */
	private int interactionLevel = -1;
	
	/**
	 * Holds how many times we would like to cover each combination
	 */
	private int coverageFactor = -1;
	
	/**
	 * This list holds list of indexes of lines of the coverage statistics 
	 *  used to cover each line of the table
	 */
	private List coverageCombinationsInLine = null;
	
	/**
	 * Holds a list of table rows. ordered by the importance in covering the
	 * combinations settings.
	 */
	private List lineOrder = null; 
	
	/**
	 * The data type profile of the tuples
	 */
	private TypeProfile profile;
	
	/**
	 * The list of columns indexes of the default interactions
	 */
	private List interactions;
	
	
	/**
	 * Creates a new statistics to the contained table.
	 *
	 * @param 	tables  The table for this statistics.
	 * @param	interactionLevel   How many interaction to take into 
	 * 								account
	 * @param coverageFactor    How many times each interaction should be
	 * 							tested.
	 */
	public DefaultTuplesStatistics(Tuples tables,
			int interactionLevel, int coverageFactor) {
		// The coverage object must exist before createDontCareMap, which adds each row's
		// combinations to it, and createCoverageOrder must run last because it ranks rows by the
		// lists that createDontCareMap fills.
		super(tables);
		this.interactionLevel = interactionLevel;
		this.coverageFactor = coverageFactor;
		profile = tables.getTypeProfile();
		// No extra interactions are given here, so coverage is built from the interaction level
		// alone.
		interactions = new ArrayList();
		coverage = new CoverageStatistics(interactionLevel, profile);
		createDontCareMap();
		createCoverageOrder();
	}

	/**
	 * Creates a new statistics to the contained table.
	 * the given interactions are checked explicitly.
	 *
	 * @param 	tables  The table for this statistics.
	 * @param	interactionLevel   How many interaction to take into 
	 * 								account
	 * @param coverageFactor    How many times each interaction should be
	 * 							tested.
	 * @param interactions		List of additional interactions that we always
	 * 							want to cover.
	 */
	public DefaultTuplesStatistics(Tuples tables,
			int interactionLevel, int coverageFactor, List interactions) {
		super(tables);
		this.interactionLevel = interactionLevel;
		this.coverageFactor = coverageFactor;
		profile = tables.getTypeProfile();
		this.interactions = interactions;
		coverage = new CoverageStatistics(interactionLevel, profile, interactions);
		createDontCareMap();
		createCoverageOrder();
	}
	
	/**
	 * returns the coverage factor
	 *
	 * @return 	the coverage factor (minimal)
	 */
	public int getCoverageFactor(){
		return coverageFactor;
	}
	
	
	/**
	 * returns the interaction level
	 *
	 * @return the interaction level
	 */
	public int getInteractionLevel(){
		return interactionLevel;
	}
	
	/**
	 * returns the additional interactions
	 *
	 * @return  the list of additional interactions that we
	 * 			want to cover explicitly.
	 */
	public List getInteractions(){
		return interactions;
	}
	
	/**
	 * Sets the coverage factor of the model for statistics and 
	 * reorders the coverage order list.
	 *
	 * @param 	coverageFactor   the new coverage factor
	 */
	public void setCoverageFactor(int coverageFactor) {
		// Returning early when the value is unchanged skips rebuilding every per-row list.
		if (this.coverageFactor == coverageFactor) {
			return;
		}
		this.coverageFactor = coverageFactor;
		coverage = new CoverageStatistics(interactionLevel, profile, interactions);
		createDontCareMap();
		createCoverageOrder();
	}


	
	
	/**
	 * Sets the interaction level of the model for statistics and 
	 * reorders the coverage order list.
	 *
	 * @param 	interactionLevel the new level to look on interaction in.
	 */
	public void setInteractionLevel(int interactionLevel) {
		if (this.interactionLevel == interactionLevel) {
			return;
		}
		this.interactionLevel = interactionLevel;
	
		
		// A fresh CoverageStatistics is built for the new level, so counts start from zero before
		// the rows are refilled.
		coverage = new CoverageStatistics(interactionLevel, profile, interactions);
		createDontCareMap();
		createCoverageOrder();
	}

	
	/**
	 * Creates a new map of the don't care entries in the test cases in the table
	 * and the size of the needed map.
	 */
	private void createDontCareMap() {
		// Both per-row lists are rebuilt from scratch and filled in row order, so index j in each
		// matches row j of the table.
		dontCareMap = new Tuples(profile);
		coverageCombinationsInLine = new LinkedList();
		
		for (int j = 0; j < tuples.size(); j++){
			fillLineInDontCareMap(j);
		}
	}
	
	/**
	 * Fills the data about a given line in the table in the DontCareMap and
	 * in the coverageCombinations map.
	 * 
	 *
	 * @param 	line the table row in the table to fill the coverage fields for.
	 */
	private void fillLineInDontCareMap(int line) {
		List coveredCombinationsIndexes = new LinkedList();    // keeps all the coverage entries of the line
		
		Tuple test = (Tuple) tuples.get(line);

		Tuple dcEntry = new Tuple(profile);   // The don't care entry in the don 't care map
		
		// initializing the tuple to hold all the values as "not used for coverage"
		for (int i=0; i< dcEntry.size(); i++){
			dcEntry.set(i,NOT_USED_FOR_COVERAGE);
		}
		
		// for each of the interactions check whether this test uses it in the coverage
		for (int i=0; i < coverage.getInteractionsNumber(); i++){
			List values = new ArrayList();
			CoverageItem coverageTuple = coverage.getInteraction(i);
			boolean dcInLine = false;
			// An interaction counts for this row only when none of its columns holds a value of
			// class Variable; the first such value stops the check.
			for (int j=0; j < coverageTuple.size(); j++){ //checks if any of test values in the interaction is don't care
				int index = coverageTuple.get(j);
				Object value = test.get(index); 
				if (value.getClass().equals(Variable.class)){ 
					dcInLine = true;
					break;
				}
				else { // adds the current value to the LSF map index
					// Values are collected in the interaction's column order, which is the key
					// used by increaseCoverage and decreaseCoverage.
					values.add(test.get(coverageTuple.get(j)));
				}
			}
			if (!dcInLine ){
				coveredCombinationsIndexes.add(new Integer(i)); // updates the list of covered combinations indexes
				coverage.increaseCoverage(coverageTuple,values); //updates the coverage statistics in the indexed element by one 
				for (int j=0; j < coverageTuple.size(); j++) {  // updates the tuple to show that this place was used for coverage
					// A column is marked used if at least one counted interaction spans it;
					// columns never marked stay "not used" and count as don't cares.
					dcEntry.set(coverageTuple.get(j),USED_FOR_COVERAGE);
				}
			}
		}
		
		// LinkedList.add(index, e) throws if index is beyond the list size, so rows must be filled
		// in increasing order with no gaps.
		coverageCombinationsInLine.add(line,coveredCombinationsIndexes);  // adds the current line to the coverage combinations map
		dontCareMap.add(dcEntry); //adds the current line - tuple that describes all the Do not cares in the line   
	}
	
	/**
	 * Creates a new ordered list of lines according to their importance in 
	 * covering all combinations settings. 
	 */
	private void createCoverageOrder() {
		lineOrder = new LinkedList();
		
		for (int i=0; i< tuples.size() ; i++){
			try {
				updateCoverageOrder(i);	
			}
			catch (IndexOutOfBoundsException e){
				// An out-of-range row here means the per-row lists and the table are out of step,
				// so it is raised as an Error.
				throw new Error (e.getMessage());
			}
		}
	}
	
	/**
	 * update the coverage order vector with a new line that was added
	 *
	 * @param 	line number of the line in the table to update for
	 * @throws	IndexOutOfBoundsException if the entry to update is out of 
	 * 							the tables range (or negative)
	 */
	private void updateCoverageOrder(int line) 
			throws IndexOutOfBoundsException {

		
		if ((line < 0) || (line > tuples.size())){
			throw new IndexOutOfBoundsException("Can't access line No "+line);
		}		

		
		// lineOrder stays sorted by covered-interaction count, highest first. For example, with
		// counts [5,3,1], a new row with 3 goes in at position 1, ahead of the existing 3, and a
		// new row with 1 is appended.
		if (lineOrder.size() == 0){
			lineOrder.add(0,new Integer(line)); 
			return;
		}
		
		int lessImportantLine = getLessImportantTestCaseIndex();
		if (getCoveragesInLine(line) <= getCoveragesInLine(lessImportantLine)){
			lineOrder.add(new Integer(line));
			return;
		}
		else {
			for (int i=0; i < lineOrder.size();i++){
				int currentLineNumber = ((Integer) lineOrder.get(i)).intValue();
				if (getCoveragesInLine(line) >= getCoveragesInLine(currentLineNumber)){
					lineOrder.add(i,new Integer(line));
					break;
				}
			}
		}
	}
	

	/**
	 * update the coverage order vector with a new line that was deleted
	 *
	 * @param 	line number of the line in the table to update for 
	 * @throws	IndexOutOfBoundsException if the entry to update is out of 
	 * 							the tables range (or negative)
	 */
	private void updateCoverageOrderAfterLineDelete(int line) 
		throws IndexOutOfBoundsException{
		if ((line < 0) || (line > tuples.size())){
			throw new IndexOutOfBoundsException("Can't access line No "+line);
		}
		
		// shift the line numbers after the deleted line and drop the deleted one
		for (int i=0; i < lineOrder.size();i++){
			int lineNo = ((Integer)lineOrder.get(i)).intValue();
			if (lineNo > line){
				lineOrder.remove(i);
				lineOrder.add(i,new Integer(lineNo - 1));
			}
			
			if (lineNo == line){
				lineOrder.remove(i);
				i--;
			}
		
		}
		
		if (lineOrder.size() == 0){
			lineOrder.add(new Integer(line));
			return;
		}
		
		int lessImportantLine = getLessImportantTestCaseIndex();
		if (getCoveragesInLine(line) <= getCoveragesInLine(lessImportantLine)){
			lineOrder.add(new Integer(line));
		}
		else {
			for (int i=0; i < lineOrder.size();i++){
				int currentLineNumber = ((Integer) lineOrder.get(i)).intValue();
				if (getCoveragesInLine(line) <= getCoveragesInLine(currentLineNumber)){
					lineOrder.add(i, new Integer(line));
					return;
				}
			}
		}
	}
	
	
	
	/**
	 * returns the number of coverages in a given line of the table.
	 *
	 * @param 	 line the number of the line in the table to look for coverage for
	 * @return  the number of coverages in the given line
	 * @throws IndexOutOfBoundsException if the given entry is out of the table
	 * 									range.
	 */
	private int getCoveragesInLine(int line) throws IndexOutOfBoundsException{
		// A row's importance is the number of interactions it counts toward.
		if ((line < 0) || (line >= coverageCombinationsInLine.size())){
			throw new IndexOutOfBoundsException("Can't access line No "+line);
		}
		
		List coveragesInLine = (List) coverageCombinationsInLine.get(line);
		return coveragesInLine.size();
	}
	
	/**
	 * update the tables contained in the statistics so it will discall the 
	 * deleted test case.
	 *
	 * @param i the index of the deleted entry.
	 */
	public void deleteEntry(int i){
		// The row is read from the table, so this must be called before the row is removed from
		// it.
		Tuple test = (Tuple) tuples.get(i);
		deleteEntry(i, test);
	}
	
	
	/**
	 * update the tables contained in the statistics so it will discall the 
	 * deleted test case.
	 *
	 * @param i the index of the deleted entry.
	 * @param test the deleted test case	
	 */
	private void deleteEntry(int i, Tuple test){
		int coverageInd;
		// The removed row's combinations are subtracted using the given tuple, because the table
		// may no longer hold it.
		List coveragesInLine = (List) coverageCombinationsInLine.get(i);
		coverageCombinationsInLine.remove(i);
		
		for (int index = 0; index < coveragesInLine.size(); index++){
			List values = new ArrayList(); 
			coverageInd = ((Integer) coveragesInLine.get(index)).intValue();
			CoverageItem tuple = coverage.getInteraction(coverageInd);
			boolean dcInLine = false;
			for (int j=0; j < tuple.size(); j++){
				if (((Tuple)dontCareMap.get(i)).
							get(tuple.get(j)).equals(NOT_USED_FOR_COVERAGE)){
					dcInLine = true;
					break;
				}
				else {
					values.add(test.get(tuple.get(j)));
				}
			}
			if (! dcInLine)
				coverage.decreaseCoverage(tuple , values);
		}
		// The dontCareMap entry is read in the loop above, so it is removed only afterwards.
		dontCareMap.remove(i);
				
		// Walking backwards keeps the indexes valid while entries are removed and re-added. For
		// example, deleting row 2 from [4,2,7] drops the 2 and shifts the others down, giving
		// [3,6].
		for (int index = lineOrder.size() - 1; index >=0; index--){
			int lineNo = ((Integer)lineOrder.get(index)).intValue();
			if (lineNo >= i)
				lineOrder.remove(index);
			if (lineNo > i)
				lineOrder.add(index,new Integer(lineNo - 1));
		}
	}
	
	
	/**
	 * Returns the least important test case (in the reference of the
	 *         "don't care" automatic removal )
	 * @return  The table row that is the least important in the reference
	 * 			of the coverage.
	 */
	public int getLessImportantTestCaseIndex(){
		// Throws IndexOutOfBoundsException when lineOrder is empty, that is, when the table has no
		// rows.
		return ((Integer) lineOrder.get(lineOrder.size() - 1)).intValue();
	}
	
	/**
	 * Returns the most important test case (in the reference of the
	 *         "don't care" automatic removal )
	 * @return  The table row that is the most important in the reference
	 * 			of the coverage.
	 */
	public int getMostImportantTestCaseIndex(){
		// Throws IndexOutOfBoundsException when the table has no rows.
		return ((Integer) lineOrder.get(0)).intValue();
	}
	
	/**
	 * Should be called when a test case is added. 
	 */
	private void checkAddedLine() {
		// This assumes the new row was appended at the end. The row is filled first because
		// updateCoverageOrder reads its coverage count.
		fillLineInDontCareMap(tuples.size() - 1); 
		updateCoverageOrder(tuples.size() - 1); 
	}
	
	/**
	 * returns the coverage measure of the statistics. The coverage measure is 
	 * the relation between the number of covered combinations and the 
	 * number of all possible combinations[to a given coverage factor].
	 *
	 * @return the coverage measure
	 */
	public float getCoverageMesure(){
		return coverage.getCoverage();
	}
	
	/**
	 * Returns the number of don't care values in a given test case
	 * @param i The index of the test case to check in the indexing of the 
	 * 			test cases of the statistics.
	 * @return The number of don't care values in the test case
	 * @exception  IndexOutOfBoundsException if the given index is out of the 
	 * 				range of the tests
	 */
	public int getNumberDcInTuple(int i){
		int dcNumber = 0;
		
		if ((i < 0) || (i >= dontCareMap.size()))
			throw new IndexOutOfBoundsException("can't access line "+i+
									" int the don't care map");
		Tuple dcEntry = (Tuple) dontCareMap.get(i);
		for (int j=0; j < dcEntry.size() ; j++){
			if (dcEntry.get(j).equals(NOT_USED_FOR_COVERAGE)) {
				dcNumber ++;
			}
		}
			
		return dcNumber;
	}
	
	/**
	 * Returns true if the given entry in the table is a don't care
	 * @param i The index of the test case to check in the indexing of the 
	 * 			test cases of the statistics.
	 * @param j The index of the column in the test case to check.
	 * @return true if it's a don't care value.
	 * @exception  IndexOutOfBoundsException if the given index is out of the 
	 * 				range of the tests
	 */
	public boolean isDontCare(int i,int j){
		if ((i < 0) || (i >= dontCareMap.size()))
			throw new IndexOutOfBoundsException("can't access line "+i+
										" int the don't care map");
		Tuple dcEntry = (Tuple) dontCareMap.get(i);
		
		if ((j < 0) || (j >= dcEntry.size()))
			throw new IndexOutOfBoundsException("can't access value at "+j);
			
		if (dcEntry.get(j).equals(NOT_USED_FOR_COVERAGE)) {
			return true;
		}
		return false;
	}
	
	/**
	 * @return the number of don't cares that were left in the table.
	 */
	public int getDontCareNum(){
		int numberDc = 0;
		for (int i =0; i < dontCareMap.size(); i++){
			numberDc += getNumberDcInTuple(i);
		}
		return numberDc;
	}
	
	/**
	 * returns a table of all of the ways tuples that are not covered 
	 * in the statistics.
	 * @return the table holes
	 */
	public Tuples getHoles(){
		Tuples holesMap;						// The uncovered tuples
		holesMap = new Tuples(profile);
		
		for (int i=0; i<coverage.getInteractionsNumber() ; i++){
			CoverageItem tuple = coverage.getInteraction(i);
			Set tuplesValues = coverage.getCombinations(i);
			Iterator it  = tuplesValues.iterator();
			while (it.hasNext()){
				List values = (List) it.next();
				// Only combinations covered zero times are listed, even if others are still below
				// the coverage factor. Columns outside the interaction keep a fresh Tuple's
				// initial value.
				if (coverage.getCoverage(tuple, values) != 0)
					continue;
				Tuple test = new Tuple(profile);
				for (int j=0; j < tuple.size(); j++){				
					test.set(tuple.get(j), values.get(j));
				}
				holesMap.add(test);
			}
		}
		return holesMap;
		
	}
	
	/**
	 * 
	 * @return 	the number of the combinations that are not covered in
	 * 			the statistics.
	 */
	public int getNumberOfNotCoveredCombinations(){
		int notCovered = 0;
		for (int i=0; i<coverage.getInteractionsNumber() ; i++){
			CoverageItem tuple = coverage.getInteraction(i);
			Set tuplesValues = coverage.getCombinations(i);
			Iterator it  = tuplesValues.iterator();
			while (it.hasNext()){
				List values = (List) it.next();
				if (coverage.getCoverage(tuple, values) >= coverageFactor)
					continue;
				// This adds up the shortfall. For example, with factor 2 and counts 0 and 1, the
				// result is 2 + 1 = 3.
				notCovered += coverageFactor - coverage.getCoverage(tuple, values);
			}
		}
		return notCovered;
	}
	
	
	/**
	 * 
	 * @return 	the number of the unique combinations that are not covered in
	 * 			the statistics.
	 */
	public int getNumberOfNotCoveredUniqueCombinations(){
		int notCovered = 0;
		for (int i=0; i<coverage.getInteractionsNumber() ; i++){
			CoverageItem tuple = coverage.getInteraction(i);
			Set tuplesValues = coverage.getCombinations(i);
			Iterator it  = tuplesValues.iterator();
			while (it.hasNext()){
				List values = (List) it.next();
				if (coverage.getCoverage(tuple, values) >= coverageFactor)
					continue;
				// Each combination below the factor counts once. With factor 2 and counts 0 and 1,
				// the result is 2.
				notCovered ++;
			}
		}
		return notCovered;
	}
	
	/**
	 * 
	 * @return 	the number of the combinations that are are covered in
	 * 			the statistics.
	 */
	public int getNumberOfCoveredCombinations(){
		int covered = 0;
		for (int i=0; i<coverage.getInteractionsNumber() ; i++){
			CoverageItem tuple = coverage.getInteraction(i);
			Set tuplesValues = coverage.getCombinations(i);
			Iterator it  = tuplesValues.iterator();
			while (it.hasNext()){
				List values = (List) it.next();
				if (coverage.getCoverage(tuple, values) < coverageFactor)
					continue;
				// A combination counts only once it reaches the factor, so this result plus the
				// unique not-covered count equals the total number of combinations.
				covered ++;
			}
		}
		return covered;
	}
	
	
	/**
	 * update the tables contained in the statistics so it will register 
	 * the new added test case.
	 *
	 * @param op the add operation
	 */
	protected void handleAddTestCaseOperation(Tuples.AddTupleOperation op){
		checkAddedLine();
	}
	
	/**
	 * update the tables contained in the statistics so it will discall the 
	 * deleted test case.
	 *
	 * @param op the remove operation
	 */
	protected void handleRemoveTestCaseOperation(Tuples.RemoveTupleOperation op){
		// The removed tuple comes from the operation because the row is no longer in the table.
		Tuple test = op.getTuple();
		deleteEntry(op.getIndex(), test); 
	}
	
	
	/**
	 * update the tables contained in the statistics so it will contain the 
	 * new test case in the place of the old one.
	 *
	 * @param op the set operation
	 */
	protected void handleSetTestCaseOperation(Tuples.SetTupleOperation op){
		Tuple oldTest = op.getTestCase();
		int index = op.getIndex();
		List coveragesInLine = (List) coverageCombinationsInLine.get(index);
		
		Tuple dcEntry = (Tuple) dontCareMap.get(index); 

		// The old row's contributions are subtracted using the old test and the current dcEntry,
		// before that entry is reset below.
		for (int i=0; i < coveragesInLine.size(); i++){
			List values = new ArrayList(); 
			int coverageInd = ((Integer) coveragesInLine.get(i)).intValue();
			CoverageItem tuple = coverage.getInteraction(coverageInd);
			boolean dcInLine = false;
			for (int j=0; j<tuple.size();j++) {
				if ( dcEntry.get(tuple.get(j)).equals(NOT_USED_FOR_COVERAGE)){
					dcInLine = true;
					break;
				}
				else {
					values.add(oldTest.get(tuple.get(j)));
				}
			}
			if (! dcInLine) {
				coverage.decreaseCoverage(tuple, values);
			}
		}	
		
		// delete the line from the coverage ordered list (will add it again later)	
		for (int i=lineOrder.size() -1; i >= 0; i--){
			int lineNo = ((Integer)lineOrder.get(i)).intValue();
			if (lineNo == index){
				lineOrder.remove(i);
				break;
			}
		}	
		
		// update coverages in the new line
		coveragesInLine.clear();
		Tuple test = (Tuple) tuples.get(index);

		// initializing the tuple to hold all the values as "not used for coverage"
		for (int i=0; i< dcEntry.size(); i++){
			dcEntry.set(i,NOT_USED_FOR_COVERAGE);
		}
		
		// for each interaction check whether the test uses it in the coverage
		for (int i=0; i < coverage.getInteractionsNumber(); i++){
			List values = new ArrayList();
			CoverageItem coverageTuple = coverage.getInteraction(i);
			boolean dcInLine = false;
			for (int j=0; j < coverageTuple.size(); j++){
				Object value = test.get(coverageTuple.get(j)); 
				if (value.getClass().equals(Variable.class)){ 
					dcInLine = true;
					break;
				}
				else {
					values.add(test.get(coverageTuple.get(j)));
				}
			}
			if (! dcInLine ) {
				int coveredTimes = coverage.getCoverage(coverageTuple, values);
				// Unlike the initial fill, a replacing row does not claim combinations that are
				// already covered coverageFactor times.
				if (coveredTimes >= coverageFactor)
					continue;

				coveragesInLine.add(new Integer(i));
				coverage.increaseCoverage(coverageTuple,values);
				for (int j=0; j < coverageTuple.size(); j++) {
					dcEntry.set(coverageTuple.get(j),USED_FOR_COVERAGE);
				}
			}
		}
		// The row was taken out of lineOrder above and is reinserted here using its new count.
		updateCoverageOrder(index);
	}
	
	/**
	 * update the tables contained in the statistics so it will contain the 
	 * rows in the new order after the order of the table was changed.
	 *
	 * @param op the change order operation
	 */
	protected void handleChangeOrderOperation(Tuples.ChangeOrderOperation op){
	}

}
