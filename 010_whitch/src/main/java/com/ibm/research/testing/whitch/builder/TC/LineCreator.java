package com.ibm.research.testing.whitch.builder.TC;

import com.ibm.research.testing.whitch.CoverageItem;
import com.ibm.research.testing.whitch.CoverageStatistics;
import com.ibm.research.testing.whitch.Tuple;
import com.ibm.research.testing.whitch.TuplesStatistics;
import com.ibm.research.testing.whitch.Type;
import com.ibm.research.testing.whitch.TypeProfile;
import com.ibm.research.testing.whitch.Variable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * The class creates a new {@link Tuple} and add it into a tuple set
 * (helps to increase the coverage as well, if the {@link Tuple} is already
 * added into the tuple set)
 */
public class LineCreator {
    
    /**
     * A constant to create an empty place in {@link Tuple}
     */
    private final static int EMPTY = -1;
    
    /**
     * Adds a new {@link Tuple} into a tuple set
     * @param t {@code t}-factor for the request interaction coverage
     * @param coverage the coverage statistics
     * @return a new {@link Tuple}
     */
    public static Tuple addNewLineInToCoveringMatrix(int t,
                                                     CoverageStatistics coverage) {
        
        // A null result tells callers that no line was made.
        if (coverage == null) {
            return null;
        }
        // Seeds the line with one uncovered combination. Null means no interaction still needs
        // covering, so no line is made.
        Object[] values = putFirstTMostCoveredValues(coverage, t);
        if (values == null) {
            return null;
        }
        // Each true pass fills exactly one empty place, so the loop runs at most values.length
        // times.
        while (findBestPlaceAndValue(coverage, values, t)) {
        }
        for (int i = 0; i < values.length; i++) {
            if (values[i] == null) {
                // Places that no pass filled become the "DC" variable, so the tuple never holds
                // null.
                values[i] = Variable.getInstance("DC");
            }
        }
        return new Tuple(new ArrayList(Arrays.asList(values)),
                         coverage.getProfile());
    }

    /**
     * Updates the existed {@link Tuple} or creates a new {@link Tuple} 
     * with a fixed value into a tuple set
     * @param tuple a current {@link Tuple} which will be changed
     * @param t {@code t}-factor for the request interaction coverage
     * @param coverage the coverage statistics
     * @param fixedPlace a position of the fixed value in the {@link Tuple}
     * @return an updated {@link Tuple}
     */
    public static Tuple updateLineFromCoveringMatrix(Tuple tuple, int t,
                                                     CoverageStatistics coverage,
                                                     int fixedPlace) {
        if (tuple == null) {
            return null;
        }
        if (coverage == null) {
            return null;
        }
        Object[] values = new Object[tuple.size()];
        if (values == null) {
            return null;
        }
        for (int i = 0; i < values.length; i++) {
            // This test does not depend on i. If the fixed place holds a Variable, the whole line
            // is rebuilt from empty; otherwise it is copied, and only places still null in the
            // copy are filled.
            if (tuple.get(fixedPlace) instanceof Variable) {
                values[i] = null;
            } else {
                values[i] = tuple.get(i);
            }
        }
        while (findBestPlaceAndValue(coverage, values, t)) {
        }
        for (int i = 0; i < values.length; i++) {
            if (values[i] == null) {
                values[i] = Variable.getInstance("DC");
            }
        }
        return new Tuple(new ArrayList(Arrays.asList(values)),
                         coverage.getProfile());
    }

    /**
    * Updates the existed {@link Tuple} or creates a new {@link Tuple} 
     * with a fixed value into a tuple set
     * @param tuple a current {@link Tuple} which will be changed
     * @param t {@code t}-factor for the request interaction coverage
     * @param statistics the statistics for the tuple set
     * @param fixedPlace a position of the fixed value in the {@link Tuple}
     * @return an updated {@link Tuple}
     */
    public static Tuple updateLineFromCoveringMatrix(Tuple tuple, int t,
                                                     TuplesStatistics statistics,
                                                     int fixedPlace) {
        
        CoverageStatistics coverage = statistics.getCoverageStatistics();
        if (tuple == null) {
            return null;
        }
        if (coverage == null) {
            return null;
        }
        Object[] values = new Object[tuple.size()];
        if (values == null) {
            return null;
        }
        for (int i = 0; i < values.length; i++) {
            if (tuple.get(fixedPlace) instanceof Variable ||
                    statistics.isDontCare(fixedPlace, i)) {
                values[i] = null;
            } else {
                values[i] = tuple.get(i);
            }
        }
        while (findBestPlaceAndValue(coverage, values, t)) {
        }
        for (int i = 0; i < values.length; i++) {
            if (values[i] == null) {
                values[i] = Variable.getInstance("DC");
            }
        }
        return new Tuple(new ArrayList(Arrays.asList(values)),
                         coverage.getProfile());
    }
    
    /**
     * Puts some new values to the free places in a new {@link Tuple}.
     * This values help addNewLineInToCoveringMatrix to find the new {@link Tuple}
     * with the best increasing coverage level
     * @param place a not covered coverage item place
     * @param coverage the coverage statistics
     * @param t {@code t}-factor for the request interaction coverage
     * @return a new {@link Tuple} with filled fields and nulls in the empty places
     */
    private static Object[] putFirstTValues(int place,
                                            CoverageStatistics coverage,
                                            int t) {
        
        // Starting at t means only combinations covered fewer than t times are candidates.
        int minCoverageMeasure = t;
        List missingValues = null;
        CoverageItem tuple = coverage.getInteraction(place);
        Set notCovered = coverage.getCombinations(place);
        Iterator it = notCovered.iterator();
        while (it.hasNext()) {
            List values = (List)it.next();
            int coverageMeasure = coverage.getCoverage(tuple, values);

            // The best case: a coverage measure is equal to zero
            if (coverageMeasure == 0) {
               // A combination with zero coverage is taken at once; the first in the set's
               // iteration order wins.
               return createNewTest(coverage.getProfile(), tuple, values);
            }

            // Checks if another case has the best coverage mesure
            if (coverageMeasure < minCoverageMeasure) {
                // The strict comparison keeps the earliest of equally covered combinations.
                minCoverageMeasure = coverageMeasure;
                missingValues = values;
            }
        }
        // Null when every combination of this interaction is already covered at least t times.
        if (missingValues == null) {
            return null;
        }
        return createNewTest(coverage.getProfile(), tuple, missingValues);
    }
    
    /**
     * Creates a new test by filling non-set fields of the test.
     * @param profile the profile of the test case
     * @param tuple a coverage item to deal with
     * @param values some values of this coverage item to be added to the test case
     * @return a new test with the given values set and nulls elsewhere
     */
    private static Object[] createNewTest(TypeProfile profile,
                                          CoverageItem tuple,
                                          List values) {
        
        Object[] test = new Object[profile.size()];
        for (int i=0; i<test.length; i++) {
            test[i] = null;
        }
        for (int i=0; i<values.size(); i++) {
            // values.get(i) goes to field tuple.get(i), so values must follow the interaction's
            // field order and be no longer than it.
            test[tuple.get(i)] = values.get(i);
        }
        return test;
    }

    /**
     * Finds amd returns a {@link Tuple} with some new values
     * of the most "covered tuple"
     * @param coverage the coverage statistics
     * @param t {@code t}-factor for the request interaction coverage
     * @return a new {@link Tuple} with filled fields and nulls in the empty places
     */
    private static Object[] putFirstTMostCoveredValues(CoverageStatistics coverage,
                                                       int t) {
        
        // Zero doubles as "none found yet". This works because fully covered interactions are
        // skipped.
        int minNotCovered = 0;
        int minNotCoveredPlace = EMPTY;
        for (int i = 0; i < coverage.getInteractionsNumber(); i++) {
            int notCovered = coverage.notCovered(i,t);
            if (notCovered == 0) {
                continue;
            }
            // Picks the interaction with the fewest uncovered combinations, zero excluded; ties
            // keep the lower index. Counts 0, 5, 2, 2 pick index 2.
            if (minNotCovered == 0 || notCovered < minNotCovered) {
                minNotCovered = notCovered;
                minNotCoveredPlace = i;
            }
        }
        if (minNotCovered == 0) {
            return null;
        }
        return putFirstTValues(minNotCoveredPlace,coverage,t);
    }

    /**
     * Finds amd returns a {@link Tuple} with some new values
     * of the most "uncovered tuple" (this function is not used)
     * @param coverage the coverage statistics
     * @param t {@code t}-factor for the request interaction coverage
     * @return a new {@link Tuple} with filled fields and nulls in the empty places
     */
    private static Object[] putFirstTMostUncoveredValues(CoverageStatistics coverage,
                                                         int t) {
        
        int maxNotCovered = 0;
        int maxNotCoveredPlace = EMPTY;
        for (int i = 0; i < coverage.getInteractionsNumber(); i++) {
            int notCovered = coverage.notCovered(i,t);
            if (notCovered > maxNotCovered) {
                maxNotCovered = notCovered;
                maxNotCoveredPlace = i;
            }
        }
        if (maxNotCovered == 0) {
            return null;
        }
        return putFirstTValues(maxNotCoveredPlace,coverage,t);
    }

    /**
     * Finds the values with the best increase of the coverage level
     * by searching on ("put some test"+"last level")
     * @param previousLevelPlaces the previous level
     * @param previousLevelValues the previous level
     * @param analyzer the coverage analyzer
     * @param level the next level
     * @return the next level (and returns null of the best coverage is equal to zero)
     */
    private static HashMap levelSearchForBestCoverage(List previousLevelPlaces,
                                                      List previousLevelValues,
                                                      CoverageAnalyzer analyzer,
                                                      int level) {
        
        // Starting below zero makes the first pair always accepted, since counts are never
        // negative.
        int bestRes = -1;
        List newPlaces = new LinkedList();
        List newValues = new LinkedList();
        // Drains both input lists in step. Callers must use the returned lists afterwards.
        while (previousLevelPlaces.size() != 0) {
            int place = ((Integer)(previousLevelPlaces.get(0))).intValue();
            previousLevelPlaces.remove(0);
            Object value;
            value = previousLevelValues.get(0);
            previousLevelValues.remove(0);
            int cover = 0;
            cover = analyzer.get(level,place,value);
            // Keeps every pair sharing the highest count at this level, in input order.
            if (cover == bestRes) {
                newPlaces.add((new Integer(place)));
                newValues.add(value);
            }
            if (cover > bestRes) {
                bestRes = cover;
                newPlaces.clear();
                newValues.clear();
                newPlaces.add((new Integer(place)));
                newValues.add(value);
            }
        }
        // The best coverage is equal to zero on the first level
        if ((level == 0) && (bestRes == 0)) { 
            return null;
        }
        HashMap placesAndValues = new HashMap();
        placesAndValues.put("values", newValues);
        placesAndValues.put("places", newPlaces);
        return placesAndValues;
    }

    /**
     * Finds a new value in a new {@link Tuple} with the best increase
     * of the coverage level
     * @param coverage the coverage statistics
     * @param newLine a new {@link Tuple} array
     * @param t {@code t}-factor for the request interaction coverage
     * @return true if a value is found, and false otherwise
     */
    private static boolean findBestPlaceAndValue(CoverageStatistics coverage,
                                                 Object[] newLine,
                                                 int t) {
        
        List places = new LinkedList();
        List values = new LinkedList();
        // Creates the coverage analyzer for the new line
        CoverageAnalyzer analyzer = new CoverageAnalyzer(coverage, t, newLine);
        
        // Gets a list of non-set places of the new line
        // and gets a list of values for this places
        for (int j = 0; j < newLine.length; j++) {
            // Each empty place adds one pair per value of its type. Two empty places with 2 and 3
            // values give 5 pairs.
            if (newLine[j] == null) {
                Type type = coverage.getProfile().getAttribute(j).getType();
                for (int k=0; k<type.size(); k++) {
                    places.add(new Integer(j));
                    values.add(type.get(k));
                }
            }
        }
        
        // Calls level search for the first level
        HashMap placesAndValues = levelSearchForBestCoverage(places, values, analyzer, 0);
        if (placesAndValues == null) {
            return false;
        }
        values = (List)placesAndValues.get("values");
        places = (List)placesAndValues.get("places");
        // No empty place is left to fill.
        if (places.size() == 0) {
            return false;
        }
        
        // Gets a random place-value pair
        Random random = new Random();
        int position = 0;
        Object value = null;
        // Ties at one level are narrowed at the next, which counts interactions with one more
        // empty place. This stops once a single pair remains or the levels run out.
        for (int i = 1; i < coverage.getMaxInteractionLength(); i++) {

            // Gets a random place-value pair
            int index = Math.abs(random.nextInt()) % places.size();
            position = ((Integer)(places.get(index))).intValue();
            value = values.get(index);
            
            // Calls level search for the current level
            placesAndValues = levelSearchForBestCoverage(places, values, analyzer, i);
            // Above level 0 the search never returns null, and a nonempty input always gives a
            // nonempty result.
            values = (List)placesAndValues.get("values");
            places = (List)placesAndValues.get("places");
            if (places.size() == 1) {
                break;
            }
        }
        
        // Gets a random place-value pair
        if (places.size() != 0) {
            // Chooses at random among the pairs still tied.
            int index = Math.abs(random.nextInt()) % places.size();
            position = ((Integer)(places.get(index))).intValue();
            value = values.get(index);
        }
        
        // Puts the found value in the found place in the new line
        newLine[position] = value;
        return true;
    }
}
