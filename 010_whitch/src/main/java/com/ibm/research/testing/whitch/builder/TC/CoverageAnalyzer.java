package com.ibm.research.testing.whitch.builder.TC;

import com.ibm.research.testing.whitch.CoverageItem;
import com.ibm.research.testing.whitch.CoverageStatistics;
import com.ibm.research.testing.whitch.Type;
import com.ibm.research.testing.whitch.util.Bag;

import java.util.ArrayList;
import java.util.List;

/**
 * The coverage analyzer
 */
public class CoverageAnalyzer {
    
    /**
     * The table of the coverage of a particular Tuple
     */
    private Bag[][] table = null;
    
    /**
     * The coverage statistics for the tuple set
     */
    private CoverageStatistics coverage;
    
    /**
     * Creates the coverage analizer
     * @param coverage the coverage statistics
     * @param coverageFactor {@code t} - the interaction coverage parameter
     * @param newLine a new {@link Tuple} array
     *                (this array may be partialy filled)
     */
    public CoverageAnalyzer(CoverageStatistics coverage,
                            int coverageFactor,
                            Object[] newLine) {
        
        // The profile and the interaction lengths are read from this field, so it must be set
        // before createTable runs.
        this.coverage = coverage;
        
        // Creates the table
        createTable();
        
        // For each interaction, fills corresponding its not covered combinations
        // in the table
        for (int i = 0; i < coverage.getInteractionsNumber(); i++){
            CoverageItem tuple = coverage.getInteraction(i);
            // The count of unset places picks the table row: an interaction with k unset places in
            // newLine adds to row k - 1.
            int uncoveredFields = numberOfNotSetPlacesInCombination(newLine,
                                                                    tuple);
            
            // Interactions already fully set add nothing here. Without this guard their row would
            // be -1, and the first combination still needed would make get throw.
            if (uncoveredFields > 0){
                fillTable(tuple, newLine, uncoveredFields, coverageFactor);
            }
        }
    }
    
    /**
     * Creates the table of zero coverage
     */
    private void createTable() {
        
        // Rows are indexed by unset places minus one, so there is one row per possible interaction
        // length. There is one column per profile field.
        table = new Bag[coverage.getMaxInteractionLength()][];
        for (int i = 0; i < coverage.getMaxInteractionLength(); i++) {
            table[i] = new Bag[coverage.getProfile().size()];
            for (int j = 0; j < coverage.getProfile().size(); j++) {
                table[i][j] = new Bag();
            }
        }
    }
    
    /**
     * Gets the number of not covered places in the Tuple
     * @param newLine a new {@link Tuple} array
     * @param tuple a coverage item to check
     * @return the number of not covered places in the Tuple
     */
    private int numberOfNotSetPlacesInCombination(Object[] newLine,
                                                  CoverageItem tuple) {
        
        int num = 0;
        for (int i = 0; i < tuple.size(); i++) {
            // Interaction entries are field indices into newLine, so newLine must be at least as
            // long as the profile.
            if (newLine[tuple.get(i)] == null) {
                num++;
            }
        }
        return num;
    }
    
    /**
     * Fills the table for all subInteractions fot the Tuple
     * @param tuple a coverage item to add
     * @param newLine a new {@link Tuple} array
     * @param uncoveredFields the number of not covered places in the Tuple
     * @param coverageFactor {@code t} - the interaction coverage parameter
     */
    private void fillTable(CoverageItem tuple, Object[] newLine, int uncoveredFields,
                           int coverageFactor) {
        
        fillTable(tuple, newLine, coverageFactor, 0, uncoveredFields);
    }
    
    /**
    * Generate all possible subInteractions for the Tuple.
    * This function calls itself recursively. Then it calls
    * updateTable function to update the teable
    * @param tuple a coverage item to add
    * @param newLine a new {@link Tuple} array
    * @param coverageFactor {@code t} - the interaction coverage parameter
    * @param start the number of the coverage item field to process next
    * @param uncoveredFields the number of not covered places in the Tuple
    */
    private void fillTable(CoverageItem tuple, Object[] newLine,
                           int coverageFactor, int start, int uncoveredFields) {
        
        // Every field of the interaction now holds a value, so this is one complete combination.
        if (start>=tuple.size()) {
            updateTable(tuple, newLine, coverageFactor, uncoveredFields);
            return;
        }
        int currentField = tuple.get(start);

        // Each unset field is tried with every value of its type. Two unset fields with 3 and 4
        // values reach updateTable 12 times.
        if (newLine[currentField] == null) {
            Type type = coverage.getProfile().getAttribute(currentField).getType();
            for (int i = 0; i < type.size(); i++) {
                newLine[currentField] = type.get(i);
                fillTable(tuple, newLine, coverageFactor, start + 1, uncoveredFields);
            }
            // Clears the place again so newLine leaves the constructor as it came in. Without this
            // the last type value would stay in the caller's line.
            newLine[currentField] = null;
        } else {
            fillTable(tuple, newLine, coverageFactor, start + 1, uncoveredFields);
        }
    }
    
    /**
     * Updates the table. This function is called by fillTable.
     * It checks that a subInteraction is covered less than {@code coverageFactor}
     * times and then updates the table
     * @param tuple a coverage item to add
     * @param newLine a new {@link Tuple} array
     * @param coverageFactor {@code t} - the interaction coverage parameter
     * @param uncoveredFields the number of not covered places in the Tuple
     */
    private void updateTable(CoverageItem tuple, Object[] newLine,
                             int coverageFactor, int uncoveredFields) {
        
        List values = new ArrayList();
        for (int i = 0; i < tuple.size(); i++)
            values.add(newLine[tuple.get(i)]);
        
        // Only combinations covered fewer than coverageFactor times are counted. Every field of
        // such a combination is credited in the interaction's row, whether its value was given or
        // trial.
        if (coverage.getCoverage(tuple, values) < coverageFactor) {
            for (int i = 0; i < tuple.size(); i++)
                if (newLine[tuple.get(i)] != null)
                    increase(uncoveredFields - 1, tuple.get(i), newLine[tuple.get(i)]);
        }
    }
    
    /**
     * Gets the value from the coverage table by thre parameters:
     * {@code x} - the coverage item number
     * {@code y} - the {@link Tuple} field number
     * {@code value} - the value of this field
     * @param x the coverage item number
     * @param y the {@link Tuple} field number
     * @param value the value of this field
     * @return the value from the coverage table
     * @throws IndexOutOfBoundsException if {@code x} or {@code y} are less then
     *                                   zero or more then table size
     */
    public int get(int x, int y, Object value) throws IndexOutOfBoundsException {
        
        // A null value is rejected with the same exception as a bad index.
        if (x < 0 || y < 0 || value == null) { 
            throw new IndexOutOfBoundsException("can't access (" + x + "," + y + ") value");
        }            
        if (x >= table.length) { 
            throw new IndexOutOfBoundsException("can't access (" + x + "," + y + ") value");
        }
        if (y >= table[x].length) { 
            throw new IndexOutOfBoundsException("can't access (" + x + "," + y + ") value");
        }
        return table[x][y].getCount(value);
    }
    
    /**
     * Sets the value from the coverage table by thre parameters:
     * {@code x} - the coverage item number
     * {@code y} - the {@link Tuple} field number
     * {@code value} - the value of this field
     * @param x the coverage item number
     * @param y the {@link Tuple} field number
     * @param value the value of this field
     * @param multiplicity the amount
     * @throws IndexOutOfBoundsException if {@code x} or {@code y} are less then
     *                                   zero or more then table size
     */
    public void set(int x, int y, Object value, int multiplicity)
                                              throws IndexOutOfBoundsException {
        
        if (x < 0 || y < 0 || value == null) { 
            throw new IndexOutOfBoundsException("can't access (" + x + "," + y + ") value");
        }            
        if (x >= table.length) { 
            throw new IndexOutOfBoundsException("can't access (" + x + "," + y + ") value");
        }
        if (y >= table[x].length) {
            throw new IndexOutOfBoundsException("can't access (" + x + "," + y + ") value");
        }
        // The count is moved to multiplicity one add or remove at a time. Count 2 set to 5 adds
        // three times; an equal count leaves the bag unchanged.
        int oldMultiplicity = table[x][y].getCount(value);
        int delta = multiplicity - oldMultiplicity;
        if (delta > 0) {
            for (int i = 0; i < delta; i++) {
                table[x][y].add(value);            
            }
            return;
        } else {
            for (int i = 0; i < -delta; i++) {
                table[x][y].remove(value);            
            }
            return;
        }
    }

    /**
     * Increases the value in the coverage table by thre parameters:
     * {@code x} - the coverage item number
     * {@code y} - the {@link Tuple} field number
     * {@code value} - the value of this field
     * @param x the coverage item number
     * @param y the {@link Tuple} field number
     * @param value the value of this field
     * @throws IndexOutOfBoundsException if {@code x} or {@code y} are less then zero
     *                                   or more then table size
     */
    public void increase(int x, int y, Object value) throws IndexOutOfBoundsException {
        
        set(x, y, value, 1 + get(x, y, value));
    }
}
